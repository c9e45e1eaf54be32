/*
 * Connects the game's native layer to Google Play Billing, Play Games sign-in, Firebase messaging,
 * advertising-ID lookup and runtime permissions. Native code posts command bundles, and
 * CommandHandler.handleCommand dispatches them by their "what" key. Billing commands first check
 * that the client is connected, then start asynchronous product, purchase, consume or acknowledge
 * calls whose listeners report back through NativeBindings messages. Product details fetched by
 * updateInventory and startPurchase are cached in productDetailsMap, which processPurchases later
 * reads to find each purchased product's type and price. initBillingClient must run before any
 * billing command because it creates both the map and the client; onCreate calls it, and onDestroy
 * ends the connection.
 */
package com.privera.android.horque;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableList;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics.Analytics;
import app.config.BundleHandler;
import app.config.GameConfig;

import app.dorberel.SkuGamesHandler;

/**
 * Activity that holds one billing client, one games API client and a handler delegate for its
 * lifetime, and relays billing, sign-in and permission results to native code as named messages.
 */
public class HorqueSKUActivity extends BaseGameActivity {

    /**
     * Ordinal order matters: GGS_HAS_PERMISSION indexes values() with an integer from native code,
     * so 0 selects ACCOUNTS and 1 COURSE_LOCATION. Reordering or inserting constants changes what
     * native callers are asking about.
     */
    public enum HORQUE_PERMISSION_TYPE {
        ACCOUNTS,
        COURSE_LOCATION
    }

    /**
     * Static, so it is shared by all instances. fetchAdvertisingId runs its blocking lookup here
     * so the calling thread is not held up.
     */
    protected static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Keyed by product ID and filled by updateInventory and startPurchase. It stays null until
     * initBillingClient creates it, so billing paths that read it depend on that call having
     * happened first.
     */
    private Map<String, ProductDetails> productDetailsMap = null;
    /**
     * Empty until a background lookup in fetchAdvertisingId succeeds. It is volatile because that
     * worker thread writes it while other threads read it.
     */
    private volatile String advertisingId = "";
    /**
     * Defaults to true, so tracking counts as limited until a lookup reports otherwise.
     */
    private volatile boolean limitAdTracking = true;
    private Bundle pendingBundle = null;
    /**
     * Set once a successful product query returns at least one one-time product, and reset
     * together with hasSubscriptionInventory before each product info request. Together the two
     * flags let updateInventory send the price list only after both queries have answered, in
     * whichever order they arrive.
     */
    private volatile boolean hasPurchaseInventory = false;
    private volatile boolean hasSubscriptionInventory = false;
    /**
     * Replaced on every initBillingClient call and nulled in onDestroy, so call isBillingReady
     * before touching it.
     */
    private BillingClient billingClient;
    /**
     * onRequestPermissionsResult accepts only this code and permissionRequestCodeAlt; any other
     * code is just logged as an error.
     */
    private final int permissionRequestCode = 200;
    private final int permissionRequestCodeAlt = 201;
    protected final int permissionRequestCodeThird = 202;
    private SkuGamesHandler activityDelegate = new SkuGamesHandler();
    private GoogleApiClient gamesClient;

