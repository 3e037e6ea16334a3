/* Stand-in for the Google ads consent library: keeps the consent status in the app's preferences; with no server to ask, the request location counts as unknown (so EEA-or-unknown) and an update fails only while the device has no network. */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {

    private static final String CONSENT_STATUS_KEY = "consent_status";

    private static ConsentInformation instance;

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Answers on the main thread with the stored status, or fails while there is no network. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        // The real library asks a server for the status and the publisher's location; this stub
        // ignores publisherIds and fails only when the device is offline.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                listener.onConsentInfoUpdated(getConsentStatus());
            } else {
                listener.onFailedToUpdateConsentInfo("No network connection.");
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // The real library answers from the server's reply; this stub always gives true.
        return true;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences().edit().putString(CONSENT_STATUS_KEY, consentStatus.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences().getString(CONSENT_STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }
}
