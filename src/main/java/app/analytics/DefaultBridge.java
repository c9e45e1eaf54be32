/*
 * Adds nothing of its own: all behavior comes from BaseBridge unchanged.
 */
package app.analytics;

import core.BaseBridge;

public class DefaultBridge extends BaseBridge
{
}
