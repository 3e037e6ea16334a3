/*
 * Holds at most one loaded interstitial in a static field: load fills it when the SDK reports
 * success, and show hands it to the activity, clears the field and marks an ad as on screen until
 * the dismissal callback or destroy resets the flag. The counters record requests, loads and
 * shows. Each loaded ad is shown once, so another load is needed before the next show.
 */
package utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** The interstitial ad: loaded once on the home screen, shown where the screens ask for it. */
public final class InterstitialAds {

    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /** Times a screen asked to show an interstitial. */
    public static int actionCount = 0;
    /** Interstitials loaded. */
    public static int adCount = 0;
    /** Viewer opens (counted by the gallery grid, reset by the viewer). */
    public static int sessionCount = 0;
    /** Interstitials shown. */
    public static int showCount = 0;

    private static InterstitialAd interstitialAd;
    private static boolean showing;

    private InterstitialAds() {
    }

    public static void load(Context context) {
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        adCount++;
                    }
                });
    }

    public static boolean isShowing(Context context) {
        return showing;
    }

    public static void show(Activity activity) {
        // Counted before the checks, so requests that show nothing are included.
        actionCount++;
        if (interstitialAd == null || showing) {
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                showing = false;
            }
        });
        showing = true;
        showCount++;
        InterstitialAd ad = interstitialAd;
        // Cleared before showing so the same ad object is never shown twice.
        interstitialAd = null;
        ad.show(activity);
    }

    public static void destroy() {
        interstitialAd = null;
        showing = false;
    }
}