    /**
     * Subscriptions are logged by product ID and purchase token. One-time products are logged by
     * currency and price, with micros converted to units, so 990000 micros becomes 0.99.
     */
    private static void recordPurchase(ProductDetails details, Purchase purchase) {
        if (details.getProductType().equals(BillingClient.SkuType.SUBS)) {
            Analytics.logSubscription("subscribed", "product_id", details.getProductId(),
                            "transaction_id", purchase.getPurchaseToken());
        } else {
            Analytics.logPurchase(
              details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), 
              details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0, 
              purchase
            );
        }
    }

    /**
     * Each billing listener is a field, so one instance is reused across calls; each forwards to a
     * private handler further down.
     */
    PurchasesUpdatedListener purchasesUpdatedListener =
      (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);

    ConsumeResponseListener consumeListener =
        (billingResult, purchaseToken) -> onConsumeResponse(billingResult, purchaseToken);

    AcknowledgePurchaseResponseListener acknowledgeListener =
            billingResult -> onAcknowledgeResponse(billingResult);

    ProductDetailsResponseListener productDetailsListener = 
        (billingResult, detailsResult) -> onProductQueryResult(billingResult, detailsResult);

    /**
     * Returning true here makes VERIFY_GOOGLE_BILLING skip both reconnecting and restoring
     * purchases; subclasses can override it.
     */
    public boolean isBillingSkipped() {
        return false;
    }

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
        // Passes the signed-in player's ID and display name to native code.
        NativeBindings.GoogleGameServicesSignedIn(this.getCurrentPlayerId(), this.getCurrentPlayerName());
    }

    @Override
    public void onSignedOut() {
        NativeBindings.GoogleGameServicesSignedOut();
    }

    public boolean onActivityResultHandled(int requestCode, int responseCode, Intent intent) {
        // Every activity result goes to the SkuGamesHandler delegate before the caller sees the
        // return value.
        activityDelegate.handleActivityResult(requestCode, responseCode, intent);
        return false; // do not consume this message
    }

    /**
     * False before initBillingClient has run and after onDestroy, when the client is null. Also
     * false while the connection is still being set up or has been lost.
     */
    public boolean isBillingReady() {
        return billingClient != null && billingClient.isReady();
    }

    public String getDeviceIdentifier() {
        return "";
    }

    /**
     * Reports only whether an active network is connected. onProductQueryResult uses it so that
     * query failures happening offline are not sent to analytics.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Rationale prompts exist only from Android 6.0 (API 23). On older versions permissions are
     * granted at install time, so false is returned.
     */
    private boolean shouldShowPermissionRationale(String permissionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return shouldShowRequestPermissionRationale(permissionName);
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the billing client here also creates productDetailsMap, which later billing
        // callbacks read.
        this.initBillingClient();
        this.activityDelegate.attach(this);
        // The games client is built with the Games API and games scope but is not connected here.
        this.gamesClient = new GoogleApiClient.Builder(this)
                .addApi(Games.API, Games.GamesOptions.builder().build())
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ending the connection and clearing the field makes isBillingReady false, so commands
        // that arrive after destruction take their not-ready paths.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        this.activityDelegate.detach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array, which Android delivers when a request is interrupted, is
        // ignored entirely.
        if (permissions.length > 0) {
            if (requestCode == this.permissionRequestCode ||
                    requestCode == this.permissionRequestCodeAlt) {
                // grantResults is indexed in parallel with permissions, so each result belongs to
                // the permission at the same index. A denial is logged, recorded and sent to
                // native code once per denied permission.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        recordPermissionState(permission + "_permission", "granted");
                        // Granting phone-state access refreshes the device and subscriber
                        // identifiers kept in NativeBindings.
                        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                            NativeBindings.deviceId = this.getDeviceIdentifier();
                            NativeBindings.imei = this.getSubscriberId();
                        }
                    } else {
                        logEvent(1, "Horque", "User Denied permission: " + permission);
                        recordPermissionState(permission + "_permission", "denied");
                        NativeBindings.SendNativeMessage("PERMISSION_REJECTED");
                    }
                }
            } else {
                Log.e("Horque", "ERROR: Uncaught permission callback response code!");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume with purchases enabled schedules a billing check one second later. The
        // handler then reconnects if needed or re-reads owned purchases.
        if (GameConfig.purchaseEnabled == 1) {
            this.sendDelayedMessage("VERIFY_GOOGLE_BILLING", 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The lookup is asynchronous, so the first call normally returns the empty string and a later
     * call sees the fetched ID. Every call made while the ID is still empty starts another lookup.
     */
    protected String getAdvertisingId() {
        if (this.advertisingId.isEmpty()) {
            this.fetchAdvertisingId();
        }

        return this.advertisingId;
    }

    /**
     * Uses the same lazy pattern as getAdvertisingId and returns the default true until a
     * background lookup has stored a result.
     */
    protected Boolean isLimitAdTrackingEnabled() {
        if (this.advertisingId.isEmpty()) {
            this.fetchAdvertisingId();
        }

        return this.limitAdTracking;
    }

    /**
     * One-time products use their single offer's price. Subscriptions use the first pricing phase
     * of the first offer the store lists.
     */
    private static String getFormattedPrice(ProductDetails details) {
        if (details.getProductType().equals(BillingClient.SkuType.INAPP)) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        } else {
            return details.getSubscriptionOfferDetails()
                .get(0).getPricingPhases().getPricingPhaseList()
                .get(0).getFormattedPrice();
        }
    }

    /**
     * The token picked here decides which offer launchBillingFlow sells, so a subscription is
     * always bought through its first listed offer.
     */
    private static String getOfferToken(ProductDetails details) {
        if (details.getProductType().equals(BillingClient.SkuType.INAPP)) {
            return details.getOneTimePurchaseOfferDetails().getOfferToken();
        } else {
            return details.getSubscriptionOfferDetails()
                .get(0).getOfferToken();
        }

    }

    private void fetchFirebaseToken() {
        // The token arrives asynchronously and is stored only on success. Because the listener is
        // registered against this activity, it is removed if the activity stops before the token
        // arrives.
        FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(this, new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    // Get new FCM registration token
                    NativeBindings.fcmRegId = token;
                    Log.d("Horque", "<<< FIREBASE >>> TOKEN: " + token);
                }
            });
    }

    protected void initFirebaseIfNeeded() {
        if (GameConfig.googleSignInEnabled == 1) {
            // Clearing the old value first means native code sees an empty ID, not a stale one,
            // until the new fetch succeeds.
            NativeBindings.fcmRegId = "";
            fetchFirebaseToken();
        }
    }

    public String getSubscriberId() {
        return "";
    }

    /**
     * Turns a billing response code into the name used in logs and analytic events. Codes -1 to -3
     * are named explicitly, and any code not listed becomes "Unknown".
     */
    public String describeResponseCode(BillingResult billingResult) {
        String retVal = "";
        switch (billingResult.getResponseCode()) {

            case BillingResponseCode.OK:
                retVal = "Ok";
                break;

            case BillingResponseCode.USER_CANCELED:
                retVal = "USER_CANCELED";
                break;

            case BillingResponseCode.SERVICE_UNAVAILABLE:
                retVal = "SERVICE_UNAVAILABLE";
                break;

            case BillingResponseCode.BILLING_UNAVAILABLE:
                retVal = "BILLING_UNAVAILABLE";
                break;

            case BillingResponseCode.ITEM_UNAVAILABLE:
                retVal = "ITEM_UNAVAILABLE";
                break;

            case BillingResponseCode.DEVELOPER_ERROR:
                retVal = "DEVELOPER_ERROR";
                break;

            case BillingResponseCode.ERROR:
                retVal = "ERROR";
                break;

            case BillingResponseCode.ITEM_ALREADY_OWNED:
                retVal = "ITEM_ALREADY_OWNED";
                break;

            case BillingResponseCode.ITEM_NOT_OWNED:
                retVal = "ITEM_NOT_OWNED";
                break;

            case -1:
                retVal = "SERVICE_DISCONNECTED";
                break;
            case -2:
                retVal = "FEATURE_NOT_SUPPORTED";
                break;
            case -3:
                retVal = "SERVICE_TIMEOUT";
                break;
            default:
                retVal = "Unknown";
                break;
        }

        return retVal;
    }

    /**
     * A type that matches neither case falls through to the empty string.
     */
    private String getPermissionName(HORQUE_PERMISSION_TYPE type) {
        switch (type) {
            case ACCOUNTS:
                return Manifest.permission.GET_ACCOUNTS;
            case COURSE_LOCATION:
                return Manifest.permission.ACCESS_COARSE_LOCATION;
        }
        return "";
    }

    public boolean hasPermission(HORQUE_PERMISSION_TYPE type) {
        // Translates the enum to its manifest permission name and passes that to checkPermission.
        return checkPermission(getPermissionName(type));
    }

    public boolean checkPermission(String perName) {
        return false;
    }

    private void logMessage(String tag, String msg) {
    }

    public void logEvent(int priority, String tag, String msg) {
    }

    public void recordPermissionState(String perm, String result) {
    }

    protected void sendDelayedMessage(String msg, long delayMS, Object ... extras) {
    }

    public void registerHandler(BundleHandler bh) {
    }

    public void unregisterHandler(BundleHandler bh) {

    }

