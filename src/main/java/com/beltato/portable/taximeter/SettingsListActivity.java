/*
 * Lists settings sections from the settings_array resource and opens the screen matching the
 * tapped row, each with its own request code. The fourth row checks Firebase sign-in: with no
 * current user it opens SignUpActivity, and otherwise AgentActivity with the user's id. Latitude
 * and longitude from the launching intent are forwarded to either screen, defaulting to 0 when
 * absent.
 */
package com.beltato.portable.taximeter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

//=========================================================================================================
public class SettingsListActivity extends AppCompatActivity {
//=========================================================================================================
    private Context context;
    /**
     * Kept from onCreate so the click listener and loadLogInView can forward coordinates. It is
     * read only for the fourth row, which therefore needs this activity launched with extras.
     */
    private Bundle extras;

    /**
     * The inner listener captures this activity, which lets it call startActivityForResult
     * directly.
     */
    private AdapterView.OnItemClickListener mSettingsClickListener = new SettingsItemClickListener();

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle mSavedInstanceState) {
    //----------------------------------------------------------------------------------------------
        super.onCreate(mSavedInstanceState);

        setContentView(R.layout.activity_settings_list);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Stored so the listener can build intents, because inside the inner class this refers to
        // the listener, not the activity.
        context = this;

        extras = getIntent().getExtras();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter starts empty and is filled below, with settings_name as the row layout.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.settings_name);
        ListView listView = findViewById(R.id.settings_names);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(mSettingsClickListener);

        String[] settingsList = getResources().getStringArray( R.array.settings_array );

        // Row order follows the array, and onItemClick maps positions 0–3 by that order, so the
        // array and the switch must be reordered together.
        for (String anArrayList : settingsList) arrayAdapter.add(anArrayList);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
    //----------------------------------------------------------------------------------------------
        super.onDestroy();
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

    //=============================================================================================
    class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    //=============================================================================================
        @Override
        public void onItemClick(AdapterView<?> av, View mView, int mPosition, long mLong) {
            Intent intent;
            // Positions beyond 3 match no case and do nothing. Request codes are 15 for general,
            // 16 for tariff, 17 for print, 13 for agent and 11 for sign-up.
            switch (mPosition) {
                case 0:
                    intent = new Intent(context, SettingsGeneralActivity.class);
                    startActivityForResult(intent, 15);
                    break;
                case 1:
                    intent = new Intent(context, SettingsTariffActivity.class);
                    intent.putExtra("MODE", 1);
                    startActivityForResult(intent, 16);
                    break;
                case 2:
                    intent = new Intent(context, SettingsPrintActivity.class);
                    startActivityForResult(intent, 17);
                    break;
                case 3:
                    String mUserId;
                    // Initialising first makes sure the default Firebase app exists before
                    // FirebaseAuth.getInstance asks for it.
                    FirebaseApp.initializeApp(context);
                    FirebaseUser mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    // getCurrentUser returns null when no one is signed in, and that case goes to
                    // sign-up instead.
                    if (mFirebaseUser == null)
                        loadLogInView();
                    else {
                        mUserId = mFirebaseUser.getUid();
                        intent = new Intent(context, AgentActivity.class);
                        // getDouble with default 0 gives 0.0 when the key is missing, so the
                        // coordinates are always present and are only zero when absent.
                        intent.putExtra("LATITUDE", extras.getDouble("LATITUDE", 0));
                        intent.putExtra("LONGITUDE", extras.getDouble("LONGITUDE", 0));
                        intent.putExtra("USER_ID", mUserId);
                        startActivityForResult(intent, 13);
                    }
                    break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private void loadLogInView() {
    //----------------------------------------------------------------------------------------------
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("LATITUDE", extras.getDouble("LATITUDE", 0));
        intent.putExtra("LONGITUDE", extras.getDouble("LONGITUDE", 0));
        // Request code 11 tells the sign-up result apart from the agent screen's 13.
        startActivityForResult(intent, 11);
    }
}
