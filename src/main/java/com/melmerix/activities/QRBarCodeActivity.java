/*
 * Runs a camera barcode scanner screen. setupScanner, called once from onCreate, wires up the
 * toolbar, the flash button and the set of formats to decode; the format set is chosen by the
 * title passed in the launching intent. The camera starts in onResume and stops in onPause. The
 * first decoded result stops the camera again, may play a beep, and hands the text and format name
 * to QRBarDetailsActivity. The beep MediaPlayer is shared across lifecycle methods: onStop
 * releases it and sets it to null, and onResume or handleResult recreate it when null.
 */
package com.melmerix.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melmerix.R;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import utils.PrefKeys;
import utils.SharedPrefs;

public class QRBarCodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Null after onStop or when creation failed; every use checks for null before starting it.
     */
    private MediaPlayer beepPlayer;
    private ZXingScannerView scannerView;
    private FloatingActionButton flashButton;
    /**
     * Tracks the torch state only through the button's clicks and decides which icon the button
     * shows; it starts false.
     */
    private boolean flashEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_bar_layout);
        setupScanner();
    }

    private void setupScanner() {
        //Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbarQR);
        setSupportActionBar(toolbar);

        // Creation failures are swallowed so a missing sound does not stop the scanner from
        // opening; the player just stays null.
        try {
            beepPlayer = MediaPlayer.create(this, R.raw.scanner_beep);
        } catch (Exception ignore) {
        }
        scannerView = findViewById(R.id.scannerView);
        scannerView.setAutoFocus(true);
        flashButton = findViewById(R.id.toogleFlashFAB);

        // Devices without a flash never see the toggle, so toggleFlash is only reachable where the
        // feature exists.
        if (!hasCameraFlash()) {
            flashButton.setVisibility(View.GONE);
        }

        // KEEP_SCREEN_ON defaults to false, so the screen may dim during scanning unless the user
        // turned this on.
        if (SharedPrefs.get(this).getBoolean(PrefKeys.KEEP_SCREEN_ON, false)) {
            scannerView.setKeepScreenOn(true);
        }

        String scannerTitle = getIntent().getStringExtra(PrefKeys.EXTRA_SCANNER_TITLE);
        getSupportActionBar().setTitle(scannerTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The exact title string selects the decoder: "Scan QR Code" limits decoding to QR only,
        // and any other title enables the sixteen formats below, which do not include QR.
        if (scannerTitle.equals("Scan QR Code")) {
            List<BarcodeFormat> qrCode = new ArrayList<>();
            qrCode.add(BarcodeFormat.QR_CODE);
            scannerView.setFormats(qrCode);
        } else {
            List<BarcodeFormat> barScan = new ArrayList<>();
            barScan.add(BarcodeFormat.AZTEC);
            barScan.add(BarcodeFormat.CODABAR);
            barScan.add(BarcodeFormat.CODE_39);
            barScan.add(BarcodeFormat.CODE_93);
            barScan.add(BarcodeFormat.CODE_128);
            barScan.add(BarcodeFormat.DATA_MATRIX);
            barScan.add(BarcodeFormat.EAN_8);
            barScan.add(BarcodeFormat.EAN_13);
            barScan.add(BarcodeFormat.ITF);
            barScan.add(BarcodeFormat.MAXICODE);
            barScan.add(BarcodeFormat.PDF_417);
            barScan.add(BarcodeFormat.RSS_14);
            barScan.add(BarcodeFormat.RSS_EXPANDED);
            barScan.add(BarcodeFormat.UPC_A);
            barScan.add(BarcodeFormat.UPC_E);
            barScan.add(BarcodeFormat.UPC_EAN_EXTENSION);
            scannerView.setFormats(barScan);
        }

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the opposite of the current state: after a tap enables the flash,
                // the button shows the flash-off icon.
                if (flashEnabled) {
                    flashButton.setImageResource(R.drawable.ic_flash_on);
                    flashEnabled = false;
                } else {
                    flashButton.setImageResource(R.drawable.ic_flash_off);
                    flashEnabled = true;
                }
                scannerView.toggleFlash();

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The handler is reattached before the camera starts, so results after a pause reach
        // handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        // onStop released the player, so returning from the background needs a fresh one.
        if (beepPlayer == null) {
            try {
                beepPlayer = MediaPlayer.create(this, R.raw.scanner_beep);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {

        // Stopping first means no second result arrives while the details screen is launched;
        // scanning resumes only when onResume restarts the camera.
        scannerView.stopCamera();

        //Play the beep sound if enabled
        if (SharedPrefs.get(this).getBoolean(PrefKeys.ENABLE_SOUND, true)) {
            try {
                if (beepPlayer != null) {
                    beepPlayer.start();
                } else {
                    beepPlayer = MediaPlayer.create(this, R.raw.scanner_beep);
                    beepPlayer.start();
                }
            } catch (Exception ignore) {
            }
        }

        String barCodeData = rawResult.getText().toString();
        if (barCodeData == null) {
            barCodeData = "";
        }
        String barCodeFormat = rawResult.getBarcodeFormat().toString();
        if (barCodeFormat == null) {
            barCodeFormat = "";
        }
        // The text and format name travel as string extras under the SCAN_RESULT_DATA and
        // SCAN_RESULT_FORMAT keys.
        startActivity(new Intent(this, QRBarDetailsActivity.class).putExtra(PrefKeys.SCAN_RESULT_DATA, barCodeData).putExtra(PrefKeys.SCAN_RESULT_FORMAT, barCodeFormat));
    }

    private boolean hasCameraFlash() {
        PackageManager pm = getApplicationContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, including the Up arrow enabled in setupScanner, acts as a back press.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // reset and release free the player; setting the field to null marks it for recreation
            // in onResume or handleResult.
            if (beepPlayer != null) {
                if (beepPlayer.isPlaying()) {
                    beepPlayer.stop();
                }
                beepPlayer.reset();
                beepPlayer.release();
                beepPlayer = null;
            }

        } catch (Exception ignore) {
        }

    }
}
