/*
 * Exposes the inherited ad revenue tracker under this package unchanged.
 */
package app.dorberel;

import app.analytics.AdRevenueTracker;

public class AnalyticsHandler extends AdRevenueTracker {

}
