/*
 * Concrete PlatformBridge subclass with no members, so all its behavior comes from PlatformBridge.
 */
package app.platform;

import core.PlatformBridge;

public class PlaceholderServiceBridge extends PlatformBridge
{
}
