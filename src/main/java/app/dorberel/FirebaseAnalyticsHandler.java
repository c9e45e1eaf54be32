package app.dorberel;

/**
 * Concrete subclass so that the abstract FirebaseAnalyticsBridge can be instantiated; adds no
 * behaviour.
 */
public class FirebaseAnalyticsHandler extends FirebaseAnalyticsBridge {

}
