/*
 * Shows a screen of app rows, each bound to a fixed package name. Tapping a row opens that app's
 * store listing. The store app is tried first; when no activity can handle its URI, the listing
 * opens as a web page instead. Selecting any menu item closes the screen.
 */
package com.melmerix.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melmerix.R;

public class MoreAppsActivity extends AppCompatActivity {

    /**
     * Setup click listeners for layout views
     */
    public final void setupClickListeners() {

        Toolbar toolbar = findViewById(R.id.toolbarMoreApps);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("More Apps");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Each row passes its own hard-coded package name to openAppPage; adding an app means a
        // new layout row and a new listener here.
        findViewById(R.id.rapidScannerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppPage("com.cam.scanner");
            }
        });

        findViewById(R.id.playInfoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppPage("com.device.servicesinfo");
            }
        });

        findViewById(R.id.ringTingLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppPage("com.ringting.cutter");
            }
        });

        findViewById(R.id.tapeVoiceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppPage("com.tapevoice");
            }
        });

        findViewById(R.id.ragduLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppPage("com.ragdo");
            }
        });

        findViewById(R.id.jHanumanCLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppPage("com.jaihanumanchalisa");
            }
        });
    }

    /**
     * Open the application via playstore and fallback to google play website
     * if playstore is not available on the device.
     *
     * @param packageName Package name of the app to open.
     */
    public void openAppPage(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_apps_screen);
        setupClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen for every item, including the up arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
