// Stand-in for IronSource's impression data (not the real library): a blank ad's impression from
// network "ironSource", paying the revenue in USD set by horque.adRevenue (default 0.0).
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final Double revenue = Double.valueOf(System.getProperty("horque.adRevenue", "0.0"));

    public String getAdNetwork() {
        return "ironSource";
    }

    public Double getRevenue() {
        return revenue;
    }
}
