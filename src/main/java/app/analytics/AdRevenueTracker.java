package app.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Minimal placeholder for this branch's build: keeps the partner ids it is given. The ads issue
 * writes the real tracker.
 */
public class AdRevenueTracker {
    final Map<String, String> identifiers = new HashMap<String, String>();

    public void setIdentifier(String partner, String key, String value) {
        identifiers.put(partner + "/" + key, value);
    }
}
