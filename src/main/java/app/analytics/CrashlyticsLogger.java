/*
 * Adds no members, so it behaves the same as CrashlyticsModule.
 */
package app.analytics;

public class CrashlyticsLogger extends CrashlyticsModule {}
