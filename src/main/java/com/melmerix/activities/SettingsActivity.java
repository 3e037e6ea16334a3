/*
 * Shows the app's settings screen, loads each saved preference into its radio group or checkbox,
 * and writes every change straight back through SharedPrefs. The three radio groups report to the
 * activity's own onCheckedChanged, while each checkbox has its own listener. Preferences written
 * here are read elsewhere: SlideShowActivity reads "slideshow_timings" as its page delay and
 * PrefKeys.SLIDE_SHOW to decide whether scanned files are shown. A tap on the consent row builds
 * and loads an ads consent form, shows it once loaded, and stores the chosen consent status when
 * it closes. onCreate must inflate the layout before initViews runs.
 */
package com.melmerix.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.melmerix.R;
import com.melmerix.application.QuisqueApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import utils.PrefKeys;
import utils.SharedPrefs;

public class SettingsActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{

    //Views
    public RadioGroup imageRadioGroup;
    public RadioGroup slideShowRadioGroup;
    public RadioGroup viewTypeRadioGroup;
    public CheckBox slideShowCheckBox;
    public CheckBox keepScreenOnCheckBox;
    public CheckBox enableSoundCheckBox;
    public CheckBox muzeiCheckBox;
    /**
     * Holds the most recently built form so the loaded callback can show it; each tap on the
     * consent row replaces it.
     */
    public ConsentForm consentForm;
    public TextView dataLocationTextView;

    /**
     * Returns "<first external media dir>/Quisque", or null below Lollipop or when the system
     * reports no media dirs. Only the first entry is used.
     */
    public final File getQuisqueMediaDir() {
        File[] mediaDirs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getExternalMediaDirs() : null;
        return mediaDirs != null && mediaDirs.length > 0 ? new File(mediaDirs[0].getAbsolutePath() + "/Quisque") : null;
    }

