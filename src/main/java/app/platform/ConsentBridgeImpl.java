/*
 * Concrete UmpConsentBridge with no members of its own, which makes the abstract consent bridge
 * instantiable.
 */
package app.platform;

public class ConsentBridgeImpl extends UmpConsentBridge
{
}
