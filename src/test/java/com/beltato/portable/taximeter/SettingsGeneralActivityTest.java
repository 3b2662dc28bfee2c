/*
 * Tests the general settings screen. Values typed in are saved by the fab, which starts
 * TaxiMeterActivity with CLEAR_TOP and finishes the screen. TaxiMeterActivity.fare then reads them
 * from the default shared preferences, and they show again when the screen is reopened. A value
 * that fails to parse blocks saving with a snackbar. set and text write and read fields by view
 * id.
 */
package com.beltato.portable.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralActivityTest {
    @Test
    public void savedValuesReachTheMeterAndShowAgain() {
        Activity activity = Robolectric.buildActivity(SettingsGeneralActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.settingsDistance)).setSelection(1);
        set(activity, R.id.settingsSpeed, "2");
        set(activity, R.id.settingsCurrency, "Rs.");
        set(activity, R.id.settingsCent, "/=");
        set(activity, R.id.settingsTaxDescription, "VAT");
        set(activity, R.id.settingsDelayField, "7");
        activity.findViewById(R.id.fab).performClick();

        Intent meter = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaxiMeterActivity.class.getName(), meter.getComponent().getClassName());
        // CLEAR_TOP is checked by masking the flags, so other flags may be set as well.
        assertTrue((meter.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // 1 mile driven, counted at calibration 2, in miles.
        Hire hire = TaxiMeterActivity.fare(preferences, 1, 1609.344F, 0);
        // Measure 1 follows spinner position 1.
        assertEquals(1, hire.getDistanceMes());
        assertEquals(2F, hire.getDistance(), 0.001);

        Activity again = Robolectric.buildActivity(SettingsGeneralActivity.class).setup().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.settingsDistance)).getSelectedItemPosition());
        // On reopening, the speed field shows two decimals (2 becomes 2.00), while the delay field
        // shows 7 as typed.
        assertEquals("2.00", text(again, R.id.settingsSpeed));
        assertEquals("Rs.", text(again, R.id.settingsCurrency));
        assertEquals("/=", text(again, R.id.settingsCent));
        assertEquals("VAT", text(again, R.id.settingsTaxDescription));
        assertEquals("7", text(again, R.id.settingsDelayField));
    }

    @Test
    public void badNumberShowsFormatErrorAndStays() {
        Activity activity = Robolectric.buildActivity(SettingsGeneralActivity.class).setup().get();
        set(activity, R.id.settingsDelayField, "5.5");
        activity.findViewById(R.id.fab).performClick();
        // Idling lets the snackbar show before its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.format_error), text(activity, android.support.design.R.id.snackbar_text));
        // On the failed save, the activity neither finishes nor starts the meter.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void set(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
