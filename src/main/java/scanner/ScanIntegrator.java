/*
 * Collects formats, a prompt and options, then startScan builds the title and launches
 * QRBarCodeActivity for a result under REQUEST_CODE. The option setters write straight into the
 * held intent. Formats and prompt stay in fields until startScan turns them into the title.
 * parseResult is the static counterpart, called from the requesting activity's result callback.
 */
package scanner;

import android.app.Activity;
import android.content.Intent;

import com.melmerix.activities.QRBarCodeActivity;

import java.util.Collections;
import java.util.List;

import utils.PrefKeys;

/**
 * Starts the app's scanner screen for a result. The scanner picks its mode from its title: a
 * request for QR codes alone gets the title of its QR mode, any other request its bar code mode.
 */
public final class ScanIntegrator {

    /**
     * Tags the scanner launch, and parseResult ignores results with any other code.
     */
    public static final int REQUEST_CODE = 0x0000c0de;

    private final Activity activity;
    private List<String> desiredFormats = Collections.emptyList();
    private String prompt = "";
    private final Intent intent;

    public ScanIntegrator(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, QRBarCodeActivity.class);
    }

    public void setDesiredFormat(String format) {
        setDesiredFormats(Collections.singletonList(format));
    }

    public void setDesiredFormats(List<String> formats) {
        desiredFormats = formats;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setCameraId(int cameraId) {
        intent.putExtra("SCAN_CAMERA_ID", cameraId);
    }

    public void setFindMultiple(boolean findMultiple) {
        intent.putExtra(PrefKeys.FIND_MULTIPLE, findMultiple);
    }

    public void setImageEnabled(boolean imageEnabled) {
        intent.putExtra("SCAN_IMAGE_ENABLED", imageEnabled);
    }

    public void startScan() {
        // Exactly one format equal to QR_CODE gives the QR title. QR_CODE with others, or no
        // format at all, gets "Scan " plus the prompt, for example "Scan bar code" for the prompt
        // "bar code".
        boolean qrOnly = desiredFormats.size() == 1 && "QR_CODE".equals(desiredFormats.get(0));
        intent.putExtra(PrefKeys.EXTRA_SCANNER_TITLE, qrOnly ? "Scan QR Code" : "Scan " + prompt);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Reads a result handed back to the requesting activity; null for another request's result.
     */
    public static ScanResult parseResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        // A cancelled or empty result still yields a ScanResult with null contents and format. A
        // non-null return only means the request code matched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            return new ScanResult(data.getStringExtra(PrefKeys.SCAN_RESULT_DATA), data.getStringExtra(PrefKeys.SCAN_RESULT_FORMAT));
        }
        return new ScanResult(null, null);
    }
}
