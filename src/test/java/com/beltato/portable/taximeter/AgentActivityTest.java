package com.beltato.portable.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgentActivityTest {
    private final DatabaseReference users = FirebaseDatabase.getInstance().getReference()
            .child(CommonMethods.projectId).child(CommonMethods.users);
    private String uid;

    // A signed-in agent with a stored record, and the profile opened as SettingsListActivity opens it.
    private AgentActivity open(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "pw");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Agent agent = new Agent();
        agent.addDetail(uid, "Eve", "TAXImet", 3, false, true, true, 1L, 1L, "CAB-9", "url", 1, 2, email, 771112223L);
        users.push().setValue(agent);
        Intent intent = new Intent().putExtra(CommonMethods.LATITUDE, 7.0)
                .putExtra(CommonMethods.LONGITUDE, 80.0).putExtra(CommonMethods.USER_ID, uid);
        AgentActivity a = Robolectric.buildActivity(AgentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    // The agent record stored under the user id, as SignUpActivity writes it and AgentActivity reads it.
    static Agent stored(String uid) {
        final Agent[] found = new Agent[1];
        FirebaseDatabase.getInstance().getReference().child(CommonMethods.projectId).child(CommonMethods.users)
                .orderByChild("userId").equalTo(uid).addChildEventListener(new ChildEventListener() {
                    public void onChildAdded(DataSnapshot s, String p) { found[0] = s.getValue(Agent.class); }
                    public void onChildChanged(DataSnapshot s, String p) { }
                    public void onChildRemoved(DataSnapshot s) { }
                    public void onChildMoved(DataSnapshot s, String p) { }
                    public void onCancelled(DatabaseError e) { }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    @Test
    public void profileLoadsAndSaves() {
        AgentActivity a = open("eve@example.com");
        String form = "";
        for (int id : new int[]{R.id.emailField, R.id.userNameField, R.id.contactNumberField, R.id.taxiNumberField})
            form += ((TextView) a.findViewById(id)).getText() + "|";
        assertEquals("eve@example.com|Eve|771112223|CAB-9|", form);
        assertEquals(3, ((Spinner) a.findViewById(R.id.taxiTypeField)).getSelectedItemPosition());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertTrue(prefs.getBoolean(CommonMethods.PRINT_ENABLED, false));
        assertFalse(prefs.getBoolean(CommonMethods.PROFILE_ENABLED, true));
        assertTrue(prefs.getBoolean(CommonMethods.ADS_ENABLED, false));

        ((EditText) a.findViewById(R.id.userNameField)).setText("Eva");
        ((EditText) a.findViewById(R.id.contactNumberField)).setText("0779998887");
        ((EditText) a.findViewById(R.id.taxiNumberField)).setText("CAB-10");
        ((Spinner) a.findViewById(R.id.taxiTypeField)).setSelection(1);
        a.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.agent_updated), ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertTrue(a.isFinishing());
        Agent agent = stored(uid);
        assertEquals("Eva", agent.getName());
        assertEquals(779998887L, agent.getPhone());
        assertEquals("CAB-10", agent.getTaxiNumber());
        assertEquals(1, agent.getType());
        assertEquals(7.0, agent.getLatitude(), 0);
        assertEquals(80.0, agent.getLongitude(), 0);
        assertEquals("eve@example.com", agent.getMail());
    }

    @Test
    public void saveErrors() {
        AgentActivity a = open("fay@example.com");
        ((EditText) a.findViewById(R.id.userNameField)).setText("");
        a.findViewById(R.id.fab).performClick();
        assertEquals(a.getString(R.string.name_error), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.userNameField)).setText("Fay");
        ((EditText) a.findViewById(R.id.contactNumberField)).setText("0");
        ShadowToast.reset();
        a.findViewById(R.id.fab).performClick();
        assertEquals(a.getString(R.string.name_error), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.contactNumberField)).setText("phone");
        a.findViewById(R.id.fab).performClick();
        assertEquals(a.getString(R.string.phone_error2), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("Eve", stored(uid).getName());
    }

    @Test
    public void signOut() {
        AgentActivity a = open("gus@example.com");
        a.findViewById(R.id.signOutText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(a.getString(R.string.signed_out), ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void supportMailsAndCalls() {
        AgentActivity a = open("hal@example.com");
        a.findViewById(R.id.developerText).performClick();
        SupportActivity s = Robolectric.buildActivity(SupportActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        s.findViewById(R.id.mail).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(s.getString(R.string.developer_mail_heading) + uid, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(s.getString(R.string.developer_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        s.findViewById(R.id.call).performClick();
        assertNotEquals(Intent.ACTION_CALL, shadowOf(s).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(s).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        s.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(s).getNextStartedActivity());
        shadowOf(s.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        s.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(s.getString(R.string.developer_phone_uri), call.getDataString());
    }
}
