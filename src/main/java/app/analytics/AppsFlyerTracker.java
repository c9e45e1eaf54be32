/*
 * Adds no members, so it behaves the same as AppsFlyerModule.
 */
package app.analytics;

public class AppsFlyerTracker extends AppsFlyerModule {}
