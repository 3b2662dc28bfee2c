/*
 * Tests that each row of the settings list starts its screen with the extras that screen needs.
 * FirebaseAuth's instance is shared across tests, so the test signs out first and the After method
 * signs out again. open clicks a row and returns the next started intent, consuming it. Row 3 goes
 * to sign-up when nobody is signed in and to the agent screen with the user's id once an account
 * exists. In both cases it passes on the coordinates from the list's own intent.
 */
package com.beltato.portable.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsListActivityTest {
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void eachRowOpensItsScreen() {
        FirebaseAuth.getInstance().signOut();
        // The coordinates given to the list are forwarded to the sign-up and agent screens.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SettingsListActivity.class)
                .putExtra(CommonMethods.LATITUDE, 6.9).putExtra(CommonMethods.LONGITUDE, 79.8);
        SettingsListActivity activity = Robolectric.buildActivity(SettingsListActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ListView list = activity.findViewById(R.id.settings_names);

        assertEquals(SettingsGeneralActivity.class.getName(), open(list, shadow, 0).getComponent().getClassName());
        Intent tariff = open(list, shadow, 1);
        assertEquals(SettingsTariffActivity.class.getName(), tariff.getComponent().getClassName());
        // The tariff row opens in mode 1, the mode in which the tariff screen can be edited.
        assertEquals(1, tariff.getIntExtra(CommonMethods.MODE, 0));
        assertEquals(SettingsPrintActivity.class.getName(), open(list, shadow, 2).getComponent().getClassName());

        Intent signUp = open(list, shadow, 3);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(6.9, signUp.getDoubleExtra(CommonMethods.LATITUDE, 0), 0);
        assertEquals(79.8, signUp.getDoubleExtra(CommonMethods.LONGITUDE, 0), 0);

        // Creating the account leaves a current user, so the same row now opens the agent screen.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("list@test.lk", "secret1");
        Intent agent = open(list, shadow, 3);
        assertEquals(AgentActivity.class.getName(), agent.getComponent().getClassName());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), agent.getStringExtra(CommonMethods.USER_ID));
        assertEquals(6.9, agent.getDoubleExtra(CommonMethods.LATITUDE, 0), 0);
        assertEquals(79.8, agent.getDoubleExtra(CommonMethods.LONGITUDE, 0), 0);
    }

    private static Intent open(ListView list, ShadowActivity shadow, int position) {
        shadowOf(list).performItemClick(position);
        return shadow.getNextStartedActivity();
    }
}
