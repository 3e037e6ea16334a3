/*
 * Runs the QR and bar code scanner screen end to end: it is started through ScanIntegrator as the
 * drawer starts it, then fed fake camera preview frames that hold a code drawn with ZXing's
 * MultiFormatWriter. setUp registers one back-facing camera, gives every media player a 150 ms
 * duration and records each created player, so the tests can check whether the beep played.
 * scanner waits until the view's camera is open; view and camera reach into the scanner view, and
 * show paints a code into an NV21 buffer and returns whatever screen the activity opens. Further
 * tests cover the details screen's copy action, the flash button, keep-screen-on and
 * ScanIntegrator.parseResult.
 */
package com.melmerix.activities;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.melmerix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import scanner.ScanIntegrator;
import scanner.ScanResult;
import testsupport.Device;
import utils.PrefKeys;
import utils.SharedPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRBarCodeActivityTest {

    /**
     * Preview size forced onto the camera in show; the NV21 buffer and the framing rectangle are
     * both computed from it, so all three must agree.
     */
    private static final int W = 640, H = 480;
    /**
     * Every MediaPlayer created during a test, in creation order; the QR test expects the first
     * one to be the beep.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        Device.grantStorageAndCamera();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Index 0 matches setCameraId(0) in scanner, so the scanner opens this back camera.
        ShadowCamera.addCameraInfo(0, back);
        // the device's media player plays the 150 ms tone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The scanner screen as the drawer's QR code (formats null) or Bar code item starts it. */
    private QRBarCodeActivity scanner(String prompt, List<String> formats) throws InterruptedException {
        // A bare host activity only serves to build the integrator's launch intent, which is read
        // back with getNextStartedActivity and then used to build the scanner directly.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ScanIntegrator integrator = new ScanIntegrator(home);
        // A null list selects QR-only mode; a list selects bar code mode with exactly those
        // formats.
        if (formats == null) {
            integrator.setDesiredFormat("QR_CODE");
        } else {
            integrator.setDesiredFormats(formats);
        }
        integrator.setPrompt(prompt);
        integrator.setCameraId(0);
        integrator.startScan();
        Intent intent = shadowOf(home).getNextStartedActivity();
        QRBarCodeActivity a = Robolectric.buildActivity(QRBarCodeActivity.class, intent).setup().get();
        // The camera is not open right after setup, so this polls up to 200 times with 10 ms
        // sleeps, about 2 s in all, draining the main looper each round; if it never opens, show
        // later fails on a null camera.
        for (int i = 0; i < 200 && camera(a) == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // One more drain runs whatever was posted after the camera opened.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private static ZXingScannerView view(Activity a) {
        return a.findViewById(R.id.scannerView);
    }

    /** The camera the scanner view opened, or null once it is stopped. */
    private static Camera camera(Activity a) {
        // mCameraWrapper is a private field of ZXingScannerView read by reflection, so renaming it
        // in the library breaks every test here.
        CameraWrapper wrapper = ReflectionHelpers.getField(view(a), "mCameraWrapper");
        return wrapper == null ? null : wrapper.mCamera;
    }

    /** Hands the view a preview frame holding the code, as the camera does; returns the screen it opens. */
    private static Intent show(QRBarCodeActivity a, BarcodeFormat format, String text) throws Exception {
        Camera camera = camera(a);
        // The preview size is set on the camera so the view decodes frames as W by H, matching the
        // buffer built below.
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(W, H);
        camera.setParameters(p);
        // Only the framing rectangle is decoded, so the code is generated at exactly its width and
        // height and drawn inside it.
        Rect r = view(a).getFramingRectInPreview(W, H);
        BitMatrix m = new MultiFormatWriter().encode(text, format, r.width(), r.height());
        // NV21 holds a full W*H brightness plane followed by a half-size chroma plane, so 640 by
        // 480 needs 460800 bytes; the code is drawn only into the first 307200.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // All-white background leaves a plain margin around the code for the decoder.
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < r.height(); y++) {
            for (int x = 0; x < r.width(); x++) {
                // Each matrix cell becomes one pixel at row r.top + y and column r.left + x, black
                // cells as 0; cell (0,0) lands at index r.top * 640 + r.left.
                nv21[(r.top + y) * W + r.left + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        // Calling onPreviewFrame directly takes the place of the camera callback; the looper is
        // drained so any screen the result opens is started, and the returned intent is null when
        // nothing decoded.
        view(a).onPreviewFrame(nv21, camera);
        shadowOf(getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void qrCodeFrameEndsOnDetailsWithBeep() throws Exception {
        QRBarCodeActivity a = scanner("QR Code", null);
        assertEquals("Scan QR Code", a.getSupportActionBar().getTitle());
        // the QR mode takes no bar code
        assertNull(show(a, BarcodeFormat.EAN_13, "5901234123457"));
        // Kept before the successful scan because camera(a) returns null afterwards, and its
        // shadow is needed to check the release.
        Camera camera = camera(a);
        Intent details = show(a, BarcodeFormat.QR_CODE, "hello scanner");
        assertEquals(QRBarDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertNull(camera(a));
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(players.get(0).isPlaying());

        // The details screen is built from the exact intent the scanner started, so its text shows
        // what the scanner put in that intent.
        QRBarDetailsActivity d = Robolectric.buildActivity(QRBarDetailsActivity.class, details).setup().get();
        assertEquals("Format found : QR_CODE", ((TextView) d.findViewById(R.id.scanCodeTypeTV)).getText().toString());
        assertEquals("Data : hello scanner", ((TextView) d.findViewById(R.id.scanResultTV)).getText().toString());
    }

    @Test
    public void barCodeFrameEndsOnDetailsSilentWhenSoundOff() throws Exception {
        // Sound is turned off before the scanner is built.
        SharedPrefs.get(Device.app()).edit().putBoolean(PrefKeys.ENABLE_SOUND, false).apply();
        QRBarCodeActivity a = scanner("Bar Code", Arrays.asList("EAN_13", "CODE_128"));
        assertEquals("Scan Bar Code", a.getSupportActionBar().getTitle());
        Intent details = show(a, BarcodeFormat.EAN_13, "5901234123457");
        assertEquals("EAN_13", details.getStringExtra(PrefKeys.SCAN_RESULT_FORMAT));
        assertEquals("5901234123457", details.getStringExtra(PrefKeys.SCAN_RESULT_DATA));
        // No player may be playing; the check also passes when no player was created at all.
        for (MediaPlayer player : players) {
            assertFalse(player.isPlaying());
        }
    }

    @Test
    public void copyPutsRawDataOnClipboard() {
        // The details screen is started with a hand-built intent, without the scanner.
        Intent intent = new Intent(Device.app(), QRBarDetailsActivity.class)
                .putExtra(PrefKeys.SCAN_RESULT_FORMAT, "QR_CODE").putExtra(PrefKeys.SCAN_RESULT_DATA, "hello");
        QRBarDetailsActivity d = Robolectric.buildActivity(QRBarDetailsActivity.class, intent).setup().get();
        // The copy action is taken as the first toolbar item; the title check guards that.
        MenuItem copy = ((Toolbar) d.findViewById(R.id.toolbarQRD)).getMenu().getItem(0);
        assertEquals("Copy", copy.getTitle());
        d.onOptionsItemSelected(copy);
        ClipboardManager clipboard = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Data copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashButtonOnlyWithFlashTogglesTorchAndIcon() throws Exception {
        // No flash feature is declared yet, so the first scanner must hide the button; the feature
        // is set only after it is built.
        assertEquals(View.GONE, scanner("QR Code", null).findViewById(R.id.toogleFlashFAB).getVisibility());

        shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        QRBarCodeActivity a = scanner("QR Code", null);
        Camera camera = camera(a);
        Camera.Parameters p = camera.getParameters();
        // Declaring off and torch as supported and starting at off gives the toggle a known state
        // to switch between.
        shadowOf(p).setSupportedFlashModes("off", "torch");
        p.setFlashMode("off");
        camera.setParameters(p);
        FloatingActionButton fab = a.findViewById(R.id.toogleFlashFAB);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        // The icon flips with the mode: torch on shows ic_flash_off, and back to off shows
        // ic_flash_on.
        assertEquals(R.drawable.ic_flash_off, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keepScreenOnFollowsSettings() throws Exception {
        // Each call builds a new scanner, so the second one sees the preference stored between
        // them; with nothing stored it stays off.
        assertFalse(view(scanner("QR Code", null)).getKeepScreenOn());
        SharedPrefs.get(Device.app()).edit().putBoolean(PrefKeys.KEEP_SCREEN_ON, true).apply();
        assertTrue(view(scanner("QR Code", null)).getKeepScreenOn());
    }

    @Test
    public void integratorReadsOnlyItsOwnResults() {
        // A foreign request code gives null even with RESULT_OK, while a cancel for REQUEST_CODE
        // gives a ScanResult with null contents, and a null data intent is accepted.
        assertNull(ScanIntegrator.parseResult(1, Activity.RESULT_OK, new Intent()));
        ScanResult cancelled = ScanIntegrator.parseResult(ScanIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(cancelled.getContents());
    }
}
