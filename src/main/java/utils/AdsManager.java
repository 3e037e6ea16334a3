/*
 * Keeps one banner across screens in a static field: showBanner builds and loads it when none
 * exists or when it sits in another layout, and otherwise only resumes it. pauseBanner and destroy
 * act on whatever banner is current, and initialize starts the ads SDK.
 */
package utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/** The ads SDK start and the one banner, which moves into the ads layout of the screen on view. */
public final class AdsManager {

    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    private static AdView adView;

    private AdsManager() {
    }

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }

    public static void showBanner(LinearLayout adsLayout) {
        // This is a reference check, so a banner already inside this same layout is reused and
        // returning to a screen does not request a new ad.
        if (adView == null || adView.getParent() != adsLayout) {
            // Detaches and releases the old banner before its field is overwritten.
            destroy();
            adView = new AdView(adsLayout.getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(BANNER_AD_UNIT_ID);
            adsLayout.removeAllViews();
            adsLayout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
        adView.resume();
    }

    public static void pauseBanner() {
        if (adView != null) {
            adView.pause();
        }
    }

    public static void destroy() {
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
    }
}
