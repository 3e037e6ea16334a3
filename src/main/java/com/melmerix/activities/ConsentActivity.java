/*
 * Entry screen that settles ad consent before handing off to MainActivity. onCreate picks a path
 * from two stored flags. Pro users, and users whose consent was already completed, go straight on:
 * at once on API 31 and above, after a 500 ms delay on lower versions. Everyone else triggers an
 * asynchronous consent info request. Its callback records a status and launches MainActivity, or,
 * for UNKNOWN inside the EEA or an unknown location, loads the consent form, whose listener ends
 * the same way. Every write of consentCompleted is paired with a personalized or non-personalized
 * status, so failures and UNKNOWN results leave it unset and the request runs again on the next
 * launch.
 */
package com.melmerix.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.melmerix.R;

import java.net.MalformedURLException;
import java.net.URL;

import utils.PrefKeys;
import utils.SharedPrefs;

public class ConsentActivity extends AppCompatActivity {

    /**
     * Assigned in loadConsentForm before load() is called; while it is still null,
     * showLoadedConsentForm reports that there is no form to show.
     */
    public ConsentForm consentForm;

    /**
     * Both this field and handlerRunnable stay null unless scheduleMainActivity ran, which the
     * null checks in onStop and onRestart rely on.
     */
    public Handler handler;
    public Runnable handlerRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consent_screen);

        // The pro check comes first, so pro users never reach the consent request, whatever
        // consentCompleted holds.
        if(!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION, false)){
            // A stored consentCompleted flag means a definite status was recorded on an earlier
            // launch, so the request is skipped.
            if(!SharedPrefs.get(this).getBoolean(PrefKeys.consentCompleted,false)){
                requestConsentInfo();
            } else {
                // API 31 (S) and above start MainActivity immediately; lower versions go through
                // the 500 ms delayed launch.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    startMainActivity();
                } else {
                    scheduleMainActivity();
                }
            }
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                startMainActivity();
            } else {
                scheduleMainActivity();
            }
        }
    }

    public final void requestConsentInfo(){
        // The update reports back through the listener later; onCreate does nothing after this
        // call, so the screen stays up until a callback launches MainActivity or shows the form.
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{"pub-0000000000000000"},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus status) {
                        // Each known status sets consentCompleted before applying that same status
                        // and leaving, so the next launch skips the request.
                        switch (status) {
                            case PERSONALIZED:
                                SharedPrefs.get(ConsentActivity.this).edit()
                                        .putBoolean(PrefKeys.consentCompleted, true)
                                        .apply();
                                applyPersonalizedConsent(ConsentActivity.this);
                                launchMainActivity(ConsentActivity.this);
                                break;
                            case NON_PERSONALIZED:
                                SharedPrefs.get(ConsentActivity.this).edit()
                                        .putBoolean(PrefKeys.consentCompleted, true)
                                        .apply();
                                applyNonPersonalizedConsent(ConsentActivity.this);
                                launchMainActivity(ConsentActivity.this);
                                break;
                            case UNKNOWN:
                                // Outside the EEA, an UNKNOWN status is stored as personalized
                                // and marked completed, and no form is shown.
                                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                                    // Inside the EEA or with an unknown location, nothing is
                                    // recorded here; the form listener decides the status and
                                    // whether the flag is set.
                                    showConsentForm(ConsentActivity.this);
                                } else {
                                    SharedPrefs.get(ConsentActivity.this).edit()
                                            .putBoolean(PrefKeys.consentCompleted, true)
                                            .apply();
                                    applyPersonalizedConsent(ConsentActivity.this);
                                    launchMainActivity(ConsentActivity.this);
                                }
                                break;
                            // Any other status is reset to UNKNOWN and the user still proceeds,
                            // without the completed flag.
                            default:
                                applyUnknownConsent(ConsentActivity.this);
                                launchMainActivity(ConsentActivity.this);
                                break;
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // A failed request does not block the user: status becomes UNKNOWN,
                        // MainActivity opens, and the request repeats on the next launch.
                        applyUnknownConsent(ConsentActivity.this);
                        launchMainActivity(ConsentActivity.this);
                    }
                });
    }

    /**
     * Every path out of this screen, delayed or direct, ends here.
     */
    public final void startMainActivity(){
        // MobileAds.initialize runs before MainActivity starts, on every path that leaves this screen.
        MobileAds.initialize(this);
        startActivity(new Intent(ConsentActivity.this,MainActivity.class));
        // finish() closes this screen so it is not left beneath MainActivity.
        finish();
    }

    public final void scheduleMainActivity(){
        // The Handler and Runnable are kept in fields so onStop can cancel the pending launch and
        // onRestart can schedule it again.
        handler = new Handler();
        handlerRunnable = () -> startMainActivity();
        // If onStop cancels this post, onRestart reposts it with a full 500 ms delay rather than
        // the time that was left.
        handler.postDelayed(handlerRunnable, 500);
    }

    public final void loadConsentForm(){
        URL privacyPolicyUrl = null;
        // A malformed URL is only printed, and the builder then receives null.
        try {
            privacyPolicyUrl = new URL("http://privacy.example/policy/privacy_policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        consentForm = new ConsentForm.Builder(this, privacyPolicyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // When the user prefers ad-free, no status or flag is written, but
                        // MainActivity still opens below.
                        if(!userPrefersAdFree){
                            // Only PERSONALIZED and NON_PERSONALIZED set consentCompleted; a form
                            // result of UNKNOWN resets the status and leaves the flag unset, so
                            // the form can appear again on a later launch.
                            switch (consentStatus){
                                case PERSONALIZED :
                                    SharedPrefs.get(ConsentActivity.this).edit()
                                            .putBoolean(PrefKeys.consentCompleted, true)
                                            .apply();
                                    applyPersonalizedConsent(ConsentActivity.this);
                                    break;
                                case NON_PERSONALIZED:
                                    SharedPrefs.get(ConsentActivity.this).edit()
                                            .putBoolean(PrefKeys.consentCompleted, true)
                                            .apply();
                                    applyNonPersonalizedConsent(ConsentActivity.this);
                                    break;
                                case UNKNOWN:
                                    applyUnknownConsent(ConsentActivity.this);
                                    break;
                            }
                        }
                        // MainActivity is launched after every close, whatever was chosen.
                        launchMainActivity(ConsentActivity.this);
                    }

                    @Override
                    public void onConsentFormError(String error) {
                        // A form error is handled like a failed request: status UNKNOWN, no
                        // completed flag, and the user continues.
                        applyUnknownConsent(ConsentActivity.this);
                        launchMainActivity(ConsentActivity.this);
                    }

                    @Override
                    public void onConsentFormLoaded() {
                        // It falls back to UNKNOWN and launches MainActivity only when no form
                        // was ever built; otherwise showLoadedConsentForm shows the loaded form.
                        if(!showLoadedConsentForm(ConsentActivity.this)){
                            applyUnknownConsent(ConsentActivity.this);
                            launchMainActivity(ConsentActivity.this);
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {}
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // load() reports back through onConsentFormLoaded or onConsentFormError; consentForm is
        // already assigned by then, which showLoadedConsentForm depends on.
        consentForm.load();
    }

    /**
     * Each of these three setters writes only the shared ConsentInformation status; callers decide
     * separately whether to set consentCompleted.
     */
    public final void setNonPersonalizedStatus(){
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    public final void setPersonalizedStatus(){
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    public final void resetConsentStatus(){
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    public final boolean showLoadedConsentForm(){
        if(consentForm == null){
            return false;
        }
        // Returns true whenever a form exists, even when the activity is finishing and show() is
        // skipped.
        if(!isFinishing()) {
            consentForm.show();
        }
        return true;
    }

    /**
     * Each static helper forwards to the matching instance method on the given activity, and the
     * anonymous listeners call them with ConsentActivity.this.
     */
    public static void showConsentForm(ConsentActivity activity) {
        activity.loadConsentForm();
    }

    public static void applyNonPersonalizedConsent(ConsentActivity activity) {
        activity.setNonPersonalizedStatus();
    }

    public static void applyPersonalizedConsent(ConsentActivity activity) {
        activity.setPersonalizedStatus();
    }

    public static void applyUnknownConsent(ConsentActivity activity) {
        activity.resetConsentStatus();
    }

    public static boolean showLoadedConsentForm(ConsentActivity activity) {
        return activity.showLoadedConsentForm();
    }

    public static void launchMainActivity(ConsentActivity activity) {
        activity.startMainActivity();
    }

    @Override
    public void onStop() {
        // Calling super first keeps the lifecycle order; the cancel only acts on a launch posted
        // by scheduleMainActivity.
        super.onStop();
        // Cancelling here stops a launch still pending from scheduleMainActivity once the screen
        // leaves view; onRestart schedules it again when the screen comes back.
        if(handler != null && handlerRunnable != null){
            handler.removeCallbacks(handlerRunnable);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reposts only when scheduleMainActivity ran earlier; paths that started MainActivity
        // directly leave both fields null.
        if(handler != null && handlerRunnable != null){
            handler.postDelayed(handlerRunnable, 500);
        }
    }
}
