/*
 * Routes string-keyed messages from the host activity to the Tapjoy SDK and reports results back
 * to native code through NativeBindings. Call attach first, then the TAPJOY_INITIALIZE message,
 * which connects with a live or dev SDK key and sets the user id. Caching and showing only work
 * after onConnectSuccess has created one TJPlacement per configured name, plus an offer-wall
 * placement. pendingRequests holds each placement whose load is in flight, so it is not requested
 * twice before its success or failure callback clears it. A dismissed video re-caches its
 * placement, and the offer wall shows itself as soon as its content is ready.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import app.config.GameConfig;

public class TapjoyBridge implements app.config.BundleHandler, TJConnectListener, TJPlacementListener, TJVideoListener {

    private final String logTag = "Horque-Tapjoy";
    private HorqueActivity activity = null;
    /**
     * Keyed by placement name and filled only by onConnectSuccess, so lookups before a successful
     * connect return null, which callers treat as not available.
     */
    private final HashMap<String, TJPlacement> placements = new HashMap<>();

    /**
     * Set at the end of initialize; until then canCacheVideoAd refuses every request.
     */
    private boolean userIdSet = false;
    private String[] placementNames;
    private String sdkKey = "";

    /**
     * A name is added by cacheVideoAd and stays until onRequestSuccess or onRequestFailure removes
     * it; while present, canCacheVideoAd rejects further requests for that name.
     */
    private final Vector<String> pendingRequests = new Vector<>();
    /**
     * Created on the first successful connect under the fixed name "OfferWall"; until then
     * showOfferwall does nothing.
     */
    private TJPlacement offerWallPlacement = null;

    // Constructor
    public TapjoyBridge() {
        // Only the array reference is captured here, so reassigning GameConfig.tapjoyPlacements
        // later has no effect on this bridge.
        placementNames = GameConfig.tapjoyPlacements;
    }

    // Register with the Horque activity
    //
    public void attach(HorqueActivity activity, Bundle savedInstanceState) {
        // The stored activity is the context for connect, the placements and the lifecycle calls,
        // so attach must run before initialize.
        this.activity = activity;
        activity.registerHandler(this);
    }

    // Handles a message bundle
    //   returns true if the message was handled, otherwise false
    //
    @Override
    public boolean handle(Bundle b) {
        // halt becomes true only for recognised messages that were acted on; unknown messages
        // return false so other registered handlers can take them.
        String what = b.getString("what");
        boolean halt = false;
        if (what == null)
            return false;

        switch (what) {
            case "TAPJOY_INITIALIZE":
                String userId = b.getString("arg0");
                initialize(userId);
                halt = true;
                break;

            case "TAPJOY_CACHE_VIDEO":
                // The boolean from cacheVideoAd is posted as the result of the native call that
                // sent this message.
                NativeBindings.PostNativeResult(cacheVideoAd(b.getString("arg0")));
                halt = true;
                break;

            case "TAPJOY_CACHE_ALL_VIDEOS":
                // Results are ignored; names that are pending, already loaded or not yet created
                // are skipped by canCacheVideoAd.
                for (int i = 0; i < placementNames.length; i++)
                    cacheVideoAd(placementNames[i]);
                halt = true;
                break;

            case "IS_TAPJOY_VIDEO_AD_AVAILABLE":
                String tapjoyPlacement = b.getString("arg0");

                boolean isAvailable = false;
                TJPlacement placement = placements.get(tapjoyPlacement);
                // An unknown name, or a lookup before connecting, reports false instead of
                // failing.
                if (placement != null)
                    isAvailable = placement.isContentReady();

                NativeBindings.PostNativeResult(isAvailable);
                halt = true;
                break;

            case "SHOW_TAPJOY_VIDEO_AD":
                String placementName = b.getString("arg0");
                showVideoAd(placementName);
                halt = true;
                // The finish notice is scheduled 500 ms later whether or not showVideoAd displayed
                // anything; it returns through this handler as SHOW_TAPJOY_VIDEO_AD_FINISHED and
                // is forwarded to native code.
                HorqueActivity.sendMessageDelayed("SHOW_TAPJOY_VIDEO_AD_FINISHED", 500);
                break;

            case "SHOW_TAPJOY_VIDEO_AD_FINISHED":
                NativeBindings.SendNativeMessage("SHOW_TAPJOY_VIDEO_AD_FINISHED");
                halt = true;
                break;

            case "SHOW_TAPJOY_OFFERWALL":
                showOfferwall();
                halt = true;
                // onContentReady schedules this same finish message again once the offer wall
                // loads and is shown.
                HorqueActivity.sendMessageDelayed("SHOW_TAPJOY_OFFERWALL_FINISHED", 500);
                break;

            case "SHOW_TAPJOY_OFFERWALL_FINISHED":
                NativeBindings.SendNativeMessage("SHOW_TAPJOY_OFFERWALL_FINISHED");
                halt = true;
                break;

            case "SHOW_TAPJOY_ACTION_COMPLETE":
                // When actions are disabled, halt stays false and the message is reported as
                // unhandled.
                if (GameConfig.tapjoyActionsEnabled == 1) {
                    String actionID = b.getString("arg0");
                    Tapjoy.actionComplete(actionID);
                    halt = true;
                }
                break;

            case "TAPJOY_ADD_TAG":
                String tag = b.getString("arg0");
                Tapjoy.addUserTag(tag);
                halt = true;
                break;

            case "TAPJOY_REMOVE_ALL_TAGS":
                Tapjoy.clearUserTags();
                halt = true;
                break;

            case "TAPJOY_REMOVE_TAG":
                String selectiveTag = b.getString("arg0");
                Tapjoy.removeUserTag(selectiveTag);
                halt = true;
                break;
            // The consent flags are applied to Tapjoy's privacy policy here; Bundle.getBoolean
            // yields false for a missing argument, which leaves the user outside GDPR.
            case "IRONSOURCE_UPDATE_CONSENT":
                boolean subjectToGdpr  = b.getBoolean("arg0");
                boolean hasConsent = b.getBoolean("arg1");
                setPrivacyConsent(subjectToGdpr, hasConsent);
                halt = true;
                break;
        }

        return halt;
    }

    /**
     * subjectToGdpr sets subject-to-GDPR true, with consent "1" only when hasConsent is also true.
     * Example: (true, true) gives true and "1", (true, false) gives true and "0", and (false,
     * either) gives false and "1".
     */
    private void setPrivacyConsent(boolean subjectToGdpr, boolean hasConsent) {

        // These initial values matter only on the non-GDPR path, where consent stays "1".
        String isSubjectToGDPR = "1", gdprConsent = "1";

        TJPrivacyPolicy privacyPolicy = TJPrivacyPolicy.getInstance();

        if (subjectToGdpr) {
            isSubjectToGDPR = "1";     // IS in GDPR
            gdprConsent = "1";
            if (!hasConsent) {
                gdprConsent = "0";
            }
        } else {
            isSubjectToGDPR = "0";    // NOT in GDPR
        }

        // The subject flag is converted back to a boolean, while consent is passed as the string
        // "1" or "0".
        privacyPolicy.setSubjectToGDPR(isSubjectToGDPR.equals("1"));
        privacyPolicy.setUserConsent(gdprConsent);
    }

    //Method: attempts to call Tapjoy to cache video ad given a placement ID string
    //Returns trues if Tapjoy is able to cache, or false if not able to cache (for example, no placement ID exists)
    public boolean cacheVideoAd(String inPlacementName){
        // All preconditions live in canCacheVideoAd, which has already confirmed that the
        // placement exists in the map.
        if (canCacheVideoAd(inPlacementName) == false)
            return false;

        // The name is marked pending right after the request is issued; a later success or failure
        // callback removes it so the placement can be requested again.
        TJPlacement placement = placements.get(inPlacementName);
        placement.requestContent();

        //add this placement name to vector of pending/requesting items
        pendingRequests.add(inPlacementName);

        return true;
    }

    //Method: check to see if current application is in position to start caching video ad
    //Returns Bool (true), if able to cache ad at the requested moment
    public boolean canCacheVideoAd(String inPlacementName) {
        // Checks run in this order: user id, SDK connection, pending request, placement existence,
        // then readiness, and the first failure decides the result.
        if (!userIdSet) {
            Log.e(logTag, "AndroidTapjoy::CacheVideoAd -- attempting to cache ad before user id set");
            return false;
        }

        //check if Tapjoy has finished connecting
        if (Tapjoy.isConnected() == false) {
            Log.d(logTag, "Tapjoy SDK must finish connecting before requesting content.");
            return false;
        }

        //check if placement is within current set of pending requests
        if (pendingRequests.contains(inPlacementName))
            return false;

        //check nullness of placement, if isContentReady()
        TJPlacement placement = placements.get(inPlacementName);
        if (placement == null) {
            Log.d(logTag, "CanCacheVideoAd: null placement: " + inPlacementName);
            return false;
        }

        // A placement that is already loaded returns false, so ready content is not requested
        // again.
        return !placement.isContentReady();
    }

    public void initialize(String inUserId) {
        // On a dev server the dev SDK key is used and SDK logging is switched on.
        boolean isLive = (NativeBindings.IsDevServer() == false);

        if (isLive)
            sdkKey = GameConfig.tapjoyLiveSdkKey;
        else
            sdkKey = GameConfig.tapjoyDevSdkKey;

        Hashtable<String, Object> connectFlags = new Hashtable<>();
        // The flags start as a copy of the SDK defaults, and the store and dev-mode overrides
        // below are then added on top.
        connectFlags.putAll(TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS);

        if (GameConfig.storeName == "amazon") {
            connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");
        }

        if (!isLive) {
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }

        // The outcome arrives through onConnectSuccess or onConnectFailure on this object;
        // userIdSet is set right after the call, so caching also waits on Tapjoy.isConnected.
        Tapjoy.connect(activity, sdkKey, connectFlags, this);
        Tapjoy.setUserID(inUserId);

        // set the TJVideoListener interface
        Tapjoy.setVideoListener(this);
        userIdSet = true;
    }

    public void showOfferwall() {
        // This only starts loading; onContentReady shows the offer wall once it has loaded.
        if (offerWallPlacement !=null)
            offerWallPlacement.requestContent();
    }

    // Method: attempts to call Tapjoy to show a video ad, given a placement name (string)
    public void showVideoAd(String inPlacementName) {
        // Look up the placement
        TJPlacement placement = placements.get(inPlacementName);
        // Unknown names and placements that have not loaded are logged and skipped, and the caller
        // is not told about it.
        if (placement == null) {
            Log.d(logTag, "AndroidTapjoy::ShowVideoAd -- placement is null: " + inPlacementName);
            return;
        }

        // Ensure content is ready
        if (!placement.isContentReady()) {
            Log.d(logTag, "AndroidTapjoy::ShowVideoAd -- video ad not available");
            return;
        }

        placement.showContent();
    }

    public void unregister() {
        // Stops message delivery to this bridge; attach must have set activity first.
        activity.unregisterHandler(this);
    }

    //Lifecycle callbacks...
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The host must forward its start and stop events so the SDK can track the session.
     */
    public void onStart() { Tapjoy.onActivityStart(activity); }

    public void onStop() { Tapjoy.onActivityStop(activity); }


    @Override
    public void onConnectSuccess() {
        // The guard keeps existing placements after a later connect success instead of replacing
        // them.
        if (placements.size() == 0) {
            for (int i = 0; i < placementNames.length; i++) {
                TJPlacement placement = new TJPlacement(activity, placementNames[i], this);
                placements.put(placementNames[i], placement);
            }
        }

        if (offerWallPlacement == null) {
            offerWallPlacement = new TJPlacement(activity, "OfferWall", this);
        }
    }

    @Override
    public void onConnectFailure() {

    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        // Clearing the pending mark lets the next cacheVideoAd request this placement again.
        if (pendingRequests.contains(placement.getName()))
            pendingRequests.remove(placement.getName());
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError tjError) {
        // Clearing the mark after a failure as well lets a failed load be retried.
        if (pendingRequests.contains(placement.getName()))
            pendingRequests.remove(placement.getName());
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        // The reference is compared, so only the offer-wall instance triggers an immediate show.
        if(placement==offerWallPlacement){
            placement.showContent();
            HorqueActivity.sendMessageDelayed("SHOW_TAPJOY_OFFERWALL_FINISHED", 500);
        }
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        // A dismissed video placement is requested again so the next show can find content ready;
        // the offer wall is not in placements, so it is not re-requested here.
        if(placement != null)
            if (placements.containsKey(placement.getName()))
                cacheVideoAd(placement.getName());
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
    }

    @Override
    public void onClick(TJPlacement tjPlacement) {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoError(int statusCode) {
    }

    @Override
    public void onVideoComplete() {
        // Of the video callbacks, only completion reaches native code.
        NativeBindings.SendNativeMessage("TAPJOY_VIDEO_END");
    }
}
