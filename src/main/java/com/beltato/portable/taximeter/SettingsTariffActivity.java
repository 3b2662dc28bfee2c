/*
 * Shows and edits the taxi fare tariff: eight numeric rates and six on/off switches, all kept in
 * the default SharedPreferences. onCreate binds the views, fills each field from its preference
 * key (falling back to CommonMethods defaults), and sets each switch and its field's visibility
 * from the stored flags. The switch listeners are attached only afterwards. When the launching
 * intent's "MODE" extra is 0, every field and switch is disabled, the cards of unchecked
 * components are hidden and the save button is removed, so the screen is view-only. Otherwise the
 * save button parses every field, writes the values and switch states back under the same keys,
 * and returns to TaxiMeterActivity.
 */
package com.beltato.portable.taximeter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class SettingsTariffActivity extends AppCompatActivity {
    /**
     * Default shared preferences of the app; onCreate reads and SaveTariffClickListener writes the
     * same keys, so a key renamed in one place must be renamed in the other.
     */
    private SharedPreferences preferences;
    private EditText initialRateText;
    private EditText mileRateText;
    private EditText waitingRateText;
    /**
     * Editable distance range; textViewRange is a label that mirrors it with one decimal through
     * the text watcher set in onCreate.
     */
    private EditText mileRateRangeText;
    private TextView textViewRange;
    private EditText mileRateText0;
    private EditText minFareText;
    private EditText maxFareText;
    private EditText taxText;
    private Switch initialSwitch;
    private Switch distanceSwitch;
    private Switch waitingSwitch;
    private Switch minimumSwitch;
    private Switch maximumSwitch;
    private Switch taxSwitch;
    private TableLayout distanceTable;
    private CardView initialCard;
    private CardView distanceCard;
    private CardView waitingCard;
    private CardView minimumCard;
    private CardView maximumCard;
    private CardView taxCard;
    /**
     * Extras of the launching intent; only the "MODE" int is read, and a missing "MODE" key yields
     * 0, which selects view-only mode.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_tariff);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.title_activity_settings_tariff));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        extras = getIntent().getExtras();
        //====================== Initialize SharedPreferences ========================
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        initialRateText = findViewById(R.id.settingsInitialField);
        distanceTable = findViewById(R.id.layoutDistance);
        mileRateText = findViewById(R.id.settingsMileField);
        waitingRateText = findViewById(R.id.settingsWaitingField);
        mileRateRangeText = findViewById(R.id.settingsDistanceRange2);
        textViewRange = findViewById(R.id.settingsDistanceRange4);
        mileRateText0 = findViewById(R.id.settingsMileField0);
        minFareText = findViewById(R.id.settingsMinimum);
        maxFareText = findViewById(R.id.settingsMaximum);
        taxText = findViewById(R.id.settingsTax);
        initialSwitch = findViewById(R.id.settingsSwitchInitial);
        distanceSwitch = findViewById(R.id.settingsSwitchDistance);
        waitingSwitch = findViewById(R.id.settingsSwitchWaiting);
        minimumSwitch = findViewById(R.id.settingsSwitchMinimum);
        maximumSwitch = findViewById(R.id.settingsSwitchMaximum);
        taxSwitch = findViewById(R.id.settingsSwitchTax);
        initialCard = findViewById(R.id.initialCard);
        distanceCard = findViewById(R.id.distanceCard);
        waitingCard = findViewById(R.id.waitingCard);
        minimumCard = findViewById(R.id.minimumCard);
        maximumCard = findViewById(R.id.maximumCard);
        taxCard = findViewById(R.id.taxCard);
        // MODE 0 disables input here; the view-only block at the end of onCreate disables the same
        // views again, recolors them and hides cards and the save button.
        if (extras.getInt("MODE") == 0) {
            initialRateText.setEnabled(false);
            mileRateText.setEnabled(false);
            waitingRateText.setEnabled(false);
            mileRateRangeText.setEnabled(false);
            mileRateText0.setEnabled(false);
            minFareText.setEnabled(false);
            maxFareText.setEnabled(false);
            textViewRange.setEnabled(false);
            taxText.setEnabled(false);
            initialSwitch.setEnabled(false);
            distanceSwitch.setEnabled(false);
            waitingSwitch.setEnabled(false);
            minimumSwitch.setEnabled(false);
            maximumSwitch.setEnabled(false);
            taxSwitch.setEnabled(false);
        }
        //======================== Initialize input fields ===========================
        initialRateText.setText(String.format(Locale.ENGLISH, "%.2f", preferences.getFloat("rate_start_new", CommonMethods.default_start_rate)));
        // Values are formatted with Locale.ENGLISH so the decimal separator is always a dot, which
        // Float.parseFloat in the save listener accepts; for example 2.5f is shown as "2.50".
        mileRateText.setText(String.format(Locale.ENGLISH, "%.2f", preferences.getFloat("rate_distance_new", CommonMethods.default_distance_rate)));
        // The range uses one decimal, so a stored 3 appears as "3.0"; the field and its mirror
        // label read the same key.
        mileRateRangeText.setText(String.format(Locale.ENGLISH, "%.1f", preferences.getFloat("rate_distance_range", CommonMethods.default_rate_range)));
        textViewRange.setText(String.format(Locale.ENGLISH, "%.1f", preferences.getFloat("rate_distance_range", CommonMethods.default_rate_range)));
        mileRateText0.setText(String.format(Locale.ENGLISH, "%.2f", preferences.getFloat("rate0_distance_new", CommonMethods.default_distance_rate0)));
        waitingRateText.setText(String.format(Locale.ENGLISH, "%.2f", preferences.getFloat("rate_time_new", CommonMethods.default_waiting_rate)));
        minFareText.setText(String.format(Locale.ENGLISH, "%.2f", preferences.getFloat("rate_minimum", CommonMethods.default_minimum_rate)));
        maxFareText.setText(String.format(Locale.ENGLISH, "%.2f", preferences.getFloat("rate_maximum", CommonMethods.default_maximum_rate)));
        taxText.setText(String.format(Locale.ENGLISH, "%.2f", preferences.getFloat("tax", CommonMethods.default_tax)));
        // Kept so the anonymous TextWatcher can pass the activity to Toast, because this inside
        // the watcher refers to the watcher.
        final SettingsTariffActivity activity = this;
        mileRateRangeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fallback shown when parsing fails: clearing the field parses "" and throws, a
                // toast appears, and the label shows "1.0" while the field keeps its text.
                float rangeText = 1;
                try {
                    // Float.parseFloat accepts only dot decimals, so "2,5" lands in the catch
                    // block.
                    rangeText = Float.parseFloat(s.toString());
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.format_error, Toast.LENGTH_SHORT).show();
                }
                textViewRange.setText(String.format(Locale.ENGLISH, "%.1f", rangeText));
            }
        });
        //===================== Set visibility of keys and input field ================
        if (preferences.getBoolean("switch_initial_fare", true)) {
            initialRateText.setVisibility(EditText.VISIBLE);
            initialSwitch.setChecked(true);
        } else {
            initialRateText.setVisibility(EditText.GONE);
            initialSwitch.setChecked(false);
        }
        if (preferences.getBoolean("switch_distance_fare", true)) {
            // The distance switch hides the whole distance table (range, both distance rates and
            // the range label), not a single field.
            distanceTable.setVisibility(TableLayout.VISIBLE);
            distanceSwitch.setChecked(true);
        } else {
            distanceTable.setVisibility(TableLayout.GONE);
            distanceSwitch.setChecked(false);
        }
        if (preferences.getBoolean("switch_waiting_fare", true)) {
            waitingRateText.setVisibility(EditText.VISIBLE);
            waitingSwitch.setChecked(true);
        } else {
            waitingRateText.setVisibility(EditText.GONE);
            waitingSwitch.setChecked(false);
        }
        if (preferences.getBoolean("switch_minimum_fare", false)) {
            minFareText.setVisibility(EditText.VISIBLE);
            minimumSwitch.setChecked(true);
        } else {
            minFareText.setVisibility(EditText.GONE);
            minimumSwitch.setChecked(false);
        }
        if (preferences.getBoolean("switch_maximum_fare", false)) {
            maxFareText.setVisibility(EditText.VISIBLE);
            maximumSwitch.setChecked(true);
        } else {
            maxFareText.setVisibility(EditText.GONE);
            maximumSwitch.setChecked(false);
        }
        if (preferences.getBoolean("switch_tax", false)) {
            taxText.setVisibility(EditText.VISIBLE);
            taxSwitch.setChecked(true);
        } else {
            taxText.setVisibility(EditText.GONE);
            taxSwitch.setChecked(false);
        }
        //============================ Set listeners on app components =================
        initialSwitch.setOnCheckedChangeListener(new InitialFareSwitchListener());
        // These listeners are attached after the switches were set from preferences, so those
        // setChecked calls do not trigger them; each listener only changes visibility and stores
        // nothing until save.
        distanceSwitch.setOnCheckedChangeListener(new DistanceFareSwitchListener());
        waitingSwitch.setOnCheckedChangeListener(new WaitingFareSwitchListener());
        minimumSwitch.setOnCheckedChangeListener(new MinimumFareSwitchListener());
        maximumSwitch.setOnCheckedChangeListener(new MaximumFareSwitchListener());
        taxSwitch.setOnCheckedChangeListener(new TaxSwitchListener());
        Button fab = findViewById(R.id.fab);
        fab.setOnClickListener(new SaveTariffClickListener());
        // View-only mode: disabled views are recolored to colorPrimaryDark so their values stay
        // legible.
        if (extras.getInt("MODE") == 0) {
            initialRateText.setEnabled(false);
            initialRateText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            mileRateText.setEnabled(false);
            mileRateText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            waitingRateText.setEnabled(false);
            waitingRateText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            mileRateRangeText.setEnabled(false);
            mileRateRangeText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            mileRateText0.setEnabled(false);
            mileRateText0.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            minFareText.setEnabled(false);
            minFareText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            maxFareText.setEnabled(false);
            maxFareText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            textViewRange.setEnabled(false);
            textViewRange.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            taxText.setEnabled(false);
            taxText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            initialSwitch.setEnabled(false);
            initialSwitch.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            distanceSwitch.setEnabled(false);
            distanceSwitch.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            waitingSwitch.setEnabled(false);
            waitingSwitch.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            minimumSwitch.setEnabled(false);
            minimumSwitch.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            maximumSwitch.setEnabled(false);
            maximumSwitch.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            taxSwitch.setEnabled(false);
            taxSwitch.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            // In view mode the whole card of each switched-off component is hidden, so only active
            // tariff parts are shown; in edit mode the cards stay so a switch can be turned back
            // on.
            if (initialSwitch.isChecked() == false) {
                initialCard.setVisibility(CardView.GONE);
            }
            if (distanceSwitch.isChecked() == false) {
                distanceCard.setVisibility(CardView.GONE);
            }
            if (waitingSwitch.isChecked() == false) {
                waitingCard.setVisibility(CardView.GONE);
            }
            if (minimumSwitch.isChecked() == false) {
                minimumCard.setVisibility(CardView.GONE);
            }
            if (maximumSwitch.isChecked() == false) {
                maximumCard.setVisibility(CardView.GONE);
            }
            if (taxSwitch.isChecked() == false) {
                taxCard.setVisibility(CardView.GONE);
            }
            getSupportActionBar().setTitle(getString(R.string.title_activity_tariff_view));
            // Without the save button nothing in view mode can be written back to preferences.
            fab.setVisibility(Button.GONE);
        }
    }

    /**
     * The Up arrow acts like Back and leaves without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles only the field's visibility; the field's value is still parsed and saved whatever
     * the switch state.
     */
    class InitialFareSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                initialRateText.setVisibility(EditText.VISIBLE);
            } else {
                initialRateText.setVisibility(EditText.GONE);
            }
        }
    }

    class DistanceFareSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                distanceTable.setVisibility(TableLayout.VISIBLE);
            } else {
                distanceTable.setVisibility(TableLayout.GONE);
            }
        }
    }

    class WaitingFareSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                waitingRateText.setVisibility(EditText.VISIBLE);
            } else {
                waitingRateText.setVisibility(EditText.GONE);
            }
        }
    }

    class MinimumFareSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                minFareText.setVisibility(EditText.VISIBLE);
            } else {
                minFareText.setVisibility(EditText.GONE);
            }
        }
    }

    class MaximumFareSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                maxFareText.setVisibility(EditText.VISIBLE);
            } else {
                maxFareText.setVisibility(EditText.GONE);
            }
        }
    }

    class TaxSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                taxText.setVisibility(EditText.VISIBLE);
            } else {
                taxText.setVisibility(EditText.GONE);
            }
        }
    }

    /**
     * Each key is written with its own apply as soon as its field parses, so a bad value in a
     * later field leaves earlier keys already stored while later keys and all six switch flags
     * keep their old values.
     */
    class SaveTariffClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // Hidden fields are parsed too, so an empty field under a switched-off component
                // still makes the whole save fail.
                preferences.edit().putFloat("rate_start_new", Float.parseFloat(initialRateText.getText().toString())).apply();
                preferences.edit().putFloat("rate_distance_new", Float.parseFloat(mileRateText.getText().toString())).apply();
                preferences.edit().putFloat("rate_time_new", Float.parseFloat(waitingRateText.getText().toString())).apply();
                preferences.edit().putFloat("rate_distance_range", Float.parseFloat(mileRateRangeText.getText().toString())).apply();
                preferences.edit().putFloat("rate0_distance_new", Float.parseFloat(mileRateText0.getText().toString())).apply();
                preferences.edit().putFloat("rate_minimum", Float.parseFloat(minFareText.getText().toString())).apply();
                preferences.edit().putFloat("rate_maximum", Float.parseFloat(maxFareText.getText().toString())).apply();
                preferences.edit().putFloat("tax", Float.parseFloat(taxText.getText().toString())).apply();
                preferences.edit().putBoolean("switch_initial_fare", initialSwitch.isChecked()).apply();
                preferences.edit().putBoolean("switch_distance_fare", distanceSwitch.isChecked()).apply();
                preferences.edit().putBoolean("switch_waiting_fare", waitingSwitch.isChecked()).apply();
                preferences.edit().putBoolean("switch_minimum_fare", minimumSwitch.isChecked()).apply();
                preferences.edit().putBoolean("switch_maximum_fare", maximumSwitch.isChecked()).apply();
                preferences.edit().putBoolean("switch_tax", taxSwitch.isChecked()).apply();
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing TaxiMeterActivity in the task to the
                // front and removes the activities above it instead of stacking a new one.
                Intent intent = new Intent(getApplicationContext(), TaxiMeterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                // On any parse error the activity stays open with its entered values so the user
                // can correct them.
                Snackbar.make(view, R.string.format_error, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                return;
            }
            // Reached only when every write succeeded, after finish() has already been requested.
            Snackbar.make(view, R.string.settings_saved, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
    }
}
