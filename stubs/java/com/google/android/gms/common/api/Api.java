// Stand-in for Google Play services' API token (not the real library): an identity that a
// GoogleApiClient is built with and asked about (hasConnectedApi).
package com.google.android.gms.common.api;

public final class Api {
}
