package com.melmerix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import testsupport.Device;
import utils.PrefKeys;
import utils.SharedPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = SharedPrefs.get(Device.app());
    }

    /** Starts the launcher, lets the consent service answer and returns the screen it started. */
    private String launch() throws Exception {
        Field initialized = MobileAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        ConsentActivity a = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        if (form != null && form.isShowing()) {
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(MobileAds.isInitialized());
            form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing());
        assertTrue(MobileAds.isInitialized());
        return next.getComponent().getClassName();
    }

    @Test
    public void firstStartAsksThenLaterStartsGoStraightToHome() throws Exception {
        assertEquals(MainActivity.class.getName(), launch());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(Device.app()).getConsentStatus());
        assertTrue(prefs.getBoolean(PrefKeys.consentCompleted, false));

        ShadowAlertDialog.reset();
        ConsentActivity again = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void knownStatusIsKeptAndNoFormShows() throws Exception {
        ConsentInformation.getInstance(Device.app()).setConsentStatus(ConsentStatus.PERSONALIZED);
        assertEquals(MainActivity.class.getName(), launch());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(Device.app()).getConsentStatus());
        assertTrue(prefs.getBoolean(PrefKeys.consentCompleted, false));
    }

    @Test
    public void failedUpdateAndProUserGoOnWithoutCompletingConsent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(MainActivity.class.getName(), launch());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs.getBoolean(PrefKeys.consentCompleted, false));

        prefs.edit().putBoolean(PrefKeys.PRO_VERSION, true).apply();
        assertEquals(MainActivity.class.getName(), launch());
        assertFalse(prefs.getBoolean(PrefKeys.consentCompleted, false));
    }
}