//////////////////////////////////////////////////////////////////////////
//
// Handles command bundles posted to the activity; subclasses provide the
// scheduling of delayed messages.
//
///////////////////////////////////////////////////////////////////////////

    protected abstract class CommandHandler extends Handler {
        /**
         * Subclasses decide how a message is queued for later delivery. handleCommand uses it to
         * retry VERIFY_GOOGLE_BILLING when billing is not ready.
         */
        public abstract void scheduleMessage(String msg, long delayMS, Object ... extras);

        public CommandHandler(Looper looper) {
            super(looper);
        }
        
        /**
         * Returns true when the bundle's "what" names a command handled here, and false when it is
         * missing or unknown, so a subclass can fall back to its own handling. Command arguments
         * travel under the keys arg0, arg1 and so on.
         */
        protected boolean handleCommand(Bundle b) {
            String what = b.getString("what");

            if (what == null)
                return false;

            if (what.equals("VERIFY_GOOGLE_BILLING")) {
                logMessage("Horque-GoogleBilling", "VERIFY_GOOGLE_BILLING");

                if (!isBillingSkipped()) {
                    // When not connected, a new client is built and connected. When connected,
                    // owned purchases are re-read and reported.
                    if (!isBillingReady()) {
                        initBillingClient();
                    } else {
                        queryExistingPurchases();
                    }
                }
                
                return true;
            } else
            if (what.equals("COMMERCE_CHECK_AVAILABLE")) {
                logMessage("Horque-GoogleBilling", "COMMERCE_CHECK_AVAILABLE");
                // Answers at once with the current connection state and makes no connection
                // attempt.
                NativeBindings.SendNativeMessage("COMMERCE_CHECK_AVAILABLE_COMPLETED", isBillingReady());
                return true;
            } else
            if (what.equals("COMMERCE_PRODUCT_INFO_REQUEST")) {
                logMessage("Horque-GoogleBilling", "COMMERCE_PRODUCT_INFO_REQUEST");
                if (isBillingReady()) {
                    // arg0 holds the product count and arg1 to argN hold the IDs; a missing ID is
                    // skipped. Any ID containing "subscription" is queried as a subscription. For
                    // example, with count 2, "coins_100" goes to the one-time list and
                    // "vip_subscription_month" to the subscription list.
                    int count = b.getInt("arg0");
                    List<QueryProductDetailsParams.Product> inapps = new ArrayList<>(count);
                    List<QueryProductDetailsParams.Product> subscriptions = new ArrayList<>();
                    for (int i = 1; i <= count; i++) {
                        String sku = b.getString("arg" + i);
                        if (sku != null) {
                            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder().setProductId(sku);
                            if (sku.contains("subscription")) {
                                subscriptions.add(builder.setProductType(BillingClient.SkuType.SUBS).build());
                            } else {
                                inapps.add(builder.setProductType(BillingClient.SkuType.INAPP).build());
                            }
                        }
                    }

                    // first off we need to be able to test if we have both inapp and subscription sets
                    hasPurchaseInventory = false;
                    // Both flags are cleared here so that updateInventory sends the combined price
                    // list again once both of the queries below have answered.
                    hasSubscriptionInventory = false;

                    // do inapps first
                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                            .setProductList(inapps).build();
                    // The two queries run concurrently and share productDetailsListener. Their
                    // results may arrive in either order and are merged by updateInventory.
                    billingClient.queryProductDetailsAsync(params,
                            productDetailsListener);

                    // then query for subscriptions
                    params = QueryProductDetailsParams.newBuilder()
                            .setProductList(subscriptions).build();

                    billingClient.queryProductDetailsAsync(params,
                            productDetailsListener);
                } else {
                    // When billing is not ready, a reconnect is scheduled one second out, but this
                    // request itself is not retried, so native code has to ask again.
                    this.scheduleMessage("VERIFY_GOOGLE_BILLING", 1000l);
                    logMessage("Horque-GoogleBilling", "In-app billing interface in bad state.");
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "product_request_bad_state");
                }
                return true;
            } else
            if (what.equals("COMMERCE_PURCHASE")) {
                String sku = b.getString("arg0");
                // arg1 is the product type. Only "Subscription" selects a subscription; anything
                // else means a one-time product.
                String productType = b.getString("arg1");

                logMessage("Horque-GoogleBilling", "COMMERCE_PURCHASE: " + sku + ", " + productType);

                if (isBillingReady()) {
                    startPurchase(sku, productType);
                } else {
                    logMessage("Horque-GoogleBilling", "can not purchase - billing not ready or callback failed");
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_bad_state");
                    // The arguments true, false match the error paths in startPurchase and
                    // onPurchasesUpdated, while a user cancel sends false, false.
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false);
                }
                return true;
            } else
            if (what.equals("COMMERCE_CONSUME_PURCHASE")) { 
                logMessage("Horque-GoogleBilling", "COMMERCE_CONSUME_PURCHASE");
                String purchaseToken = b.getString("arg0");
                if (isBillingReady()) {
                    // The token is the one native code received in COMMERCE_PURCHASE_COMPLETED;
                    // the outcome goes to onConsumeResponse.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                    billingClient.consumeAsync(consumeParams, consumeListener);
                } else {
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "consume_bad_state");
                    logMessage("Horque-GoogleBilling", "can not consume - not connected");
                }
                return true;
            } else
            if (what.equals("COMMERCE_ACKNOWLEDGE_PURCHASE")) {
                logMessage("Horque-GoogleBilling", "COMMERCE_ACKNOWLEDGE_PURCHASE");
                String purchaseToken = b.getString("arg0");
                if (isBillingReady()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
                    // The outcome goes to onAcknowledgeResponse, which only logs it.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                } else {
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "acknowledge_bad_state");
                    logMessage("Horque-GoogleBilling", "can not consume - not connected");
                }
                return true;
            } else
            if (what.equals("GGS_HAS_PERMISSION")) {
                int result = b.getInt("arg0");
                // arg0 is an ordinal of HORQUE_PERMISSION_TYPE. A value outside 0 to 1 throws
                // ArrayIndexOutOfBoundsException before any result is posted.
                NativeBindings.PostNativeResult(hasPermission(HORQUE_PERMISSION_TYPE.values()[result]));
                return true;
            } else
            if (what.equals("GOTO_SETTINGS")) {
                goToAppSettings();
                return true;
            } else
            if (what.equals("PERMISSION_REQUEST_IS_VISIBLE_AND_REPEATING")) {
                // Only the accounts permission is checked here.
                NativeBindings.PostNativeResult(shouldShowPermissionRationale(Manifest.permission.GET_ACCOUNTS));
                return true;
            }

            return false;
        }
    }

