/*
 * Tests the pro purchase flow against the fake billing service that Device.installStore puts in
 * place. Going pro from the drawer launches a purchase under one fixed request code. A cancelled
 * result or a purchase whose signature the app rejects leaves PRO_VERSION false. An item the store
 * already owns unlocks pro and restarts home into the pro menu. BillerActivity toasts and finishes
 * when no store is installed, and otherwise starts the same purchase or restores an owned item.
 */
package com.melmerix.iab;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.android.vending.billing.InAppBillingService;
import com.google.android.material.navigation.NavigationView;
import com.melmerix.R;
import com.melmerix.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import testsupport.Device;
import utils.PrefKeys;
import utils.SharedPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Request code on the purchase intent-sender; results are fed back to onActivityResult under
     * it.
     */
    private static final int PURCHASE_FLOW = 32459;

    @Before
    public void setUp() {
        Device.grantStorageAndCamera();
        Device.mediaDir();
        // Billing AsyncTasks finish inside the calls that start them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static boolean pro() {
        return SharedPrefs.get(Device.app()).getBoolean(PrefKeys.PRO_VERSION, false);
    }

    private static Menu drawer(MainActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    private static MainActivity goPro() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The drawer's Go Pro item starts the purchase, or the unlock when the item is owned.
        drawer(a).performIdentifierAction(R.id.nav_go_pro, 0);
        shadowOf(getMainLooper()).idle();
        return a;
    }

    @Test
    public void goProStartsThePurchaseButUnpaidOrForgedResultsUnlockNothing() {
        Device.installStore();
        MainActivity a = goPro();
        assertEquals(PURCHASE_FLOW, shadowOf(a).getLastIntentSenderRequest().requestCode);
        // A cancelled result with a nonzero response code unlocks nothing.
        a.onActivityResult(PURCHASE_FLOW, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertFalse(pro());
        // Response 0 with purchase data for the pro item, but a signature the app's check rejects,
        // so pro stays off.
        Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.melmerix.pro\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        a.onActivityResult(PURCHASE_FLOW, Activity.RESULT_OK, forged);
        assertFalse(pro());
    }

    @Test
    public void billerActivityWithoutStoreSaysUnavailableAndWithStoreStartsThePurchase() {
        BillerActivity none = Robolectric.buildActivity(BillerActivity.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In-app billing service is unavailable"));
        assertTrue(none.isFinishing());

        Device.installStore();
        BillerActivity b = Robolectric.buildActivity(BillerActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(PURCHASE_FLOW, shadowOf(b).getLastIntentSenderRequest().requestCode);
        assertFalse(pro());
        assertFalse(b.isFinishing());
    }

    @Test
    public void itemOwnedAtTheStoreUnlocksAndRestartsHomeIntoTheProMenu() {
        InAppBillingService store = Device.installStore();
        // The store already owns the pro item before Go Pro is tapped.
        store.setOwned("com.melmerix.pro");
        MainActivity a = goPro();
        assertTrue(pro());
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The unlock restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK, and the new home's
        // drawer lacks the Go Pro item.
        assertNotEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainActivity proHome = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertNull(drawer(proHome).findItem(R.id.nav_go_pro));

        // With the flag cleared, BillerActivity finds the owned item, turns pro back on and starts
        // MainActivity.
        SharedPrefs.get(Device.app()).edit().putBoolean(PrefKeys.PRO_VERSION, false).apply();
        BillerActivity b = Robolectric.buildActivity(BillerActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(pro());
        assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}
