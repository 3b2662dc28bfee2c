/*
 * Shows and edits the signed-in agent's profile stored in the Firebase Realtime Database. onCreate
 * reads the user id from the intent extras, builds a query on projectId/users filtered by userId
 * and attaches AgentLoadListener. When a matching record arrives, the listener fills the form,
 * keeps the record's reference in dbRefKey and copies the print, status and ads flags into default
 * SharedPreferences. SaveClickListener writes the edited fields back through dbRefKey, so it can
 * act only after that load, and onDestroy detaches the listener.
 */
package com.beltato.portable.taximeter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.Calendar;
import java.util.Locale;

public class AgentActivity extends AppCompatActivity {
    private Context context;
    private SharedPreferences preferences;
    private Bundle extras;

    private boolean print_enabled;
    private boolean user_enabled;
    private boolean ads_enabled;

    private String mUserId;
    private EditText emailEditText;
    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText numberEditText;
    private Spinner taxiType;

    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    private DatabaseReference dbRefKey;
    private Query agentQuery;
    /**
     * Kept in a field so that the same instance attached in onCreate can be removed from the query
     * in onDestroy.
     */
    private final ChildEventListener agentLoadListener = new AgentLoadListener();

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        extras = getIntent().getExtras();
        // The launching intent must carry extras with USER_ID; getExtras returns null when there
        // are none, and this call then throws.
        mUserId = extras.getString(CommonMethods.USER_ID);
        emailEditText = findViewById(R.id.emailField);
        nameEditText = findViewById(R.id.userNameField);
        phoneEditText = findViewById(R.id.contactNumberField);
        numberEditText = findViewById(R.id.taxiNumberField);
        TextView signOutText = findViewById(R.id.signOutText);
        taxiType = findViewById(R.id.taxiTypeField);
        ArrayAdapter<CharSequence> adapter_taxiType = ArrayAdapter.createFromResource(this, R.array.taxi_array, android.R.layout.simple_spinner_item);
        adapter_taxiType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taxiType.setAdapter(adapter_taxiType);
        // Position 0 shows until the stored record arrives and onChildAdded selects the agent's
        // type.
        taxiType.setSelection(0);
        Toast.makeText(context, R.string.please_wait, Toast.LENGTH_LONG).show();

        mFirebaseAuth = FirebaseAuth.getInstance();
        // Taken once here; the sign-out handler checks this value, not the auth state at click
        // time.
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        // Matches children of projectId/users whose userId child equals the id from the extras.
        agentQuery = mFirebaseDatabase.getReference().child(CommonMethods.projectId).child(CommonMethods.users)
                .orderByChild("userId").equalTo(extras.getString(CommonMethods.USER_ID));
        // Existing matches are delivered to onChildAdded once the listener is attached, and later
        // additions are delivered too.
        agentQuery.addChildEventListener(agentLoadListener);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new SaveClickListener());
        signOutText.setOnClickListener(new SignOutClickListener());
        TextView developerText = findViewById(R.id.developerText);
        developerText.setOnClickListener(new SupportClickListener());
    }

    @Override
    protected void onDestroy() {
        // The query holds its listener, and with it this activity, until the listener is removed.
        agentQuery.removeEventListener(agentLoadListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class AgentLoadListener implements ChildEventListener {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Agent agent = dataSnapshot.getValue(Agent.class);
            // Repeats the query's filter; if several records share the id, each call overwrites
            // the form and dbRefKey, so the last one delivered wins.
            if (agent != null && agent.getUserId().equals(extras.getString(CommonMethods.USER_ID))) {
                dbRefKey = dataSnapshot.getRef();
                emailEditText.setText(agent.getMail());
                nameEditText.setText(agent.getName());
                phoneEditText.setText(String.format(Locale.getDefault(), "%d", agent.getPhone()));
                numberEditText.setText(agent.getTaxiNumber());
                // The stored type is used directly as the spinner position in taxi_array.
                taxiType.setSelection(agent.getType());
                print_enabled = agent.isPrint();
                user_enabled = agent.isStatus();
                ads_enabled = agent.isAds();

                // The three flags go to default preferences under the CommonMethods keys, each
                // through its own apply, which writes asynchronously.
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
                preferences.edit().putBoolean(CommonMethods.PRINT_ENABLED, print_enabled).apply();
                preferences.edit().putBoolean(CommonMethods.PROFILE_ENABLED, user_enabled).apply();
                preferences.edit().putBoolean(CommonMethods.ADS_ENABLED, ads_enabled).apply();
            }
        }

        /**
         * Changes, removals, moves and cancellation are ignored, so the form reflects only the
         * record as first delivered.
         */
        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    }

    class SupportClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent supportIntent = new Intent(context, SupportActivity.class);
            // Passes on the user id received from this activity's own intent.
            supportIntent.putExtra(CommonMethods.USER_ID, mUserId);
            startActivity(supportIntent);
        }
    }

    class SignOutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With no user at onCreate the click does nothing; otherwise it signs out and closes
            // this screen.
            if (mFirebaseUser != null) {
                mFirebaseAuth.signOut();
                Snackbar.make(view, R.string.signed_out, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                finish();
            }
        }
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String name = nameEditText.getText().toString();
            String vehicle_number = numberEditText.getText().toString();
            long phone_number;
            // Saves go to the agent's record, so none can be made before it has loaded.
            if (dbRefKey == null) {
                Toast.makeText(context, R.string.please_wait, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Parsing throws for empty text, non-digits or values beyond the long range, and
                // the catch below then shows phone_error2.
                phone_number = Long.parseLong(String.valueOf(phoneEditText.getText()));
                // Name, taxi number and a non-zero phone are all required; for example, the phone
                // text "0" parses but fails here and shows name_error.
                if (name.length() != 0 && vehicle_number.length() != 0 && phone_number != 0) {
                    // Each field goes out as a separate setValue rather than one combined update;
                    // the mail field is not written by this handler.
                    dbRefKey.child("name").setValue(name);
                    dbRefKey.child("type").setValue(taxiType.getSelectedItemPosition());
                    dbRefKey.child("modified").setValue(Calendar.getInstance().getTimeInMillis());
                    dbRefKey.child("taxiNumber").setValue(vehicle_number);
                    dbRefKey.child("phone").setValue(phone_number);
                    // The position comes from the launching intent's extras, falling back to 0.0
                    // when absent.
                    dbRefKey.child("latitude").setValue(extras.getDouble(CommonMethods.LATITUDE, 0D));
                    dbRefKey.child("longitude").setValue(extras.getDouble(CommonMethods.LONGITUDE, 0D));
                    Snackbar.make(view, R.string.agent_updated, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    // The activity closes right after the writes are issued, without waiting for
                    // them to complete.
                    finish();
                } else {
                    Toast.makeText(context, R.string.name_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(context, R.string.phone_error2, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
