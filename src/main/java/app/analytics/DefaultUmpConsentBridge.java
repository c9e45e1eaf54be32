/*
 * Subclass of UmpConsentBridge with no members of its own; it runs the parent's consent flow
 * unchanged.
 */
package app.analytics;

public class DefaultUmpConsentBridge extends UmpConsentBridge {
}
