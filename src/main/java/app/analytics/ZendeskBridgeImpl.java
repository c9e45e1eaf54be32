/*
 * Adds nothing; every behavior comes unchanged from ZendeskBridge.
 */
package app.analytics;

public class ZendeskBridgeImpl extends ZendeskBridge {

}