    /**
     * On Android 11 (R) and above the path comes from the media dir, and below that from
     * QuisqueApplication.quisqueFolderPath. Both get a trailing "/", for example ".../Quisque/".
     */
    public final String getDataLocationPath() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? getQuisqueMediaDir().getAbsolutePath() + "/"
                : QuisqueApplication.quisqueFolderPath + "/";
    }

    /**
     * Every findViewById here depends on the layout inflated in onCreate, so this must run after
     * setContentView. The up button enabled here is handled by onOptionsItemSelected.
     */
    public final void initViews(){
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imageRadioGroup = findViewById(R.id.imageRadioGroup);
        slideShowRadioGroup = findViewById(R.id.slideShowRadioGroup);
        viewTypeRadioGroup = findViewById(R.id.viewTypeRadioGroup);
        slideShowCheckBox = findViewById(R.id.slideShowCheckBox);
        keepScreenOnCheckBox = findViewById(R.id.keepScreenOnCB);
        enableSoundCheckBox = findViewById(R.id.enableSoundCB);
        muzeiCheckBox = findViewById(R.id.muzeiCheckBox);

        // Listeners are attached before the saved button is checked below, so restoring the saved
        // choice calls onCheckedChanged, which writes the same value back.
        imageRadioGroup.setOnCheckedChangeListener(this);
        slideShowRadioGroup.setOnCheckedChangeListener(this);
        viewTypeRadioGroup.setOnCheckedChangeListener(this);

        dataLocationTextView = findViewById(R.id.dataLocationTV);

        //update image quality
        int imageQuality = SharedPrefs.get(SettingsActivity.this).getInt("image_output", 80);
        // Only 50, 80 and 100 map to a button. Any other stored number leaves the group with
        // nothing checked. With no stored value, the default 80 checks the high button.
        if (imageQuality == 50){
            ((RadioButton) findViewById(R.id.lowRadioBtn)).setChecked(true);
        }else if (imageQuality == 80){
            ((RadioButton) findViewById(R.id.highRadioBtn)).setChecked(true);
        }else if (imageQuality == 100){
            ((RadioButton) findViewById(R.id.bestRadioBtn)).setChecked(true);
        }

        //update slide show timings
        int slideDelay = SharedPrefs.get(SettingsActivity.this).getInt("slideshow_timings", 6000);
        // Values are milliseconds. Only 4000, 6000 and 8000 match a button, and the default 6000
        // checks the six-second one.
        if (slideDelay == 4000){
            ((RadioButton) findViewById(R.id.fourSecondsRadioBtn)).setChecked(true);
        }else if (slideDelay == 6000){
            ((RadioButton) findViewById(R.id.sixSecondsRadioBtn)).setChecked(true);
        }else if (slideDelay == 8000){
            ((RadioButton) findViewById(R.id.eightSecondsRadioBtn)).setChecked(true);
        }

        //update view type
        String viewType = SharedPrefs.get(SettingsActivity.this).getString( "view_type", "Edited");
        // Any stored value other than "Edited", not only "Recents", checks the recent button.
        if (viewType.equals("Edited")){
            ((RadioButton) findViewById(R.id.editPhotosRadioBtn)).setChecked(true);
        }else{
            ((RadioButton) findViewById(R.id.recentPhotosRadioBtn)).setChecked(true);
        }

        //update run slide show
        slideShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.get(SettingsActivity.this).edit().putBoolean(PrefKeys.SLIDE_SHOW, isChecked).apply();
            }
        });
        // As with the radio groups, restoring the state after the listener is attached re-saves
        // the same value. The defaults differ per box: sound starts enabled and the other three
        // start disabled.
        slideShowCheckBox.setChecked(SharedPrefs.get(SettingsActivity.this).getBoolean(PrefKeys.SLIDE_SHOW, false));

        //update keep screen on
        keepScreenOnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.get(SettingsActivity.this).edit().putBoolean(PrefKeys.KEEP_SCREEN_ON, isChecked).apply();
            }
        });
        keepScreenOnCheckBox.setChecked(SharedPrefs.get(SettingsActivity.this).getBoolean(PrefKeys.KEEP_SCREEN_ON, false));

        //update enable sound
        enableSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.get(SettingsActivity.this).edit().putBoolean(PrefKeys.ENABLE_SOUND, isChecked).apply();
            }
        });
        enableSoundCheckBox.setChecked(SharedPrefs.get(SettingsActivity.this).getBoolean( PrefKeys.ENABLE_SOUND, true));

        //update Muzei
        muzeiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               SharedPrefs.get(SettingsActivity.this).edit().putBoolean( PrefKeys.MUZEI, isChecked).apply();
            }
        });
        muzeiCheckBox.setChecked(SharedPrefs.get(SettingsActivity.this).getBoolean( PrefKeys.MUZEI, false));

        //show ads consent form
        findViewById(R.id.adsConsentTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and loads a brand new form, replacing the previous one.
                buildConsentForm();
            }
        });

        // The consent row stays visible only inside the EEA (or an unknown location) and while ads have not been removed.
        // In every other case it is GONE.
        if (!ConsentInformation.getInstance(SettingsActivity.this).isRequestLocationInEeaOrUnknown()){
            findViewById(R.id.consentLayout).setVisibility(View.GONE);
        }else{
            // A stored PRO_VERSION flag of true hides the row even inside the EEA.
            boolean adsRemoved = SharedPrefs.get(SettingsActivity.this).getBoolean(PrefKeys.PRO_VERSION, false);
            if (adsRemoved){
                findViewById(R.id.consentLayout).setVisibility(View.GONE);
            }
        }

        // Shows the folder as text with its trailing slash, for example ".../Quisque/".
        dataLocationTextView.setText(getDataLocationPath());
    }

    /**
     * Builds a form that offers personalised and non-personalised choices and starts loading it.
     * The rest happens in callbacks: onConsentFormLoaded shows the form, and onConsentFormClosed
     * stores the choice.
     */
    private void buildConsentForm(){
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://privacy-policy.example/privacy_policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(SettingsActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // A status is stored only when userPrefersAdFree is false. A status outside the three
                        // cases leaves the stored consent unchanged.
                        if (!userPrefersAdFree) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    setConsentPersonalized();
                                    break;
                                case NON_PERSONALIZED:
                                    setConsentNonPersonalized();
                                    break;
                                case UNKNOWN:
                                    setConsentUnknown();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Toast.makeText(SettingsActivity.this, "Something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConsentFormLoaded() {
                        // A toast appears only when no form exists and the activity is not
                        // finishing.
                        boolean shown = showLoadedConsentForm();
                        if(!shown && !isFinishing()){
                            Toast.makeText(SettingsActivity.this, "Something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Nothing needs to happen when the form opens.
                    @Override
                    public void onConsentFormOpened() {

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous, so the form is shown from onConsentFormLoaded and not here.
        consentForm.load();
    }

    /**
     * This setter and the two below write to the ConsentInformation singleton for this context, so
     * the status persists beyond this screen.
     */
    private void setConsentUnknown(){
        ConsentInformation.getInstance(SettingsActivity.this).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    /**
     * Returns true whenever a form exists. While finishing, show() is skipped but the form still
     * counts as shown, so no toast is shown.
     */
    private boolean showLoadedConsentForm(){
        boolean shown = false;
        if (consentForm != null){
            if (!isFinishing()){
                consentForm.show();
            }
            shown = true;
        }

        return shown;
    }

    private void setConsentNonPersonalized(){
        ConsentInformation.getInstance(SettingsActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    private void setConsentPersonalized(){
        ConsentInformation.getInstance(SettingsActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.imageRadioGroup){
            if (checkedId == R.id.lowRadioBtn){
                SharedPrefs.get(SettingsActivity.this).edit().putInt("image_output", 50).apply();
            }else if(checkedId == R.id.highRadioBtn){
                SharedPrefs.get(SettingsActivity.this).edit().putInt("image_output", 80).apply();
            }else if(checkedId == R.id.bestRadioBtn){
                SharedPrefs.get(SettingsActivity.this).edit().putInt("image_output", 100).apply();
            }
        }else if (group.getId() == R.id.slideShowRadioGroup){
            if (checkedId == R.id.fourSecondsRadioBtn){
                SharedPrefs.get(SettingsActivity.this).edit().putInt("slideshow_timings", 4000).apply();
            }else if(checkedId == R.id.sixSecondsRadioBtn){
                SharedPrefs.get(SettingsActivity.this).edit().putInt("slideshow_timings", 6000).apply();
            }else if(checkedId == R.id.eightSecondsRadioBtn){
                SharedPrefs.get(SettingsActivity.this).edit().putInt("slideshow_timings", 8000).apply();
            }
        }else if (group.getId() == R.id.viewTypeRadioGroup){
            if (checkedId == R.id.editPhotosRadioBtn){
                // These strings must match the "Edited" comparison in initViews, or the saved
                // choice will not be restored.
                SharedPrefs.get(SettingsActivity.this).edit().putString("view_type", "Edited").apply();
            }else if(checkedId == R.id.recentPhotosRadioBtn){
                SharedPrefs.get(SettingsActivity.this).edit().putString("view_type", "Recents").apply();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must exist before initViews looks up its views.
        setContentView(R.layout.settings_screen);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only the up button, leads to back navigation.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
