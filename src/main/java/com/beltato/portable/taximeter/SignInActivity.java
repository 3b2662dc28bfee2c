/*
 * Signs a user in with email and password through Firebase Authentication and reports the outcome
 * to the calling activity through a result intent carrying a "Result" string. Login trims both
 * fields, rejects empty input with a dialog, and otherwise starts an asynchronous sign-in whose
 * listener either sets RESULT_OK and finishes or shows the error and sets RESULT_CANCELED. Sign-up
 * is handed to SignUpActivity under request code 11, and its RESULT_OK is passed on as success.
 * Back and Up set a cancelled result before leaving.
 */
package com.beltato.portable.taximeter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends AppCompatActivity {
    private FirebaseAuth mFirebaseAuth;
    /**
     * One result intent reused for every outcome; the last "Result" put before the activity
     * finishes is what the caller receives.
     */
    private Intent ReturnIntent;
    private Context context;
    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_taxi_meter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ReturnIntent = new Intent();
        TextView signUpTextView;
        Button logInButton;
        context = this;
        //===================== Initialize Firebase Authentication ================
        mFirebaseAuth = FirebaseAuth.getInstance();
        signUpTextView = findViewById(R.id.signUp);
        emailEditText = findViewById(R.id.emailField);
        passwordEditText = findViewById(R.id.passwordField);
        logInButton = findViewById(R.id.loginButton);
        signUpTextView.setOnClickListener(new SignUpClickListener());
        logInButton.setOnClickListener(new LogInClickListener());
        TextView developerText = findViewById(R.id.developerText);
        developerText.setOnClickListener(new SupportClickListener());
    }

    /**
     * The result is set before super.onBackPressed because that call finishes the activity and the
     * result must already be in place.
     */
    @Override
    public void onBackPressed() {
        // Set return intent
        ReturnIntent.putExtra("Result", getString(R.string.signin_failed));
        setResult(RESULT_CANCELED, ReturnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 matches the request code used by SignUpClickListener; any other code, or a non-OK
        // sign-up result, leaves this screen open.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                ReturnIntent.putExtra("Result", getString(R.string.signup_success));
                setResult(RESULT_OK, ReturnIntent);
                finish();
            }
        }
    }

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

    class SupportClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SupportActivity.class);
            // Passes the four-character string "null", not a null reference, as the user id.
            intent.putExtra("USER_ID","null");
            startActivity(intent);
        }
    }

    class SignUpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SignUpActivity.class);
            startActivityForResult(intent, 11);
        }
    }

    class LogInClickListener implements View.OnClickListener {
        @Override
        public @SuppressLint("ResourceType")
        void onClick(View v) {
            String email = emailEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            // The password is trimmed too, so leading or trailing spaces are never sent to
            // Firebase.
            email = email.trim();
            password = password.trim();
            if (!email.isEmpty() && !password.isEmpty()) {
                // Passing the activity scopes the completion listener to its lifecycle.
                mFirebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(SignInActivity.this, new SignInCompleteListener());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                builder.setMessage(R.string.login_error_message)
                        .setTitle(R.string.login_error_title)
                        .setPositiveButton(android.R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        class SignInCompleteListener implements OnCompleteListener<AuthResult> {
            @Override
            public @SuppressLint("ResourceType")
            void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // The user signed in successfully
                    ReturnIntent.putExtra("Result", getString(R.string.signin_sucess));
                    setResult(RESULT_OK, ReturnIntent);
                    finish();
                } else {
                    // The sign-in failed
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                    // The dialog shows the message of the exception that made the task fail.
                    builder.setMessage(task.getException().getMessage())
                            .setTitle(R.string.login_error_title)
                            .setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The activity stays open so the user can retry; a later Back sets this same
                    // cancelled result again.
                    ReturnIntent.putExtra("Result", getString(R.string.signin_failed));
                    setResult(RESULT_CANCELED, ReturnIntent);
                }
            }
        }
    }
}
