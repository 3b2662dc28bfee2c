/*
 * Edits the receipt header and footer texts kept in default SharedPreferences under "header" and
 * "footer". onCreate shows the stored values, or the resource defaults when nothing has been
 * saved. The floating button stores both fields as typed and closes the screen.
 */
package com.beltato.portable.taximeter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

//=========================================================================================================
public class SettingsPrintActivity extends AppCompatActivity {
//=========================================================================================================
    private SharedPreferences preferences;

    /**
     * Both fields hold plain strings, so saving involves no number parsing.
     */
    private EditText footerText, headerText;

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    //----------------------------------------------------------------------------------------------
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_print);

        // toolbar functions
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // [ ======================================================================================
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        footerText = findViewById(R.id.settingsFooter);
        headerText = findViewById(R.id.settingsHeader);

        // %s with the default locale copies the string unchanged. The resource default appears
        // only while the key is unset, so a saved empty value stays empty.
        footerText.setText(String.format(Locale.getDefault(), "%s",
                preferences.getString("footer", getString(R.string.default_footer))));
        headerText.setText(String.format(Locale.getDefault(), "%s",
                preferences.getString("header", getString(R.string.default_header))));

        FloatingActionButton savePrintButton = findViewById(R.id.fab);
        savePrintButton.setOnClickListener(new SavePrintClickListener());

        // ] ======================================================================================
    }

    //=============================================================================================
    class SavePrintClickListener implements View.OnClickListener {
    //=============================================================================================
        @Override
        public void onClick(View v) {
            try {
                // Each write is its own apply(), which updates the in-memory values at once and
                // writes to disk in the background, so other screens see the new texts right after
                // finish.
                preferences.edit().putString("footer", footerText.getText().toString()).apply();
                preferences.edit().putString("header", headerText.getText().toString()).apply();

                // finish returns to whatever started this screen, and no result data is passed
                // back.
                finish();
            } catch (Exception e) {
                Snackbar.make(v, R.string.format_error, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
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
                // The up arrow acts like back and discards unsaved edits.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
