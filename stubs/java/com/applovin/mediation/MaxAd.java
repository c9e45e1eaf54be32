// Stand-in for an AppLovin MAX ad (not the real SDK): the blank ad the stand-in ad objects load,
// from network "AppLovin", paying the revenue in USD set by horque.adRevenue (default 0.0) when it
// loads.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final double revenue = Double.parseDouble(System.getProperty("horque.adRevenue", "0.0"));

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public double getRevenue() {
        return revenue;
    }
}
