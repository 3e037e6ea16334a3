/*
 * Robolectric tests of the home screen: folder set-up and clearing of the scan capture folder, the
 * pro and free variants, drawer navigation, forwarding of scan results, the two-press exit, the
 * rate dialog counter and migration of files from the old folder after an update. setUp grants
 * permissions and runs AsyncTask work inline so background steps finish before the assertions.
 * start idles the looper after setup so posted work has run. Preferences persist across starts
 * within one test, which the rate dialog test relies on.
 */
package com.melmerix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melmerix.R;
import com.melmerix.application.QuisqueApplication;
import com.melmerix.fragments.GalleryFragment;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import scanner.ScanIntegrator;
import testsupport.Device;
import utils.PrefKeys;
import utils.SharedPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.grantStorageAndCamera();
        Device.volume();
        // Runs each AsyncTask on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = SharedPrefs.get(Device.app());
    }

    private MainActivity start(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private MainActivity start() {
        return start(new Intent(Device.app(), MainActivity.class));
    }

    private File media() {
        // The app folder under the first external media directory.
        return new File(Device.app().getExternalMediaDirs()[0], "Quisque");
    }

    @Test
    public void startCreatesFoldersShowsGalleryAndEmptiesScanFolder() throws Exception {
        // A file inside ScanCaptured must be removed on start, while one at the folder root is
        // kept.
        File captured = Device.writeJpeg(new File(media(), "ScanCaptured/old.jpg"));
        File kept = Device.writeJpeg(new File(media(), "kept.jpg"));
        MainActivity a = start();
        assertTrue(new File(media(), "ScanCaptured").isDirectory());
        assertFalse(captured.exists());
        assertTrue(kept.exists());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.mainView) instanceof GalleryFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.adsLayout).getVisibility());
        // With no older install to migrate from, the flag is set on the first start.
        assertTrue(prefs.getBoolean(PrefKeys.DATA_MIGRATED, false));

        // Deleting the whole folder checks that the next start recreates it.
        FileUtils.deleteDirectory(media());
        start();
        assertTrue(new File(media(), "ScanCaptured").isDirectory());
    }

    @Test
    public void proUserGetsProMenuAndNoAds() {
        prefs.edit().putBoolean(PrefKeys.PRO_VERSION, true).apply();
        MainActivity a = start();
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        assertNull(menu.findItem(R.id.nav_go_pro));
        assertNotNull(menu.findItem(R.id.nav_update));
        assertEquals(View.GONE, a.findViewById(R.id.adsLayout).getVisibility());
    }

    @Test
    public void viewFlagWithoutPathShowsError() {
        start(new Intent(Device.app(), MainActivity.class).putExtra("view_flag", true));
        assertEquals(Device.app().getString(R.string.error_while_loading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    private Intent pick(MainActivity a, int id) {
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // True means the menu handled the item; the started intent is then read from the
        // application's record.
        assertTrue(menu.performIdentifierAction(id, 0));
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        MainActivity a = start();
        // Gallery is already shown, so picking it starts nothing.
        assertNull(pick(a, R.id.nav_gallery));
        // These are parallel arrays: the entry at each index is the screen its drawer id must
        // open, and QR code and barcode both open QRBarCodeActivity.
        Class<?>[] screens = {ScannedPhotosActivity.class, SlideShowActivity.class, QRBarCodeActivity.class,
                QRBarCodeActivity.class, SettingsActivity.class, MoreAppsActivity.class, AboutActivity.class};
        int[] ids = {R.id.nav_scanned, R.id.nav_slideshow, R.id.nav_qrcode, R.id.nav_barcode, R.id.nav_manage,
                R.id.nav_more_apps, R.id.nav_send};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), pick(a, ids[i]).getComponent().getClassName());
        }
        Intent share = pick(a, R.id.nav_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.melmerix"));
        for (int id : new int[]{R.id.nav_rate_app, R.id.nav_update}) {
            // Rate and update both open the store page of the app package.
            assertEquals("market://details?id=com.melmerix", pick(a, id).getDataString());
        }
        // no Play store on this device: the code's own "billing unavailable" path
        assertNull(pick(a, R.id.nav_go_pro));
        assertTrue(a.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.aboutTextView)).getText().toString();
        assertTrue(text, text.contains("Quisque") && text.contains("1.0"));
    }

    @Test
    public void scanResultWithContentsReachesDetails() {
        MainActivity a = start();
        Intent scan = pick(a, R.id.nav_qrcode);
        // The scanner is started for result with the integrator's request code, so its answer
        // comes back to this activity.
        assertEquals(ScanIntegrator.REQUEST_CODE, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // An empty result, with no scan data, opens nothing.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());

        scan = pick(a, R.id.nav_qrcode);
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra(PrefKeys.SCAN_RESULT_DATA, "hello").putExtra(PrefKeys.SCAN_RESULT_FORMAT, "QR_CODE"));
        Intent details = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(QRBarDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("hello", details.getStringExtra(PrefKeys.SCAN_RESULT_DATA));
        assertEquals("QR_CODE", details.getStringExtra(PrefKeys.SCAN_RESULT_FORMAT));
    }

    @Test
    public void backClosesDrawerThenNeedsTwoPressesWithinTwoSeconds() {
        MainActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opened without animation so the first back press meets an already open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the next frame drawn
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer uses up the press, so there is no exit toast yet.
        assertNull(ShadowToast.getTextOfLatestToast());

        a.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2.1 s exceeds the two-second window, so the next press counts as a first press again and
        // the one right after it exits.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateDialogOnThirdStart() {
        start();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // On the third start, the counter kept in preferences across starts reaches the point
        // where the dialog shows.
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Rate now marks the app rated and opens the store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(prefs.getBoolean(PrefKeys.APP_RATED, false));
        assertEquals("market://details?id=com.melmerix", shadowOf(Device.app()).getNextStartedActivity().getDataString());

        prefs.edit().putBoolean(PrefKeys.APP_RATED, false).apply();
        // With the rated flag cleared, the fourth start shows the dialog again.
        start();
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        later.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        // Later resets the counter to zero and opens nothing.
        assertEquals(0, prefs.getInt(PrefKeys.RATE_COUNTER, -1));
        assertNull(shadowOf(Device.app()).getNextStartedActivity());

        // after a photo was edited, on resume, once
        prefs.edit().putBoolean(PrefKeys.PHOTO_EDITED, true).apply();
        start();
        // The counter was just reset, so this new dialog comes from the edited-photo flag, which
        // is then cleared so the dialog shows once.
        assertNotSame(later, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs.getBoolean(PrefKeys.SHOW_RATE_DIALOG, true));
    }

    @Test
    public void updatedInstallMigratesOldFolder() throws Exception {
        // The pre-update folder path is taken from the application class.
        File old = new File(QuisqueApplication.quisqueFolderPath);
        try {
            Device.writeJpeg(new File(old, "a.jpg"));
            Device.writeJpeg(new File(old, "sub/b.jpg"));
            PackageInfo info = shadowOf(Device.app().getPackageManager())
                    .getInternalMutablePackageInfo(Device.app().getPackageName());
            // An update time later than the install time marks this start as an updated install,
            // which brings up the migration dialog.
            info.firstInstallTime = 1000;
            info.lastUpdateTime = 2000;

            MainActivity a = start();
            ShadowDialog.getLatestDialog().findViewById(R.id.exitAppBtn).performClick();
            // Exit closes the app without creating the new folder.
            assertTrue(a.isFinishing());
            assertFalse(media().exists());

            start();
            // A second start asks again, since nothing was migrated.
            ShadowDialog.getLatestDialog().findViewById(R.id.migrateDataBtn).performClick();
            shadowOf(getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            String text = ((TextView) progress.findViewById(R.id.descriptionTV)).getText().toString();
            // After migration, the progress dialog shows the completed text, the OK button and no
            // spinner.
            assertTrue(text, text.startsWith(Device.app().getString(R.string.data_migration_completed)));
            assertEquals(View.VISIBLE, progress.findViewById(R.id.okBtn).getVisibility());
            assertEquals(View.GONE, progress.findViewById(R.id.migrationProgressBar).getVisibility());
            assertTrue(new File(media(), "a.jpg").isFile());
            // Subfolders are copied with their files.
            assertTrue(new File(media(), "sub/b.jpg").isFile());
            assertTrue(new File(media(), "ScanCaptured").isDirectory());
            assertTrue(prefs.getBoolean(PrefKeys.DATA_MIGRATED, false));
            progress.findViewById(R.id.okBtn).performClick();
            // OK starts the home screen afresh.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Removed even when an assertion fails.
            FileUtils.deleteDirectory(old);
        }
    }
}
