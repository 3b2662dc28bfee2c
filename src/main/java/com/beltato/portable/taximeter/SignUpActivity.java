/*
 * Lets a driver register with email, password, name, contact number, taxi number and a taxi type
 * picked from a spinner, then creates a Firebase Auth account and, on success, pushes an Agent
 * record under taxinet/users in the realtime database. The outcome goes back to the launching
 * activity through one shared ReturnIntent whose "Result" extra holds a string resource, paired
 * with RESULT_OK or RESULT_CANCELED. A sign-in link opens SignInActivity for a result, and when
 * that returns RESULT_OK this activity reports sign-in success and finishes as well. The sign-up
 * button stays disabled while a submission is checked or in flight.
 */
package com.beltato.portable.taximeter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;

public class SignUpActivity extends AppCompatActivity {
    private TextView signInTextView;
    private EditText emailEditText,passwordEditText,nameEditText,phoneEditText,numberEditText;
    private Spinner taxiType;
    private Button signUpButton;
    /**
     * Created once in onCreate and reused by every setResult call; each path overwrites the
     * "Result" extra, so the last setResult before the activity closes decides what the caller
     * receives.
     */
    private Intent ReturnIntent;
    /**
     * Request code for the SignInActivity launch; onActivityResult only reacts when it comes back
     * with this value.
     */
    public static final int RC_INTENT = 12;
    //FirebaseAuth instance
    private FirebaseAuth mFirebaseAuth;
    /**
     * Holds this activity so the inner listener classes can build intents and toasts.
     */
    private Context context;
    private DatabaseReference mDatabase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_taxi_meter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow shown here is delivered to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Built before any listener is attached, so every click or callback below can write to it.
        ReturnIntent = new Intent();
        context=this;
        //FirebaseAuth instance
        mFirebaseAuth= FirebaseAuth.getInstance();
        //UI components
        signInTextView= findViewById(R.id.signInText);
        passwordEditText= findViewById(R.id.passwordField);
        emailEditText= findViewById(R.id.emailField);
        nameEditText= findViewById(R.id.userNameField);
        phoneEditText= findViewById(R.id.contactNumberField);
        numberEditText=findViewById(R.id.taxiNumberField);
        taxiType= findViewById(R.id.taxiTypeField);
        signUpButton= findViewById(R.id.signupButton);
        // Root reference of the database; the sign-up path writes below it at taxinet/users.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        ArrayAdapter<CharSequence> adapter_taxiType = ArrayAdapter.createFromResource(this,
                R.array.taxi_array, android.R.layout.simple_spinner_item);
        adapter_taxiType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taxiType.setAdapter(adapter_taxiType);
        // The first entry is preselected; the Agent stores the selected position, an int index,
        // not the label text.
        taxiType.setSelection(0);
        //Setting Click Listener
        signInTextView.setOnClickListener(new SignInClickListener());
        signUpButton.setOnClickListener(new SignUpClickListener());
        TextView developerButt= findViewById(R.id.developerText);
        developerButt.setOnClickListener(new SupportOpenListener());

    }

    @Override
    public void onBackPressed() {
        // Leaving by Back, or by Up, which routes here, reports signup_failed with RESULT_CANCELED
        // before the default handling closes the screen.
        ReturnIntent.putExtra("Result",getString(R.string.signup_failed));
        setResult(RESULT_CANCELED,ReturnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-in is passed on; if sign-in is cancelled this screen stays open
        // and the result set earlier is kept.
        if(requestCode==RC_INTENT && resultCode==RESULT_OK){
            ReturnIntent.putExtra("Result",getString(R.string.signin_sucess));
            setResult(RESULT_OK,ReturnIntent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is treated exactly as Back, so the caller receives the same cancelled result.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    class SignInClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SignInActivity.class);
            // The answer arrives in onActivityResult under RC_INTENT.
            startActivityForResult(intent,RC_INTENT);
        }
    }

    class SignUpClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Disabled first so repeated taps cannot start a second account creation; every
            // failure branch below turns it back on, while success finishes the activity instead.
            signUpButton.setEnabled(false);
            String password= passwordEditText.getText().toString();
            String email=emailEditText.getText().toString();
            // Only email and password are trimmed; name and vehicle number are kept exactly as
            // typed.
            password=password.trim();
            email=email.trim();
            String name=nameEditText.getText().toString();
            String vehicle_number=numberEditText.getText().toString();
            long phone_number;
            try{
                // Long.parseLong throws for empty text, non-digits or values beyond the long
                // range, all landing in the catch below; leading zeros are dropped, so
                // "0771234567" becomes 771234567.
                phone_number=Long.parseLong(String.valueOf(phoneEditText.getText()));
                // Checks run in this order: empty email or password gives a dialog, then a missing
                // name or vehicle number or a zero phone gives the name_error toast.
                if(!password.isEmpty()&&!email.isEmpty()){
                    // A phone field of "000" parses to 0 and is rejected here, showing name_error
                    // rather than the phone error.
                    if(name.length()!=0 && vehicle_number.length()!=0 && phone_number!=0){
                        // Runs asynchronously; because the listener is bound to this activity, it
                        // is removed if the activity stops before the task completes.
                        mFirebaseAuth.createUserWithEmailAndPassword(email,password)
                                .addOnCompleteListener(SignUpActivity.this, new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        if(task.isSuccessful()){
                                            ReturnIntent.putExtra("Result",getString(R.string.signup_success));
                                            // The success result is set before the database write,
                                            // which is never awaited.
                                            setResult(RESULT_OK,ReturnIntent);
                                            //Store the new agent under taxinet/users in the database
                                            String mUserId="";
                                            if(mFirebaseAuth.getCurrentUser()!=null){
                                                mUserId=mFirebaseAuth.getCurrentUser().getUid();
                                            }
                                            Agent mAgent= new Agent();
                                            // LATITUDE and LONGITUDE come from the launcher's extras; a missing
                                            // key, or no extras at all (as when opened from SignIn), gives 0.
                                            // Created and updated times are both "now". The email
                                            // is re-read from the field untrimmed, unlike the one
                                            // used for authentication.
                                            mAgent.addDetail(mUserId,name, "TAXImet",taxiType.getSelectedItemPosition(),true,false,
                                                    true, Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTimeInMillis(),vehicle_number,"url",
                                                    getIntent().getDoubleExtra("LATITUDE",0),getIntent().getDoubleExtra("LONGITUDE",0),emailEditText.getText().toString(),phone_number);
                                            // push() adds a child under a newly generated key, so
                                            // the record is not keyed by the user id; finish()
                                            // follows at once without waiting for the write to
                                            // complete.
                                            mDatabase.child("taxinet").child("users").push().setValue(mAgent);
                                            finish();
                                        }
                                        else{
                                            AlertDialog.Builder builder= new AlertDialog.Builder(SignUpActivity.this);
                                            // Shows Firebase's own message from the failed task.
                                            builder.setMessage(task.getException().getMessage())
                                                    .setTitle(R.string.signup_error_title)
                                                    .setPositiveButton(android.R.string.ok,null);
                                            AlertDialog dialog =builder.create();
                                            dialog.show();
                                            // The activity stays open with the button enabled
                                            // again, so the user can correct the fields and retry.
                                            ReturnIntent.putExtra("Result",getString(R.string.signup_failed));
                                            setResult(RESULT_CANCELED,ReturnIntent);
                                            signUpButton.setEnabled(true);
                                        }
                                    }
                                });
                    }
                    else {
                        Toast.makeText(context,R.string.name_error,Toast.LENGTH_SHORT).show();
                        signUpButton.setEnabled(true);
                    }

                }
                else{
                    // Reached when the trimmed email or password is empty.
                    AlertDialog.Builder builder= new AlertDialog.Builder(SignUpActivity.this);
                    builder.setMessage(R.string.signup_error_message)
                            .setTitle(R.string.signup_error_title)
                            .setPositiveButton(android.R.string.ok,null);
                    AlertDialog dialog =builder.create();
                    dialog.show();
                    signUpButton.setEnabled(true);
                }
            }catch (Exception e){
                // Any exception thrown in the try block, not only a bad phone number, is reported
                // with this phone_error2 toast.
                Toast.makeText(context,R.string.phone_error2,Toast.LENGTH_SHORT).show();
                signUpButton.setEnabled(true);
            }
        }
    }

    class SupportOpenListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Intent supportIntent = new Intent(context, SupportActivity.class);
            // Passes the literal text "null" as the user id, which SupportActivity appends to the
            // mail subject.
            supportIntent.putExtra("USER_ID","null");
            startActivity(supportIntent);
        }
    }

}
