/* Stand-in for the Google Mobile Ads SDK: MobileAds.initialize only records that the SDK was started; nothing goes to the network. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
