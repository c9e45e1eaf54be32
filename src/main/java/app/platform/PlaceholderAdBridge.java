package app.platform;

import app.analytics.AdRevenueTracker;

/**
 * Concrete AdRevenueTracker subclass that adds no members of its own.
 */
public class PlaceholderAdBridge extends AdRevenueTracker
{
}
