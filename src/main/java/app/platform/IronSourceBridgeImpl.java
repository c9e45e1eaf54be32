/*
 * Concrete IronSourceAdsBridge with no members of its own, which makes the abstract bridge
 * instantiable.
 */
package app.platform;

public class IronSourceBridgeImpl extends IronSourceAdsBridge
{
}
