/*
 * Lets the user pick how often the wallpaper changes, from six fixed intervals. A radio-group
 * listener keeps the interval in milliseconds and a radio index in fields, and the Set button
 * writes both to shared preferences and closes the screen. onCreate wires the listener first and
 * then checks the saved button, so the fields match the stored choice before any tap.
 */
package com.melmerix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.melmerix.R;

import utils.SharedPrefs;

public class MuzeiSettingsActivity extends AppCompatActivity {
    /**
     * Stays 0 until a button is checked; Set then stores whatever value is here.
     */
    public long changeIntervalMillis = 0;
	public RadioGroup timingsRadioGroup;
    /**
     * Index 1 to 6 in the order the buttons are listed below; 0 means none has been checked yet.
     */
    public int selectedRadioIndex = 0;

    public final void setupListeners() {

        timingsRadioGroup = (RadioGroup) findViewById(R.id.timingsRadioGroup);
        timingsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each button sets a matching pair, for example oneHourRadioButton gives 3,600,000
                // ms, which is 60 × 60 × 1000, and index 3.
                if (checkedId == R.id.fiveMinutesRadioBtn) {
                    changeIntervalMillis = 300000;
                    selectedRadioIndex = 1;
                } else if (checkedId == R.id.thirtyMinutesRadioBtn) {
                    changeIntervalMillis = 1800000;
                    selectedRadioIndex = 2;
                } else if (checkedId == R.id.oneHourRadioButton) {
                    changeIntervalMillis = 3600000;
                    selectedRadioIndex = 3;
                } else if (checkedId == R.id.fourHoursRadioBtn) {
                    changeIntervalMillis = 14400000;
                    selectedRadioIndex = 4;
                } else if (checkedId == R.id.twelveHoursRadioBtn) {
                    changeIntervalMillis = 43200000;
                    selectedRadioIndex = 5;
                } else if (checkedId == R.id.twentyFourHoursRadioBtn) {
                    changeIntervalMillis = 86400000;
                    selectedRadioIndex = 6;
                }
            }
        });

        findViewById(R.id.setTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two values are written in separate edits, each committed before finish runs.
                SharedPrefs.get(MuzeiSettingsActivity.this).edit().putLong("wallpaper_change_time", changeIntervalMillis).commit();
                SharedPrefs.get(MuzeiSettingsActivity.this).edit().putInt("radio_button_selected", selectedRadioIndex).commit();
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muzei_settings);
        // The listener must be in place before the buttons are restored, because setChecked below
        // triggers it and fills both fields.
        setupListeners();

        // Defaults to 2, which restores thirty minutes when nothing has been saved. Any stored
        // value outside 1 to 6 leaves no button checked, so Set would store 0 ms and index 0.
        int previousSelectedRadioIndex = SharedPrefs.get(getApplicationContext()).getInt("radio_button_selected", 2);
        if (previousSelectedRadioIndex == 1) {
            ((AppCompatRadioButton)findViewById(R.id.fiveMinutesRadioBtn)).setChecked(true);
        }

        if (previousSelectedRadioIndex == 2) {
            ((AppCompatRadioButton)findViewById(R.id.thirtyMinutesRadioBtn)).setChecked(true);
        } else if (previousSelectedRadioIndex == 3) {
            ((AppCompatRadioButton)findViewById(R.id.oneHourRadioButton)).setChecked(true);
        } else if (previousSelectedRadioIndex == 4) {
            ((AppCompatRadioButton)findViewById(R.id.fourHoursRadioBtn)).setChecked(true);
        } else if (previousSelectedRadioIndex == 5) {
            ((AppCompatRadioButton)findViewById(R.id.twelveHoursRadioBtn)).setChecked(true);
        } else if (previousSelectedRadioIndex == 6) {
            ((AppCompatRadioButton)findViewById(R.id.twentyFourHoursRadioBtn)).setChecked(true);
        }

    }
}
