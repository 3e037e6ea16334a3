/*
 * Shows the license HTML page bundled in the app's assets inside a WebView, with an up arrow on
 * the action bar. Selecting any menu item closes the screen.
 */
package com.melmerix.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.melmerix.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LicenseWebViewActivity extends AppCompatActivity {
    public WebView webView;

    /**
     * Reads a text asset line by line and joins the lines with no separator, because readLine
     * drops line endings; an asset holding "a\nb" comes back as "ab". Opening or reading errors
     * are passed to the caller as IOException.
     */
    public static String readAssetFile(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

        // do reading, usually loop until end of file reading
        String mLine;
        StringBuilder builder = new StringBuilder();
        mLine = reader.readLine();
        while (mLine != null) {
            builder.append(mLine);
            mLine = reader.readLine();
        }
        reader.close();

        return builder.toString();
    }

    public final void setupWebView() {
        getSupportActionBar().setTitle("Licenses");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webView = (WebView) findViewById(R.id.licenseWebView);
        webView.getSettings().setJavaScriptEnabled(true);

        try {
            readAssetFile(this, "license.html");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The WebView loads the asset through the android_asset file URL, so the page's links to
        // other assets resolve against the same folder.
        webView.loadUrl("file:///android_asset/license.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_webview);
        setupWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen for every item, including the up arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
