package app.analytics;

// Empty subclass of BaseBridge.

public class DefaultTapjoyBridge extends platform.BaseBridge {

}
