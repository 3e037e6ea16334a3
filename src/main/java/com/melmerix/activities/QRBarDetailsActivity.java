/*
 * Shows the format and data of a scanned code, received as intent extras under
 * PrefKeys.SCAN_RESULT_FORMAT and SCAN_RESULT_DATA, and offers a Copy action that puts the data on
 * the clipboard. Opening the screen also stores PrefKeys.SCAN_RESULT_SHOWN as true in shared
 * preferences.
 */
package com.melmerix.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melmerix.R;

import utils.PrefKeys;
import utils.SharedPrefs;

public class QRBarDetailsActivity extends AppCompatActivity {

    public TextView scanCodeTypeTV;
    public TextView scanResultTV;

    public final void setupViews() {

        // Written with apply, so the flag is stored asynchronously. It is set on every open,
        // before the views are filled.
        SharedPrefs.get(QRBarDetailsActivity.this).edit().putBoolean(PrefKeys.SCAN_RESULT_SHOWN, true).apply();

        // Setup toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbarQRD);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Scan Result");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        scanCodeTypeTV = (TextView) findViewById(R.id.scanCodeTypeTV);

        scanResultTV = (TextView) findViewById(R.id.scanResultTV);

        // If an extra is missing, the text null is shown after the label.
        scanCodeTypeTV.setText("Format found : " + getIntent().getStringExtra(PrefKeys.SCAN_RESULT_FORMAT));

        scanResultTV.setText("Data : " + getIntent().getStringExtra(PrefKeys.SCAN_RESULT_DATA));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_bar_details_screen);

        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the only one added, so every selection other than home is handled as Copy.
        MenuItem mCopy = menu.add(0, 0, 9, "Copy");
        mCopy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mCopy.setIcon(R.drawable.ic_copy);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            try {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw data extra, not the labelled text shown on screen; the clip label
                // is fixed.
                ClipData clip = ClipData.newPlainText("Quisquee", getIntent().getStringExtra(PrefKeys.SCAN_RESULT_DATA));
                clipboard.setPrimaryClip(clip);

                // The confirmation toast is skipped if the activity is already finishing.
                if (!isFinishing()) {
                    Toast.makeText(QRBarDetailsActivity.this, "Data copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(QRBarDetailsActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
