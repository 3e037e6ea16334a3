/*
 * Checks that the settings screen writes each control to the shared preferences and shows the
 * stored values again on a new screen, and that the ads-consent row stores a consent choice except
 * when the pro flag is set. CONTROLS holds one control per setting, each moved off its default by
 * a single click. The first test clicks them all, checks the stored values, tears the screen down
 * and builds a second one; there every listed control must be checked except lowRadioBtn, replaced
 * by bestRadioBtn, and the sound box, which the click turned off.
 */
package com.melmerix.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.melmerix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Device;
import utils.PrefKeys;
import utils.SharedPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Read through SharedPrefs.get, the same store the other tests seed preferences in.
     */
    private final SharedPreferences prefs = SharedPrefs.get(Device.app());

    private static final int[] CONTROLS = {R.id.lowRadioBtn, R.id.eightSecondsRadioBtn, R.id.recentPhotosRadioBtn,
            R.id.slideShowCheckBox, R.id.keepScreenOnCB, R.id.enableSoundCB, R.id.muzeiCheckBox};

    @Test
    public void eachControlIsStoredAndShownAgain() {
        // The location text must be the media directory's absolute path with a trailing slash.
        String media = Device.mediaDir().getAbsolutePath() + "/";
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = first.get();
        // Defaults before any click: high quality and sound on.
        assertTrue(((RadioButton) a.findViewById(R.id.highRadioBtn)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.enableSoundCB)).isChecked());
        assertEquals(media, ((TextView) a.findViewById(R.id.dataLocationTV)).getText().toString());
        for (int id : CONTROLS) {
            a.findViewById(id).performClick();
        }
        // Low is stored as 50 and eight seconds as 8000.
        assertEquals(50, prefs.getInt("image_output", 0));
        assertEquals(8000, prefs.getInt("slideshow_timings", 0));
        assertEquals("Recents", prefs.getString("view_type", ""));
        assertTrue(prefs.getBoolean(PrefKeys.SLIDE_SHOW, false));
        assertTrue(prefs.getBoolean(PrefKeys.KEEP_SCREEN_ON, false));
        assertFalse(prefs.getBoolean(PrefKeys.ENABLE_SOUND, true));
        assertTrue(prefs.getBoolean(PrefKeys.MUZEI, false));
        // Choosing best replaces low's 50 with 100, which the second screen must show.
        a.findViewById(R.id.bestRadioBtn).performClick();
        assertEquals(100, prefs.getInt("image_output", 0));
        // The first screen is torn down fully so the second can only get its values from the
        // preferences.
        first.pause().stop().destroy();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.bestRadioBtn)).isChecked());
        for (int id : CONTROLS) {
            // True for every control except lowRadioBtn and enableSoundCB, so the expected state
            // is computed per id rather than listed.
            assertEquals(id != R.id.lowRadioBtn && id != R.id.enableSoundCB,
                    ((android.widget.CompoundButton) again.findViewById(id)).isChecked());
        }
    }

    @Test
    public void consentRowOpensFormAndStoresChoiceButNotForPro() {
        // Its result is discarded; the first test shows the screen displays this directory.
        Device.mediaDir();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.consentLayout).getVisibility());
        a.findViewById(R.id.adsConsentTV).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button of the consent form stores PERSONALIZED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(a).getConsentStatus());

        // With the pro flag set, a new screen must hide the consent row.
        prefs.edit().putBoolean(PrefKeys.PRO_VERSION, true).apply();
        SettingsActivity pro = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, pro.findViewById(R.id.consentLayout).getVisibility());
    }
}
