package app.analytics;

import com.applovin.mediation.MaxAd;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.privera.android.horque.HorqueActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports each paid ad impression (network, revenue in USD) as the AD_REVENUE event of the
 * attribution handler (APPSFLYER_LOG_EVENT AD_REVENUE network revenue) and of the analytics handler
 * (FIREBASE_ANALYTICS_LOG_EVENT ad_revenue with its parameters, the kept ids among them).
 */
public class AdRevenueTracker {
    private static final Map<String, String> identifiers = new LinkedHashMap<String, String>();

    public static void trackAdRevenue(MaxAd ad) {
        report(ad.getNetworkName(), ad.getRevenue());
    }

    public static void reportImpression(ImpressionData impression) {
        report(impression.getAdNetwork(), impression.getRevenue());
    }

    /** Keeps a partner's id (e.g. Firebase's app-instance id as analytics_id); later reports carry it under key. */
    public void setIdentifier(String partner, String key, String value) {
        identifiers.put(key, value);
    }

    private static void report(String network, double revenue) {
        HorqueActivity.postMessage("APPSFLYER_LOG_EVENT", 0L, "AD_REVENUE", network, String.valueOf(revenue));
        List<Object> args = new ArrayList<Object>(Arrays.<Object>asList("ad_revenue", "ad_network", network,
                "value", (float) revenue, "currency", "USD"));
        for (Map.Entry<String, String> id : identifiers.entrySet()) {
            args.add(id.getKey());
            args.add(id.getValue());
        }
        HorqueActivity.postMessage("FIREBASE_ANALYTICS_LOG_EVENT", 0L, args.toArray());
    }
}
