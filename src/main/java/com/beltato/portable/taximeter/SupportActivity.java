/*
 * Offers two ways to contact the developer: an email composed through an app chooser and a direct
 * phone call. The USER_ID extra read in onCreate is appended to the email subject. Calling needs
 * the CALL_PHONE permission, so callActivity asks for it when missing and
 * onRequestPermissionsResult calls callActivity again once it is granted, so the call starts right
 * after the user accepts.
 */
package com.beltato.portable.taximeter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

public class SupportActivity extends AppCompatActivity {
    private String userId;
    private Context context;
    /**
     * Request code tying the CALL_PHONE request to its answer in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PERMISSION = 102;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        // getExtras() returns null when the launching intent carries no extras, so every launcher
        // must add USER_ID; the value is used only in the mail subject.
        userId = getIntent().getExtras().getString("USER_ID");
        ImageButton call = findViewById(R.id.call);
        call.setOnClickListener(new CallClickListener());
        ImageButton sendMail = findViewById(R.id.mail);
        sendMail.setOnClickListener(new EmailClickListener());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PERMISSION: {
                // grantResults is empty when the request is interrupted; in that case, or on
                // denial, nothing happens and the user must tap call again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callActivity();
                }
            }
            break;
        }
    }

    class EmailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getString(R.string.developer_mail)});
            email.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.developer_mail_heading) + userId);
            email.putExtra(Intent.EXTRA_TEXT, getString(R.string.developer_mail_body));
            // The message/rfc822 type limits the chooser to apps that handle email.
            email.setType("message/rfc822");
            // Wrapping in a chooser shows the app picker every time instead of a remembered
            // default.
            startActivity(Intent.createChooser(email,
                    getString(R.string.developer_client)));
        }
    }

    class CallClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            callActivity();
        }
    }

    private void callActivity() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(getString(R.string.developer_phone_uri)));
        // ACTION_CALL dials without a confirmation step, which is why this runtime permission is
        // checked first.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PERMISSION);

        } else {
            // Reached only when the permission is already held, either on the first tap or through
            // the retry from onRequestPermissionsResult.
            startActivity(callIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
