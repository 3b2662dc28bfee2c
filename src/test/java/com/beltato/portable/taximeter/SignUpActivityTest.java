/*
 * Tests sign-up and sign-in against the FirebaseAuth instance. signUp signs out, opens
 * SignUpActivity and fills in every field. click presses a button, idles the main looper and
 * returns the message of the latest dialog, or the latest toast when no dialog message exists. The
 * latest dialog stays recorded after it closes, so tests reset ShadowDialog before they expect a
 * toast, and reset ShadowToast before expecting a new toast that could match an old one. Results
 * between the two screens are passed by hand with receiveResult, and each carries a "Result"
 * extra.
 */
package com.beltato.portable.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    // As SettingsListActivity opens sign-up.
    private final Intent fromSettings = new Intent().putExtra(CommonMethods.LATITUDE, 6.9).putExtra(CommonMethods.LONGITUDE, 79.8);

    private SignUpActivity signUp(Intent intent, String email, String phone, String name) {
        // Signing out first gives each sign-up a clean auth state.
        auth.signOut();
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.emailField)).setText(email);
        ((EditText) a.findViewById(R.id.passwordField)).setText("secret");
        ((EditText) a.findViewById(R.id.userNameField)).setText(name);
        ((EditText) a.findViewById(R.id.contactNumberField)).setText(phone);
        ((EditText) a.findViewById(R.id.taxiNumberField)).setText("AB-1234");
        return a;
    }

    private String click(Activity a, int button) {
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog may be null, and a dialog may have no android message view; in either
        // case the toast text is returned.
        TextView message = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? ShadowToast.getTextOfLatestToast() : message.getText().toString();
    }

    @Test
    public void signUpCreatesAccountAndAgentRecord() {
        SignUpActivity a = signUp(fromSettings, "ann@example.com", "0771234567", "Ann");
        ((Spinner) a.findViewById(R.id.taxiTypeField)).setSelection(2);
        // A successful sign-up finishes with RESULT_OK and stores an agent record under the new
        // user's id.
        click(a, R.id.signupButton);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.signup_success), shadowOf(a).getResultIntent().getStringExtra("Result"));
        String uid = auth.getCurrentUser().getUid();
        Agent agent = AgentActivityTest.stored(uid);
        assertEquals("Ann", agent.getName());
        assertEquals("ann@example.com", agent.getMail());
        // The phone is stored as a number, so 0771234567 becomes 771234567 without its leading
        // zero.
        assertEquals(771234567L, agent.getPhone());
        assertEquals("AB-1234", agent.getTaxiNumber());
        assertEquals(2, agent.getType());
        // The coordinates come from the opening intent.
        assertEquals(6.9, agent.getLatitude(), 0);
        assertEquals(79.8, agent.getLongitude(), 0);
    }

    @Test
    public void signUpErrors() {
        SignUpActivity a = signUp(fromSettings, "", "", "Bob");
        // With both email and phone empty, the phone error is the one reported.
        assertEquals(a.getString(R.string.phone_error2), click(a, R.id.signupButton));
        ((EditText) a.findViewById(R.id.contactNumberField)).setText("5");
        // With a phone but still no email, the message is signup_error_message. ShadowDialog is
        // then reset so that any dialog from this step cannot answer later clicks.
        assertEquals(a.getString(R.string.signup_error_message), click(a, R.id.signupButton));
        ShadowDialog.reset();
        ((EditText) a.findViewById(R.id.emailField)).setText("bob@example.com");
        ((EditText) a.findViewById(R.id.contactNumberField)).setText("0");
        assertEquals(a.getString(R.string.name_error), click(a, R.id.signupButton));
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.contactNumberField)).setText("5");
        ((EditText) a.findViewById(R.id.userNameField)).setText("");
        // An empty name gives name_error, and nobody is signed in after these attempts.
        assertEquals(a.getString(R.string.name_error), click(a, R.id.signupButton));
        assertNull(auth.getCurrentUser());

        // The first call creates the account and the second fails; its message becomes the
        // expected text for the sign-up below.
        auth.createUserWithEmailAndPassword("bob@example.com", "x");
        String taken = auth.createUserWithEmailAndPassword("bob@example.com", "x").getException().getMessage();
        ((EditText) a.findViewById(R.id.userNameField)).setText("Bob");
        // A taken email shows the auth error, keeps the screen open with its button enabled, and
        // sets RESULT_CANCELED with signup_failed.
        assertEquals(taken, click(a, R.id.signupButton));
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.signupButton).isEnabled());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.signup_failed), shadowOf(a).getResultIntent().getStringExtra("Result"));
    }

    @Test
    public void signInFromSignUp() {
        auth.createUserWithEmailAndPassword("cid@example.com", "right");
        SignUpActivity up = signUp(fromSettings, "", "", "");
        up.findViewById(R.id.signInText).performClick();
        Intent toSignIn = shadowOf(up).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());
        SignInActivity in = Robolectric.buildActivity(SignInActivity.class, toSignIn).setup().get();
        // Empty fields give the login error message.
        assertEquals(in.getString(R.string.login_error_message), click(in, R.id.loginButton));

        ((EditText) in.findViewById(R.id.emailField)).setText(" cid@example.com ");
        ((EditText) in.findViewById(R.id.passwordField)).setText("wrong");
        // The expected message is whatever auth returns for this account with the wrong password.
        String wrong = auth.signInWithEmailAndPassword("cid@example.com", "wrong").getException().getMessage();
        // A failed sign-in leaves RESULT_CANCELED, keeps the screen open and leaves nobody signed
        // in.
        assertEquals(wrong, click(in, R.id.loginButton));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(in).getResultCode());
        assertFalse(in.isFinishing());
        assertNull(auth.getCurrentUser());

        ((EditText) in.findViewById(R.id.passwordField)).setText("right");
        // With the right password, the padded email still signs in and the screen finishes.
        click(in, R.id.loginButton);
        assertTrue(in.isFinishing());
        assertNotNull(auth.getCurrentUser());
        assertEquals(in.getString(R.string.signin_sucess), shadowOf(in).getResultIntent().getStringExtra("Result"));
        // Passing the sign-in result back makes sign-up finish with RESULT_OK.
        shadowOf(up).receiveResult(toSignIn, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
        assertTrue(up.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
    }

    @Test
    public void signUpFromSignIn() {
        // Opened here with no extras.
        SignInActivity in = Robolectric.buildActivity(SignInActivity.class).setup().get();
        in.findViewById(R.id.signUp).performClick();
        Intent toSignUp = shadowOf(in).getNextStartedActivity();
        SignUpActivity up = signUp(toSignUp, "dan@example.com", "12345", "Dan");
        click(up, R.id.signupButton);
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        // Passing the sign-up result back makes sign-in finish, with signup_success as its own
        // Result extra.
        shadowOf(in).receiveResult(toSignUp, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
        assertTrue(in.isFinishing());
        assertEquals(in.getString(R.string.signup_success), shadowOf(in).getResultIntent().getStringExtra("Result"));
    }
}
