// Stand-in for the Facebook Audience Network's ad settings (not the real SDK): no ads are served
// here, so the data processing options change nothing.
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }
}
