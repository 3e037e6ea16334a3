/*
 * Sets up the simulated phone that the Robolectric tests and the start command run against. A
 * fresh external volume is created lazily on first use in a test, and the app's media folder is
 * built on top of it. Permissions are granted through the application's shadow. Small solid JPEGs
 * with chosen colours and timestamps serve as photos. The billing stub is wired so that binding
 * the store's billing intent connects straight to an in-process object that tests can then mark
 * items as owned on.
 */
package testsupport;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.content.FileProvider;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The device's part in the tests: storage volume, the user's Allow taps, photos on the card. */
public final class Device {

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Adds the external volume, new and empty for each test (Robolectric keeps one base folder for
     * the whole run, named after the test that first asked), and returns its media folder.
     */
    public static File volume() {
        // No media dirs means no volume has been added yet in this test, so later calls in the
        // same test return the same folder.
        if (app().getExternalMediaDirs().length == 0) {
            try {
                // The temp base is pointed at a new folder, so files left by earlier tests in the
                // run are not seen.
                ReflectionHelpers.setStaticField(ShadowEnvironment.class, "tmpExternalFilesDirBase",
                        Files.createTempDirectory("device"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ShadowEnvironment.addExternalDir("sdcard0");
            // FileProvider keeps the roots it resolved once per run: let it resolve this volume's
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        }
        // The first media dir belongs to the sdcard0 volume added above.
        return app().getExternalMediaDirs()[0];
    }

    /** The app's media folder on the volume (…/Android/media/com.melmerix/Quisque), made. */
    public static File mediaDir() {
        File dir = new File(volume(), "Quisque");
        dir.mkdirs();
        return dir;
    }

    public static void grantStorageAndCamera() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Writes a solid JPEG of the given colour and sets its modification time. */
    public static File writeJpeg(File file, int color, long lastModified) throws IOException {
        // mkdirs lets callers name files in folders that don't exist yet.
        file.getParentFile().mkdirs();
        // At 64 x 48 the image is landscape, which the rotation tests rely on.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The time is set after the write, which would otherwise stamp the file with the current
        // time.
        file.setLastModified(lastModified);
        return file;
    }

    public static File writeJpeg(File file) throws IOException {
        // Solid red with the current time as its modification time.
        return writeJpeg(file, Color.RED, System.currentTimeMillis());
    }

    /** Puts the Play store's billing service (the stand-in) on the device, where the billing library binds it. */
    public static InAppBillingService installStore() {
        // The billing library finds the store by this action and package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Without a matching ResolveInfo, the package manager would report no store service to
        // bind.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(bind, info);
        InAppBillingService store = new InAppBillingService(app());
        // A bindService call with this intent connects to the returned object in the same process,
        // with no IPC.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
        return store;
    }
}
