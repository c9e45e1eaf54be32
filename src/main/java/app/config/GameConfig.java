package app.config;

/**
 * The game's settings, one place for every switch the modules read. Values here are placeholders:
 * a real build fills in the game's own ids and keys. The HORQUE_* fields are also read by name,
 * through reflection, by DorbeRelAdapter.
 */
public class GameConfig {
    public static String gameTitle = "Horque";
    public static String storeName = "google";
    public static int purchaseEnabled = 1;
    public static int googleSignInEnabled = 1;
    public static String serverClientId = "000000000000-placeholder.apps.googleusercontent.com";
    public static String facebookAppId = "000000000000000";
    public static String supportUrl = "https://support.example.invalid";
    public static String supportApiKey = "placeholder-support-key";
    public static String supportClientId = "placeholder-support-client";
    // Support desk, as app.analytics.ZendeskBridge names it
    public static String zendeskUrl = "https://support.example.invalid";
    public static String zendeskAppId = "placeholder-support-key";
    public static String zendeskClientId = "placeholder-support-client";
    public static String swrveSenderId = "000000000000";
    public static String supersonicAppKeyDev = "";
    public static String supersonicAppKeyProd = "";
}