//////////////////////////////////////////////////////////////////////////
//
// Google Sku related methods
//
//////////////////////////////////////////////////////////////////////////

    public void startPurchase(String sku, String productType) {
        // Fetches the product's details first and opens the purchase sheet from inside the query
        // callback. The purchase outcome arrives later in onPurchasesUpdated, not here.
        this.logMessage("Horque-GoogleBilling", "launching purchase flow");
        ProductDetailsResponseListener listener =
                (billingResult, detailsResult) -> {
                    logMessage("Horque-GoogleBilling", "pre purchase sky fetch status: " + describeResponseCode(billingResult));
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        List<ProductDetails> details = detailsResult.getProductDetailsList();
                        // An OK response with no products, such as for an unknown ID, is handled
                        // like a failure and reported to native code as a canceled purchase.
                        if (!details.isEmpty()) {
                            ProductDetails detail = details.get(0);
                            // Caching the detail lets processPurchases find this product's type
                            // and price when the purchase result comes back.
                            productDetailsMap.put(detail.getProductId(), detail);

                            BillingFlowParams flowParams =
                                BillingFlowParams.newBuilder().setProductDetailsParamsList(
                                    ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(detail)
                                                    .setOfferToken(getOfferToken(detail))
                                                    .build())).build();

                            logMessage("Horque-GoogleBilling", "Purchase: " + detail.getProductId() +
                                    " price:" + getFormattedPrice(detail) + " type: " + detail.getProductType());
                            billingClient.launchBillingFlow(this, flowParams);
                        } else {
                            logMessage("Horque-GoogleBilling", "can not purchase - billing not ready or callback failed");
                            NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_bad_state");
                            NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false);
                        }
                    } else {
                        logMessage("Horque-GoogleBilling", "can not purchase - billing not ready or callback failed");
                        NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_bad_state");
                        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false);
                    }
                };


        // productType must not be null. Only the exact string "Subscription" selects SUBS, so
        // lower-case "subscription" is queried as a one-time product.
        if (!productType.equals("Subscription")) {
            productType = BillingClient.SkuType.INAPP;
        } else {
            productType = BillingClient.SkuType.SUBS;
        }

        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(productType)  // BillingClient.SkuType.INAPP or SUBS
                        .build()
        );
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, listener);
    }

    /**
     * Each call submits a new lookup to the shared executor. Results land in the volatile fields,
     * and a failed lookup leaves the previous values in place.
     */
    protected void fetchAdvertisingId() {
        Runnable fetchAdvertisingIdRunnable = new Runnable() {
            public void run() {
                AdvertisingIdClient.Info advertisingIdInfo = null;

                try {
                    advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(HorqueSKUActivity.this);
                } catch (Exception exception) {

                }

                if (advertisingIdInfo != null) {
                    advertisingId = advertisingIdInfo.getId();
                    limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
                }
            }
        };

        this.executor.execute(fetchAdvertisingIdRunnable);
    }


