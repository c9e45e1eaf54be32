package app.platform;

import tracking.ImpressionReporter;

/**
 * Concrete ImpressionReporter subclass that adds no members of its own.
 */
public class PlaceholderAdBridge extends ImpressionReporter
{
}
