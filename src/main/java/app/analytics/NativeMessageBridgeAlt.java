/*
 * Another member-less subclass of BaseBridge, identical in behavior to its parent.
 */
package app.analytics;

import common.BaseBridge;

public class NativeMessageBridgeAlt extends BaseBridge {
}
