/*
 * Subclass of AdBaseBridge that declares no members, so it behaves exactly as AdBaseBridge.
 */
package app.analytics;

import ads.AdBaseBridge;

public class AdNetworkBridge extends AdBaseBridge {
}
