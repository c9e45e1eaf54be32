/*
 * Subclass of TapjoyBridge that declares no members, inheriting all of its behavior.
 */
package app.analytics;

public class SecondaryBridge extends TapjoyBridge {
}
