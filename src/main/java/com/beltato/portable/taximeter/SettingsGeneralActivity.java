/*
 * Edits general meter settings stored in the app's default SharedPreferences. These are the
 * currency and cent labels, a distance unit chosen by spinner, speed calibration, tax description
 * and wait delay. onCreate fills each field from its key, falling back to resource or
 * CommonMethods defaults. The save button writes the values back and then returns to
 * TaxiMeterActivity. Numbers are parsed only on save, so a bad entry shows a format error and
 * keeps the user on this screen.
 */
package com.beltato.portable.taximeter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

//=========================================================================================================
public class SettingsGeneralActivity extends AppCompatActivity {
//=========================================================================================================
    private SharedPreferences preferences;

    /**
     * The spinner's position index is the value stored, not the item text.
     */
    private Spinner distanceMSpinner;
    private EditText speedCalibration, currencyMText, centText, taxDescText, delayTimeText;

    //----------------------------------------------------------------------------------------------
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    //----------------------------------------------------------------------------------------------
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_general);

        // toolbar functions
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back_icon);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.title_activity_settings_general));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        distanceMSpinner = findViewById(R.id.settingsDistance);
        speedCalibration = findViewById(R.id.settingsSpeed);

        currencyMText = findViewById(R.id.settingsCurrency);
        centText = findViewById(R.id.settingsCent);
        taxDescText = findViewById(R.id.settingsTaxDescription);
        delayTimeText = findViewById(R.id.settingsDelayField);

        // Items come from distance_list_values, and the saved position indexes this array, so
        // reordering the array changes what stored indices mean.
        ArrayAdapter<CharSequence> adapter_distanceM = ArrayAdapter.createFromResource(this,
                R.array.distance_list_values, android.R.layout.simple_spinner_item);
        adapter_distanceM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distanceMSpinner.setAdapter(adapter_distanceM);

        currencyMText.setText(String.format(Locale.getDefault(), "%s", preferences.getString("currency", getString(R.string.default_currency))));
        // The cent label defaults to an empty string when it has never been saved.
        centText.setText(String.format(Locale.getDefault(), "%s", preferences.getString("cent", "")));

        // Default 0 selects the first listed unit on first run.
        distanceMSpinner.setSelection(preferences.getInt("distance_list_new", 0));

        // Locale.ENGLISH forces a '.' decimal separator, so the field shows 1.05 rather than
        // "1,05" in a comma locale, because Float.parseFloat on save accepts only '.'.
        speedCalibration.setText(String.format(Locale.ENGLISH, "%.2f", preferences.getFloat("speed_calibration", CommonMethods.default_speed_calibration)));

        taxDescText.setText(String.format(Locale.getDefault(), "%s", preferences.getString("tax_desc", getString(R.string.tax))));

        // The delay is an int shown as plain ASCII digits, so Integer.parseInt can read it back
        // unchanged.
        delayTimeText.setText(String.format(Locale.ENGLISH, "%d", preferences.getInt("wait_delay_new", CommonMethods.default_wait_delay)));

        Button saveGeneralButton = findViewById(R.id.fab);
        saveGeneralButton.setOnClickListener(new SaveGeneralClickListener());
    }

    //=============================================================================================
    class SaveGeneralClickListener implements View.OnClickListener {
    //=============================================================================================
        @Override
        public void onClick(View v) {
            try {
                // Each key is committed by its own apply(), so a parse failure at a later line
                // leaves earlier keys already saved. For example, speed text "abc" stores
                // currency, cent and distance, then throws before tax_desc and the wait delay.
                preferences.edit().putString("currency", currencyMText.getText().toString()).apply();
                preferences.edit().putString("cent", centText.getText().toString()).apply();
                preferences.edit().putInt("distance_list_new", distanceMSpinner.getSelectedItemPosition()).apply();
                preferences.edit().putFloat("speed_calibration", Float.parseFloat(speedCalibration.getText().toString())).apply();
                preferences.edit().putString("tax_desc", taxDescText.getText().toString()).apply();
                // An empty or decimal delay such as "2.5" fails Integer.parseInt and lands in the
                // catch.
                preferences.edit().putInt("wait_delay_new", Integer.parseInt(delayTimeText.getText().toString())).apply();

                Intent intent = new Intent(getApplicationContext(), TaxiMeterActivity.class);
                // CLEAR_TOP finishes any activities above an existing TaxiMeterActivity in the
                // task, so the meter comes to the front instead of another copy stacking on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            } catch (Exception e) {
                // On failure the screen stays open with the user's text, so the entry can be
                // corrected and saved again.
                Snackbar.make(v, R.string.format_error, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                return;
            }
            Snackbar.make(v, R.string.settings_saved, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    //----------------------------------------------------------------------------------------------
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
