/*
 * Tests the tariff screen, which open builds with a MODE extra. In mode 1 the tariff can be edited
 * and saved, and TaxiMeterActivity.fare then reads it from the default shared preferences; in mode
 * 0 it is shown read-only. Switches show or hide their fields as they change. Number fields that
 * fail to parse show a format error: a toast while typing and a snackbar on save, after which the
 * screen stays open.
 */
package com.beltato.portable.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTariffActivityTest {
    @Test
    public void savedTariffReachesTheMeter() {
        Activity activity = open(1);
        set(activity, R.id.settingsInitialField, "10");
        set(activity, R.id.settingsDistanceRange2, "1");
        set(activity, R.id.settingsMileField0, "2");
        set(activity, R.id.settingsMileField, "3");
        // One click on each switch leaves waiting off and tax on, as the visibility checks below
        // show.
        activity.findViewById(R.id.settingsSwitchWaiting).performClick();
        activity.findViewById(R.id.settingsSwitchTax).performClick();
        set(activity, R.id.settingsTax, "10");
        assertEquals(View.GONE, activity.findViewById(R.id.settingsWaitingField).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingsTax).getVisibility());
        activity.findViewById(R.id.fab).performClick();

        Intent meter = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaxiMeterActivity.class.getName(), meter.getComponent().getClassName());
        assertTrue((meter.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        // 2000 m at the default calibration 1.05 is 2.1 km: 10 + 1 x 2 + 1.1 x 3, no waiting.
        Hire hire = TaxiMeterActivity.fare(PreferenceManager.getDefaultSharedPreferences(activity), 1, 2000, 4);
        assertFalse(hire.isWaitActive());
        assertEquals(15.3F, hire.getCharge(), 0.001);
        // Tax is 10 percent of the 15.3 charge, giving 1.53.
        assertEquals(1.53F, hire.getTaxCharge(), 0.001);

        Activity again = open(1);
        // Reopening shows the saved switch state with its field hidden, and the tax rate as 10.00.
        assertFalse(((Switch) again.findViewById(R.id.settingsSwitchWaiting)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.settingsWaitingField).getVisibility());
        assertEquals("10.00", ((EditText) again.findViewById(R.id.settingsTax)).getText().toString());
    }

    @Test
    public void rangeLabelAndBadNumbers() {
        Activity activity = open(1);
        TextView label = activity.findViewById(R.id.settingsDistanceRange4);
        set(activity, R.id.settingsDistanceRange2, "2.46");
        assertEquals("2.5", label.getText().toString());
        set(activity, R.id.settingsDistanceRange2, "x");
        assertEquals(activity.getString(R.string.format_error), ShadowToast.getTextOfLatestToast());
        assertEquals("1.0", label.getText().toString());

        // Saving while the bad value is still in place shows the error as a snackbar and keeps the
        // screen open.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.format_error), snack.getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void modeZeroIsReadOnly() {
        // Mode 0 disables the fields, hides the minimum and tax cards and the fab, and titles the
        // screen as a view.
        AppCompatActivity activity = open(0);
        assertFalse(activity.findViewById(R.id.settingsInitialField).isEnabled());
        assertFalse(activity.findViewById(R.id.settingsSwitchDistance).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.initialCard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.minimumCard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.taxCard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(activity.getString(R.string.title_activity_tariff_view), activity.getSupportActionBar().getTitle());
    }

    private static AppCompatActivity open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsTariffActivity.class)
                .putExtra(CommonMethods.MODE, mode);
        return Robolectric.buildActivity(SettingsTariffActivity.class, intent).setup().get();
    }

    private static void set(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