// PURCHASE SPECIFIC

    void queryExistingPurchases() {
         // Nothing is queried until some product details are cached, because processPurchases
         // looks up each purchased ID in productDetailsMap.
         if (productDetailsMap.isEmpty()) return;
         if (!isBillingReady()) return;

        this.logMessage("Horque-GoogleBilling", "Querying purchases");
        // One-time products and subscriptions need separate queries. Both callbacks pass non-empty
        // results to processPurchases as existing purchases; empty or failed results are dropped
        // silently.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(
                params,
                (billingResult, purchases) -> 
                {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        if (purchases != null && !purchases.isEmpty()) {
                            // Use the unified processPurchases() method,
                            processPurchases(purchases, /* isExisting */ true);
                        }
                    }
                }
        );

        QueryPurchasesParams params2 = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(
                params2,
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        if (purchases != null && !purchases.isEmpty()) {
                            // Use the unified processPurchases() method,
                            processPurchases(purchases, /* isExisting */ true);
                        } 
                    }
                }
        );
    }

    /**
     * Handles the results of both product-detail queries started by COMMERCE_PRODUCT_INFO_REQUEST.
     * A failure is reported to analytics only while a network is connected; offline, it is only
     * logged.
     */
    private void onProductQueryResult(BillingResult billingResult, QueryProductDetailsResult detailsResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            logMessage("Horque-GoogleBilling", "Query inventory was successful.");

            updateInventory(detailsResult.getProductDetailsList());

        } else {
            this.logMessage("Horque-GoogleBilling", "Query inventory failed");
            if (isNetworkAvailable()) {
                String errStr = describeResponseCode(billingResult);
                logMessage("Horque-GoogleBilling", "In-app billing inventory query error: " + errStr);
                NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "inventory_query_error", "code", errStr);
            }
        }
    }


    /**
     * Receives the result of each launchBillingFlow, as well as purchases the store delivers on
     * its own. A user cancel sends COMMERCE_PURCHASE_CANCELED with false as the first argument and
     * any other error sends it with true. On success the list goes to processPurchases as new
     * purchases.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List purchases) {    
        int response = billingResult.getResponseCode();

        String responseString = describeResponseCode(billingResult);
        this.logMessage("Horque-GoogleBilling", "error:" + responseString);

        if (response == BillingResponseCode.USER_CANCELED) {
            this.logMessage("Horque-GoogleBilling", responseString);
            NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", false, false);
            NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchasing_cancelled", "response", "nope");
        } else if (response != BillingResponseCode.OK) {
            this.logMessage("Horque-GoogleBilling", responseString);
            NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false);
            NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_purchasing_error", "result", responseString);
        } else {
            processPurchases(purchases, false);
        }
    }

    /**
     * For each purchased item, sends COMMERCE_PURCHASE_COMPLETED once per product ID with its
     * type, token, JSON and signature, and logs it to analytics. Purchases in the pending state
     * (2) are only logged.
     */
    void processPurchases(List purchases, boolean isExisting) {
        for (Purchase purchase : (List<Purchase>)purchases) {

            ArrayList<String> skus = purchase.getSkus();
            String sku =  String.join(", ", skus);
            logMessage("Horque-GoogleBilling", "Purchase: " + purchase + ", sku/s: " + sku);
            if (purchase.getPurchaseState() == 1) {
                logMessage("Horque-GoogleBilling", "PURCHASED");
                for (String s : skus) {
                    ProductDetails skuDetail = productDetailsMap.get(s);
                    // existing in-app purchases are reported again even when already acknowledged
                    boolean bShouldProcess = isExisting && skuDetail.getProductType().equals(BillingClient.SkuType.INAPP);
                    // For example, an acknowledged subscription found during a restore is skipped,
                    // an acknowledged one-time product found during a restore is sent again, and
                    // any purchase not yet acknowledged is sent whether it is new or restored.
                    if (!purchase.isAcknowledged() || bShouldProcess) {
                        recordPurchase(skuDetail, purchase);
                        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED", skuDetail.getProductType(), s, purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature());
                    }
                }
            } else if (purchase.getPurchaseState() == 2) {
                logMessage("Horque-GoogleBilling", "PENDING");
            }
        }
    }

    private void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        this.logMessage("Horque-GoogleBilling", "Consumption finished. Purchase: " + purchaseToken + ", result: " + describeResponseCode(billingResult));

        // Only a failure produces an analytic event, which carries the numeric code as text.
        int retCode = billingResult.getResponseCode();
        if (retCode != BillingResponseCode.OK) {
            NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_consuming_error", "code", Integer.toString(retCode));
        }
    }

    private void onAcknowledgeResponse(BillingResult billingResult) {
        this.logMessage("Horque-GoogleBilling", "Acknowledged finished. result: " + describeResponseCode(billingResult));
    }

    public void initBillingClient() {
        // Each call builds and connects a new client and replaces the field, while the product
        // cache is created only once and survives reconnects.
        if (productDetailsMap == null) {
            productDetailsMap = new HashMap<String, ProductDetails>();
        }

        // Pending purchases are enabled for one-time products, and the library is asked to
        // reconnect automatically after a lost connection.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder()
              .enableOneTimeProducts()
              .build())
            .enableAutoServiceReconnection()
            .build();

        billingClient.startConnection(
        new BillingClientStateListener() {
           @Override
            public void onBillingServiceDisconnected() {
                logMessage("Horque-GoogleBilling", "onBillingServiceDisconnected()");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Sends the setup response code as an analytic event on every completion, OK
                // included, then logs its name.
                NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_initialization_error", "code", Integer.toString(billingResult.getResponseCode()));
                logMessage("Horque-GoogleBilling", "In-app billing initialization result: " + describeResponseCode(billingResult));
            }
        });
    }

    public void updateInventory(List productDetails) {
        // Merges one query's results into the cache. The first time both one-time and subscription
        // products have arrived since the flags were reset, it sends native code the full price
        // list and restores owned purchases.
        logMessage("Horque-GoogleBilling", "UpdateIAPInventory();");

        List<String> formattedPriceList = new ArrayList<>();
        // Captured before the loop, so it is true while either type is still missing and only the
        // call that completes the pair sends the list. Example: one-time results arrive first
        // (flags become true and false, nothing is sent), then subscription results arrive
        // (shouldUpdateClient was true and both flags are now set, so the list is sent), and any
        // later result sends nothing. If either query returns no products of its type, no list is
        // sent.
        boolean shouldUpdateClient = (!hasPurchaseInventory) || (!hasSubscriptionInventory); //we only want to do this once
        logMessage("Horque-GoogleBilling", "shouldUpdateClient == " + shouldUpdateClient);

        for (ProductDetails pd : (List<ProductDetails>) productDetails) {
            logMessage("Horque-GoogleBilling","Sku Detail: " 
              + pd.getProductId() + " price:" + getFormattedPrice(pd)
              + " type: " + pd.getProductType()
            );
            if (pd.getProductType().equals(BillingClient.SkuType.INAPP)) {
                if (!hasPurchaseInventory) {
                    this.logMessage("Horque-GoogleBilling", "received purchase inventory");
                }
                hasPurchaseInventory = true;
            } else if (pd.getProductType().equals(BillingClient.SkuType.SUBS)) {
                if (!hasSubscriptionInventory) {
                    this.logMessage("Horque-GoogleBilling", "received subscription inventory");
                }
                hasSubscriptionInventory = true;
            }

            // Cached by product ID, so a repeated query overwrites the older details for the same
            // product.
            productDetailsMap.put(pd.getProductId(), pd);
        }

        if (hasPurchaseInventory && hasSubscriptionInventory && shouldUpdateClient) {
            // The list alternates ID and formatted price, for example coins_100, $0.99,
            // vip_subscription_month, $4.99, in unspecified HashMap order. It covers every cached
            // product, not only those from this request.
            for (ProductDetails val : productDetailsMap.values()) {
                formattedPriceList.add(val.getProductId());
                formattedPriceList.add(getFormattedPrice(val));
            }

            NativeBindings.SendNativeMessage("COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED", formattedPriceList.toArray(new String[0]));

            // Owned purchases are restored only after the cache is complete, so processPurchases
            // can find each product's details.
            queryExistingPurchases();

            this.logMessage("Horque-GoogleBilling", "Initial inventory query finished; enabling main UI.");
        }
    }

    private void goToAppSettings() {
        // Opens the system details page for this app, where the user can change its permissions.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 666);
    }

    static BillingClient getBillingClient(HorqueSKUActivity activity) {
        // Package-level access to the current client, which is null before initBillingClient runs
        // and after onDestroy.
        return activity.billingClient;
    }
}
