// Stand-in for Google Play services' OAuth scope (not the real library): a token added to a
// GoogleApiClient; the stand-in grants every scope.
package com.google.android.gms.common.api;

public final class Scope {
}
