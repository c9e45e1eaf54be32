package app.dorberel;

/**
 * Concrete subclass so that the abstract ZendeskBridge can be instantiated; adds no behaviour.
 */
public class ZendeskBridgeImpl extends ZendeskBridge {

}
