/*
 * Robolectric tests for the launch screen that settles ad consent before opening MainActivity.
 * They cover a form on first start, no form once a status is known, and going on without marking
 * consent done when the update fails or the user is pro. They also check that, before Android 12,
 * the delayed start waits while the screen is stopped. The launch helper checks that the ads SDK
 * starts only after consent is settled, and each test reads the completion flag from the shared
 * preferences.
 */
package com.melmerix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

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
        // Resets the SDK's private started flag by reflection so each launch within one test must
        // initialize it again, which is what the later isInitialized checks measure.
        Field initialized = MobileAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        ConsentActivity a = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // Lets the consent callbacks posted to the main looper run before the screen is inspected.
        shadowOf(getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        if (form != null && form.isShowing()) {
            // While the form is up, nothing has been started and the SDK is still off.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(MobileAds.isInitialized());
            // The negative button picks non-personalized ads.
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

        // Cleared so the next lookup only sees a dialog created by the second start.
        ShadowAlertDialog.reset();
        ConsentActivity again = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // Read before idling: once consent is completed, home is started during setup without
        // waiting for the consent service.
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
        // With no active network the consent update fails, which sends the launch down the failure
        // path.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(MainActivity.class.getName(), launch());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs.getBoolean(PrefKeys.consentCompleted, false));

        // A pro user also reaches home, and the flag stays unset.
        prefs.edit().putBoolean(PrefKeys.PRO_VERSION, true).apply();
        assertEquals(MainActivity.class.getName(), launch());
        assertFalse(prefs.getBoolean(PrefKeys.consentCompleted, false));
    }

    @Test
    public void beforeAndroid12TheDelayedStartSurvivesLeavingAndComingBack() {
        prefs.edit().putBoolean(PrefKeys.consentCompleted, true).apply();
        ActivityController<ConsentActivity> c;
        int sdk = Build.VERSION.SDK_INT;
        // Lowered to R only during setup and restored in the finally block, so other tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            c = Robolectric.buildActivity(ConsentActivity.class).setup();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().stop();
        // While the screen is stopped, a full second passes without home being started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.restart().resume();
        // After coming back, the start happens within half a second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }
}
