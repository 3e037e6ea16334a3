/*
 * Starts the app the way the device would and drives it forward through one test method. It first
 * sets up the device, then resolves and launches the launcher activity. After that it runs up to
 * five rounds: idle the main looper, then follow the newest started activity, or tap the first
 * button of a showing dialog. It stops when neither is there. The screen reached is printed by
 * walking its view tree, then drawn into a bitmap and saved as a PNG.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.Device;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app as Android does, under Robolectric. The device's
 * part is played as a phone has it: a storage volume, the permissions the user allows, the store.
 * It launches the manifest's launcher activity, follows the activities it starts, prints the
 * visible texts of the screen it reaches and writes a screenshot (start.screenshot, a PNG path).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.mediaDir();
        Device.grantStorageAndCamera();
        Device.installStore();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Device.app().getPackageName());
        // get(0) throws if the manifest has no launcher activity for the package.
        ResolveInfo info = Device.app().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = launch(launch);
        // The five-round cap stops the loop from running forever when activities or dialogs keep
        // following each other.
        for (int step = 0; step < 5; step++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog stays set after it is dismissed, hence the isShowing check.
                if (dialog == null || !dialog.isShowing()) {
                    break;
                }
                // A dialog waits for the user: show it, then tap its first button as the user does.
                System.out.println("== dialog on " + activity.getClass().getSimpleName());
                printTexts(dialog.getWindow().getDecorView());
                Button button = firstButton(dialog.getWindow().getDecorView());
                if (button == null) {
                    break;
                }
                button.performClick();
                // The looper is idled again on the next round, so whatever the tap started or
                // showed is then picked up.
                continue;
            }
            // From here on, only intents started by the new activity are followed.
            activity = launch(next);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== screen " + activity.getClass().getName());
        printTexts(screen);
        // The output path comes from the start.screenshot system property and defaults to
        // target/start.png.
        File png = new File(System.getProperty("start.screenshot", "target/start.png"));
        // The path is made absolute first, because a bare file name has no parent.
        png.getAbsoluteFile().getParentFile().mkdirs();
        // The size comes from the decor view's layout after setup. A width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly. An intent with only an action has no
        // component, and this line fails on it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== start " + type.getName());
        // setup() runs create, start, resume and makes the activity visible, so its views are laid
        // out before texts are read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Button firstButton(View view) {
        // The search is depth-first in child order. Unlike printTexts, it still looks inside
        // hidden groups; only the Button itself must be visible.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = firstButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
