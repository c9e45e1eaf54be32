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
    // AppsFlyer (attribution)
    public static String appsFlyerKey = "placeholder-appsflyer-key";
    // Ads: AppLovin MAX (DorbeRelAdapter reads the HORQUE_* fields by name), IronSource, Tapjoy
    public static String HORQUE_APPLOVIN_MAX_SDK_KEY_DEV = "placeholder-applovin-sdk-key";
    public static String HORQUE_APPLOVIN_MAX_SDK_KEY_PROD = "placeholder-applovin-sdk-key";
    public static String HORQUE_SUPERSONIC_REWARDED_AD_UNIT_ID_DEV = "placeholder-rewarded-unit";
    public static String HORQUE_SUPERSONIC_REWARDED_AD_UNIT_ID_PROD = "placeholder-rewarded-unit";
    public static String HORQUE_SUPERSONIC_INTERSTITIAL_AD_UNIT_ID_DEV = "placeholder-interstitial-unit";
    public static String HORQUE_SUPERSONIC_INTERSTITIAL_AD_UNIT_ID_PROD = "placeholder-interstitial-unit";
    public static String SUPERSONIC_APP_KEY_RELEASE = "placeholder-ironsource-key";
    public static String SUPERSONIC_APP_KEY_DEBUG = "placeholder-ironsource-key";
    public static String ironSourceAppKey = "placeholder-ironsource-key";
    public static String ironSourceDevAppKey = "placeholder-ironsource-key";
    public static String tapjoyLiveSdkKey = "placeholder-tapjoy-key";
    public static String tapjoyDevSdkKey = "placeholder-tapjoy-key";
    public static String[] tapjoyPlacements = {"rewarded_video"};
    public static int tapjoyActionsEnabled = 0;
    // Swrve (thirdparty.AndroidSwrveImpl): numeric app ids, as strings
    public static String HORQUE_SWRVE_APPID_SANDBOX = "1001";
    public static String HORQUE_SWRVE_API_KEY_SANDBOX = "placeholder-swrve-sandbox-key";
    public static String HORQUE_SWRVE_APPID_PROD = "1002";
    public static String HORQUE_SWRVE_API_KEY_PROD = "placeholder-swrve-prod-key";
    // Kochava (thirdparty.AndroidKochavaImpl)
    public static String HORQUE_KOCHAVA_APP_ID = "placeholder-kochava-app-id";
    // Helpshift (thirdparty.AndroidHelpshiftImpl)
    public static String HORQUE_HELPSHIFT_API_KEY = "placeholder-helpshift-key";
    public static String HORQUE_HELPSHIFT_DOMAIN = "placeholder.helpshift.com";
    public static String HORQUE_HELPSHIFT_APP_ID = "placeholder_platform_1";
    // Tapjoy (thirdparty.AndroidTapjoyImpl)
    public static String HORQUE_SKU = "google";
    public static String HORQUE_TAPJOY_SDK_KEY_PROD = "placeholder-tapjoy-key";
    public static String HORQUE_TAPJOY_SDK_KEY_DEV = "placeholder-tapjoy-key";
    public static String[] HORQUE_TAPJOY_VIDEO_TYPES = {"video_unit"};
    public static int HORQUE_TAPJOY_ACTION = 0;
    // IronSource (thirdparty.AndroidSupersonicImpl)
    public static String HORQUE_SUPERSONIC_APPKEY_PROD = "placeholder-ironsource-key";
    public static String HORQUE_SUPERSONIC_APPKEY_DEV = "placeholder-ironsource-key";
}
