/*
 * Robolectric checks on several small screens: ad banner and interstitial display gated by the pro
 * preference, the Muzei interval settings, the More Apps links with a web fallback, and the
 * licence web view. Each test builds fresh activities. Shared preferences and the static
 * InterstitialAds state carry over between the steps of a test, which is why the ad test resets
 * that state and flips the pro flag partway through.
 */
package com.melmerix.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.melmerix.R;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import testsupport.Device;
import utils.InterstitialAds;
import utils.PrefKeys;
import utils.SharedPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void bannerShowsAndPausesAndInterstitialShowsOnlyWithoutPro() throws Exception {
        ActivityController<PhotoScanMainMenu> menu = Robolectric.buildActivity(PhotoScanMainMenu.class).setup();
        // The banner is the first child of the main menu's ad layout; its first child carries the
        // text "Ad".
        AdView banner = (AdView) ((LinearLayout) menu.get().findViewById(R.id.mainMenuAdsLayout)).getChildAt(0);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        menu.pause();
        // Pausing the menu activity pauses the banner too.
        assertTrue(banner.isPaused());

        File photo = Device.writeJpeg(new File(Device.mediaDir(), "a.jpg"));
        Intent exported = new Intent(Device.app(), ExportedImageActivity.class).putExtra("exported_image", photo.getAbsolutePath());
        // Clears static interstitial state and the show counter, so the count below measures only
        // this back press.
        InterstitialAds.destroy();
        InterstitialAds.showCount = 0;
        // An interstitial must be loaded before the back press for one to be shown.
        InterstitialAds.load(Device.app());
        // Leaving the exported-image screen shows the interstitial as a dialog and bumps
        // showCount.
        Robolectric.buildActivity(ExportedImageActivity.class, exported).setup().get().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, InterstitialAds.showCount);

        SharedPrefs.get(Device.app()).edit().putBoolean(PrefKeys.PRO_VERSION, true).apply();
        // Clears the last dialog, so the null check below proves no interstitial appeared for a
        // pro user.
        ShadowDialog.reset();
        PhotoScanMainMenu pro = Robolectric.buildActivity(PhotoScanMainMenu.class).setup().get();
        // With the pro flag set, the main menu adds no banner at all.
        assertEquals(0, ((LinearLayout) pro.findViewById(R.id.mainMenuAdsLayout)).getChildCount());
        InterstitialAds.load(Device.app());
        Robolectric.buildActivity(ExportedImageActivity.class, exported).setup().get().onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void muzeiSettingsRestoreAndStoreTheInterval() {
        // Explicit component with the package name, as an outside caller would send it.
        Intent muzei = new Intent().setComponent(new ComponentName("com.melmerix", MuzeiSettingsActivity.class.getName()));
        MuzeiSettingsActivity a = Robolectric.buildActivity(MuzeiSettingsActivity.class, muzei).setup().get();
        // On first open the thirty-minute button is checked.
        assertTrue(((RadioButton) a.findViewById(R.id.thirtyMinutesRadioBtn)).isChecked());
        a.findViewById(R.id.fourHoursRadioBtn).performClick();
        a.findViewById(R.id.setTextView).performClick();
        // 4 h × 3,600,000 ms = 14,400,000 ms; the chosen button's index 4 is stored alongside it.
        assertEquals(14400000L, SharedPrefs.get(a).getLong("wallpaper_change_time", 0));
        assertEquals(4, SharedPrefs.get(a).getInt("radio_button_selected", 0));
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(MuzeiSettingsActivity.class, muzei).setup().get();
        // Reopening restores the checked button from the stored index.
        assertTrue(((RadioButton) a.findViewById(R.id.fourHoursRadioBtn)).isChecked());
    }

    @Test
    public void moreAppsRowsOpenStorePagesOrTheWeb() {
        MoreAppsActivity a = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        int[] rows = {R.id.rapidScannerLayout, R.id.playInfoLayout, R.id.ringTingLayout, R.id.tapeVoiceLayout,
                R.id.ragduLayout, R.id.jHanumanCLayout};
        String[] apps = {"com.cam.scanner", "com.device.servicesinfo", "com.ringting.cutter", "com.tapevoice",
                "com.ragdo", "com.jaihanumanchalisa"};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(Uri.parse("market://details?id=" + apps[i]), shadowOf(a).getNextStartedActivity().getData());
        }
        // No store app: only a browser answers.
        shadowOf(Device.app()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "browser.Main"));
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "browser.Main"), web);
        a.findViewById(R.id.ragduLayout).performClick();
        // The same app id then opens as the Play web page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.ragdo"), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void licencesShowTheAssetAndAnyMenuItemCloses() throws Exception {
        LicenseWebViewActivity a = Robolectric.buildActivity(LicenseWebViewActivity.class).setup().get();
        // The web view loads the bundled licence asset, which holds Apache License text.
        assertEquals("file:///android_asset/license.html", shadowOf(a.webView).getLastLoadedUrl());
        assertTrue(IOUtils.toString(a.getAssets().open("license.html"), StandardCharsets.UTF_8).contains("Apache License"));
        // The home item finishes the screen.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
    }
}
