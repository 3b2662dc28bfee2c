/*
 * Checks that the header and footer saved in print settings reach the preview. The fab saves them
 * and finishes the screen. A PrintActivity built from hire extras then starts PreviewActivity for
 * a result, with the saved texts as its extras.
 */
package com.beltato.portable.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsPrintActivityTest {
    @Test
    public void headerAndFooterReachThePrintPreview() {
        Activity settings = Robolectric.buildActivity(SettingsPrintActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.settingsHeader)).setText("CITY CABS\nColombo");
        ((EditText) settings.findViewById(R.id.settingsFooter)).setText("Drive safe");
        settings.findViewById(R.id.fab).performClick();
        assertTrue(settings.isFinishing());

        // A hire's extras as History sends them.
        Intent hire = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class)
                .putExtra(CommonMethods.STARTTIME, 1000000L).putExtra(CommonMethods.ENDTIME, 2800000L)
                .putExtra(CommonMethods.FARE, 80F).putExtra(CommonMethods.CURRENCY, "$").putExtra(CommonMethods.CENT, "")
                .putExtra(CommonMethods.MEASURE, 0).putExtra(CommonMethods.DISTANCE, 1F).putExtra(CommonMethods.WAIT, 0F)
                .putExtra(CommonMethods.INITIAL_CHARGE, 50F).putExtra(CommonMethods.DISTANCE_CHARGE, 30F)
                .putExtra(CommonMethods.INITIAL_ACTIVE, true).putExtra(CommonMethods.DISTANCE_ACTIVE, true);
        Activity print = Robolectric.buildActivity(PrintActivity.class, hire).setup().get();
        // Building PrintActivity is enough to start the preview; no click is needed.
        Intent preview = shadowOf(print).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The header keeps its line break.
        assertEquals("CITY CABS\nColombo", preview.getStringExtra(CommonMethods.TEXT_HEADER));
        assertEquals("Drive safe", preview.getStringExtra(CommonMethods.TEXT_FOOTER));
    }
}
