/*
 * Sends game analytics events to the AppsFlyer SDK from host messages. init stores the activity,
 * registers this handler and initializes the SDK with the configured key. After that, an
 * "APPSFLYER_START" message starts tracking and each "APPSFLYER_LOG_EVENT" message becomes one
 * logged event. The event type arrives in arg0 and its parameters in arg1 and arg2 as strings,
 * which are parsed per type. Event names are mapped to SDK names and get a "dev_" prefix on the
 * dev server.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import app.config.GameConfig;
import app.config.BundleHandler;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerModule implements BundleHandler {
  private final String logTag = "HH_APPSFLYER";
  /**
   * Read once when the object is built; mapEventName uses it to choose between plain and "dev_"
   * prefixed names.
   */
  private final boolean isProduction = !NativeBindings.IsDevServer();

  /**
   * Both fields stay null until init; startAppsFlyer and processEvent check them and do nothing
   * while unset.
   */
  private HorqueActivity activity = null;
  private AppsFlyerLib appsFlyer = null;

  private void startAppsFlyer() {
    Log.d(logTag, "--- STARTING ---");
    if (activity != null && appsFlyer != null) {
      // The listener only logs the outcome of the launch report, so a failed start is not retried
      // here.
      appsFlyer.start(
          activity,
          GameConfig.appsFlyerKey,
          new AppsFlyerRequestListener() {
            @Override public void onSuccess() {
              Log.d(logTag, "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int errorCode, @NonNull String errorDesc) {
              Log.d(logTag, "Launch failed to be sent:\n"
                      + "Error code: "
                      + errorCode
                      + "\n"
                      + "Error description: "
                      + errorDesc);
            }
          });
      Log.d(logTag, "--- STARTED ---");
    }
  }

  /**
   * Builds a parameter map for each known type and logs one event. Unknown types, and tutorials or
   * missions with unlisted ids, return early without sending anything.
   */
  private void processEvent(Bundle bundle) {
    String eventType = bundle.getString("arg0");
    if (appsFlyer != null) {
      Map<String, Object> eventValue = new HashMap<>();
      // The name is mapped before the switch so that the "not logged" lines can print it; an
      // unknown type maps to "" or "dev_".
      String eventName = mapEventName(eventType);
      Log.d(logTag, "--- PROCESSING " + eventName + " EVENT ---");
      switch (eventType) {
        case "IN_APP_PURCHASE":
        case "APP_STORE_SUBSCRIPTION_CONVERT":
          // arg1 must be a decimal string. Otherwise NumberFormatException reaches the caller of
          // handle, because this path has no try.
          float priceUSD = Float.valueOf(bundle.getString("arg1"));
          String bundleID = bundle.getString("arg2");
          eventValue.put("af_currency", "USD");
          eventValue.put("af_revenue", priceUSD);
          eventValue.put("af_content_id", bundleID);
          break;
        case "AD_REVENUE":
          String adNetwork = bundle.getString("arg1");
          // Unlike purchases, ad revenue comes from arg2 and is stored as a Double, while the
          // network name comes from arg1.
          Double revenue = Double.valueOf(bundle.getString("arg2"));
          eventValue.put("ad_network", adNetwork);
          eventValue.put("af_currency", "USD");
          eventValue.put("af_revenue", revenue);
          Log.d(logTag, "--- AD_NETWORK: " +
                  adNetwork +
                  ", REVENUE: " +
                  String.format("%f", revenue) + " ---");
          break;
        case "D0_VIP_LEVEL":
        case "D1_VIP_LEVEL":
          // arg1 must be an integer string: "3" gives 3, but "3.0" throws NumberFormatException
          // out of handle.
          int vipLevel = Integer.parseInt(bundle.getString("arg1"));
          eventValue.put("vip_level", vipLevel);
          break;
        case "D0_HEROES_OWNED":
        case "D1_HEROES_OWNED":
          int heroesOwned = Integer.parseInt(bundle.getString("arg1"));
          eventValue.put("number_of_heroes_owned", heroesOwned);
          break;
        case "TUTORIAL_COMPLETE":
        case "MISSION_COMPLETE":
          String missionId = bundle.getString("arg1");
          String eventParam = "af_tutorial_id";
          if (eventType.equals("MISSION_COMPLETE")) {
            // Only the id suffix is lowercased: "D001_M002" in production gives
            // "mission_completion_d001_m002", and on the dev server
            // "dev_mission_completion_d001_m002".
            eventName += missionId.toLowerCase();
            eventParam = "mission_id";
          }
          // Tutorials and missions are checked against the same id list, so TUTORIAL_COMPLETE with
          // "MainTutorial1" is sent as af_tutorial_completion with af_tutorial_id set to
          // "MainTutorial1".
          if (isKnownMissionId(missionId)) {
            eventValue.put(eventParam, missionId);
            break;
          }
          Log.d(logTag, "--- " + eventName + " EVENT NOT LOGGED ---");
          return;
        case "INITIAL_LAUNCH":
        case "TEAM_LEVEL_20_ACHIEVED":
        case "D0_GRIND_CURRENCY_SINK":
        case "D1_GRIND_CURRENCY_SINK":
        case "D1_RETAINED":
          // These types carry no parameters and are sent with an empty value map.
          break;
        default:
          Log.d(logTag, "--- " + eventName + " EVENT NOT LOGGED ---");
          return;
      }
      appsFlyer.logEvent(activity, eventName, eventValue);
      Log.d(logTag, "--- LOGGED " + eventName + " EVENT ---");
    }
  }

  /**
   * The handler is registered before appsFlyer is assigned, so a message handled in between finds
   * it null and is ignored.
   */
  public void init(final HorqueActivity horqueActivity) {
    activity = horqueActivity;
    activity.registerHandler(this);
    Log.d(logTag, "--- INITIALIZING ---");
    appsFlyer = AppsFlyerLib.getInstance();
    // The second argument is null, so no conversion data listener is attached.
    appsFlyer.init(GameConfig.appsFlyerKey, null, horqueActivity);
    Log.d(logTag, "--- INITIALIZED ---");
  }

  /**
   * Needs init to have run first, because it uses the stored activity.
   */
  public void unregister() {
    activity.unregisterHandler(this);
  }
  /**
   * Returns true for the two AppsFlyer messages and false for a missing "what" or any other value.
   * Errors while starting are caught and logged, but parse errors from event logging are not.
   */
  @Override public boolean handle(Bundle message) {
    String what = message.getString("what");
    if (what == null) {
      return false;
    }
    switch (what) {
      case "APPSFLYER_START":
        try {
          startAppsFlyer();
        } catch (Exception e) {
          Log.e(logTag, "Appsflyer start error!");
        }
        return true;
      case "APPSFLYER_LOG_EVENT":
        processEvent(message);
        return true;
    }
    return false;
  }

  /**
   * Three types get fixed SDK names and the other listed types are lowercased, for example
   * "AD_REVENUE" becomes "ad_revenue", or "dev_ad_revenue" on the dev server.
   */
  private String mapEventName(String eventName) {
    switch (eventName) {
      case "IN_APP_PURCHASE": eventName = "af_purchase"; break;
      case "TUTORIAL_COMPLETE": eventName = "af_tutorial_completion"; break;
      case "MISSION_COMPLETE": eventName = "mission_completion_"; break;
      case "APP_STORE_SUBSCRIPTION_CONVERT":
      case "D0_VIP_LEVEL":
      case "D1_VIP_LEVEL":
      case "D0_GRIND_CURRENCY_SINK":
      case "D1_GRIND_CURRENCY_SINK":
      case "D0_HEROES_OWNED":
      case "D1_HEROES_OWNED":
      case "D1_RETAINED":
      case "INITIAL_LAUNCH":
      case "TEAM_LEVEL_20_ACHIEVED":
      case "AD_REVENUE": eventName = eventName.toLowerCase(); break;
      default: eventName = "";
    }
    if (!isProduction) {
      return "dev_" + eventName;
    }
    return eventName;
  }

  private boolean isKnownMissionId(String missionId) {
    // The match is exact and case-sensitive against a fixed list.
    switch (missionId) {
      case "MainTutorial1":
      case "D001_M002":
      case "D001_M010":
      case "D002_M010":
      case "D003_M005":
      case "D004_M005": return true;
      default: return false;
    }
  }
}
