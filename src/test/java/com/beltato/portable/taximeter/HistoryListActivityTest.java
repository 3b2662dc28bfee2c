/*
 * Exercises the hire history screen under Robolectric. Each test first stores its hires through
 * hire, which writes them to PTDatabase, and then calls start, which opens HistoryListActivity
 * with print and profile extras and lays out its list so that rows exist as view holders. The
 * fields a and rv are set only by start, so every assertion on them has to come after it. From
 * there the tests drive the range spinner, the date and time pickers, sum mode and the delete-all
 * dialog. They also cover row taps into the print and preview screens, and the permission prompt
 * that a long press raises.
 */
package com.beltato.portable.taximeter;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryListActivityTest {
    /**
     * Minute, hour and day in milliseconds (60000, 3600000 and 86400000); every hire time below is
     * an offset built from these.
     */
    private static final long M = 60000, H = 60 * M, D = 24 * H;
    /**
     * Taken once per test instance, so all hire end times and the range checks measure from the
     * same moment.
     */
    private final long now = System.currentTimeMillis();
    private HistoryListActivity a;
    private RecyclerView rv;

    /** Stores a hire as the meter does: id 1, 3.. in miles, 2, 4.. in km; tax is a tenth. */
    private void hire(int id, long end, long dur, float charge, boolean tax) throws Exception {
        // In this helper the tax charge is always a tenth of the charge, but it only counts when
        // tax is active. For example, hire 1 at 12.5 with tax gives 1.25 and a shown price of
        // 13.75. Distance equals the id, so hire 1 covers 1.0 and hire 2 covers 2.0.
        Hire h = new Hire(id);
        h.setLongStarted(end - dur);
        h.setLongEnded(end);
        h.setCharge(charge);
        h.setTaxCharge(charge / 10);
        h.setTaxActive(tax);
        h.setDistance(id);
        h.setDistanceMes(id % 2);
        h.setInitialActive(true);
        h.setDistanceActive(true);
        // A fresh PTDatabase is opened on the application context for each stored hire.
        new PTDatabase(RuntimeEnvironment.getApplication()).addHire(h);
        Thread.sleep(2); // distinct creation times
    }

    /** Opens History as the meter's menu does, lays out its list and returns the first row. */
    private myViewHolder start(boolean profile) {
        // PRINT_ENABLED is always true here, while profile decides whether tapping a row opens
        // printing, as rowsOpenNothingWithoutProfile checks.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HistoryListActivity.class)
                .putExtra(CommonMethods.PRINT_ENABLED, true).putExtra(CommonMethods.PROFILE_ENABLED, profile);
        // setup() takes the activity through create, start and resume, so its list is bound before
        // the layout below.
        a = Robolectric.buildActivity(HistoryListActivity.class, i).setup().get();
        rv = a.findViewById(R.id.recyclerview);
        // A RecyclerView creates view holders only during layout. Without this measure and layout
        // at a fixed 480 by 800, findViewHolderForAdapterPosition would find no row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // Row 0 is the newest hire shown, because the list runs newest first.
        return (myViewHolder) rv.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void spinnerPositionsListTheirRangeNewestFirst() throws Exception {
        // The hires end 1 and 2 hours, 3 days, 10 days and 40 days back. Hire 1 ran for 90
        // minutes, so it started 3.5 hours ago.
        hire(1, now - 2 * H, 90 * M, 12.5f, true);
        hire(2, now - H, 30 * M, 20, false);
        hire(3, now - 3 * D, H, 30, false);
        hire(4, now - 10 * D, H, 40, false);
        hire(5, now - 40 * D, H, 50, false);
        myViewHolder first = start(false);
        // The opening range holds only the two hires from the last few hours.
        assertEquals(2, rv.getAdapter().getItemCount());
        // Newest first: hire 2 ended an hour ago and has no tax, so it shows 20.00, and its even
        // id puts it in km.
        assertEquals("$20.00", first.mPriceView.getText().toString());
        assertEquals(a.getString(R.string.km), first.label_price_unit.getText().toString());
        myViewHolder second = (myViewHolder) rv.findViewHolderForAdapterPosition(1);
        // Hire 1 shows its charge plus tax, 12.50 + 1.25 = 13.75, because its tax is active. Its
        // distance of 1.0 comes from its id, and the mile label comes from its odd id.
        assertEquals("$13.75", second.mPriceView.getText().toString());
        assertEquals("1.0", second.subtext_distance.getText().toString());
        assertEquals(a.getString(R.string.mile), second.label_price_unit.getText().toString());
        Calendar s = Calendar.getInstance();
        s.setTimeInMillis(now - 2 * H - 90 * M);
        // The row text is the hire's start time, end minus duration, formatted by
        // customTimeString.
        assertEquals(CommonMethods.customTimeString(s), second.mContentView.getText().toString());

        Spinner spinner = a.findViewById(R.id.listSpinner);
        // Position 1 widens the range to take in the 3-day-old hire, and position 2 adds the
        // 10-day-old one. The 40-day-old hire falls in neither range.
        spinner.setSelection(1);
        // Idling the main looper lets the new selection take effect before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rv.getAdapter().getItemCount());
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rv.getAdapter().getItemCount());
    }

    @Test
    public void pickersSetACustomRange() throws Exception {
        // c is 20 days back at 10:00. Hire 1 runs from 9:00 to 10:00 and hire 2 from 13:00 to
        // 14:00 that day, so a range of 9:00 to 12:00 takes in hire 1 only.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -20);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        hire(1, c.getTimeInMillis(), H, 10, false);
        hire(2, c.getTimeInMillis() + 4 * H, H, 10, false);
        start(false);
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
        // Each row holds a view id followed by either year, month and day for a date picker or
        // hour and minute for a time picker. The row length, 4 or 3, tells the loop which dialog
        // to expect.
        int[][] picks = {{R.id.fromDate, y, m, d}, {R.id.fromTime, 9, 0}, {R.id.toDate, y, m, d}, {R.id.toTime, 12, 0}};
        for (int[] p : picks) {
            a.findViewById(p[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The click opens its picker as the latest dialog, which the loop then sets and
            // confirms with the positive button.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (p.length == 4) {
                ((DatePickerDialog) dialog).updateDate(p[1], p[2], p[3]);
            } else {
                ((TimePickerDialog) dialog).updateTime(p[1], p[2]);
            }
            ((android.app.AlertDialog) dialog).getButton(BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the pickers are set, the spinner shows position 3, the custom range.
        assertEquals(3, ((Spinner) a.findViewById(R.id.listSpinner)).getSelectedItemPosition());
        assertEquals(1, rv.getAdapter().getItemCount());
        // The from and to labels show the picked hours on the same day, formatted by timeString;
        // the minutes in c are already 0.
        c.set(Calendar.HOUR_OF_DAY, 9);
        assertEquals(CommonMethods.timeString(a, c), ((TextView) a.findViewById(R.id.fromTime)).getText().toString());
        c.set(Calendar.HOUR_OF_DAY, 12);
        assertEquals(CommonMethods.timeString(a, c), ((TextView) a.findViewById(R.id.toTime)).getText().toString());
    }

    @Test
    public void sumModeTotalsTheRange() throws Exception {
        // The range at position 1 takes in hire 1 (12.50, tax on, 90 min, distance 1) and hire 2
        // (20, 30 min, distance 2). Hire 3, 10 days back, falls outside it.
        hire(1, now - 2 * H, 90 * M, 12.5f, true);
        hire(2, now - 3 * D, 30 * M, 20, false);
        hire(3, now - 10 * D, H, 40, true);
        start(false);
        ((Spinner) a.findViewById(R.id.listSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Sum mode hides the list and shows the summary card instead.
        a.findViewById(R.id.chkSum).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardview).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        // The totals are: fare with tax 12.50 + 1.25 + 20 = 33.75, tax 1.25, fare 32.50, time 90 +
        // 30 min = 2 h 0 min, distance 1 + 2 = 3.0 with the km label, and a count of 2.
        assertEquals(String.format("%s: $33.75\n%s: $1.25\n%s: $32.50\n%s: 2 %s 0 %s\n%s: 3.0 %s\n%s: 2",
                        a.getString(R.string.fareTaxList), a.getString(R.string.taxList), a.getString(R.string.fareList),
                        a.getString(R.string.time), a.getString(R.string.hoursList), a.getString(R.string.minutesList),
                        a.getString(R.string.distanceList), a.getString(R.string.km), a.getString(R.string.countList)),
                ((TextView) a.findViewById(R.id.textSummary)).getText().toString());
    }

    @Test
    public void deleteAllDeletesTheHiresShown() throws Exception {
        // Only the 2-hour-old hire is in the opening range; the 40-day-old one is not.
        hire(1, now - 2 * H, H, 10, false);
        hire(2, now - 40 * D, H, 10, false);
        start(false);
        // Delete all asks for confirmation, and the positive button carries out the delete.
        shadowOf(a).clickMenuItem(R.id.action_delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.list_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rv.getAdapter().getItemCount());
        // Only id 2, the hire outside the shown range, survives, so delete all removes just what
        // the list shows.
        assertEquals(2, new PTDatabase(a).getArrayListHire().get(0).getId());
        assertEquals(1, new PTDatabase(a).getArrayListHire().size());
    }

    @Test
    public void deleteAllKeepsHiresOnNoAndInSumMode() throws Exception {
        hire(1, now - 2 * H, H, 10, false);
        start(false);
        // Declining the dialog keeps the hire.
        shadowOf(a).clickMenuItem(R.id.action_delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In sum mode, confirming delete all deletes nothing and shows no toast, so both paths
        // leave the single hire in place.
        a.findViewById(R.id.chkSum).performClick();
        shadowOf(a).clickMenuItem(R.id.action_delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new PTDatabase(a).getArrayListHire().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs with Robolectric's native graphics, so Paint metrics and the bill bitmap come from real
     * text measurement, which the height check at the end relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapPrintsTheEditedBill() throws Exception {
        hire(1, now - 2 * H, 90 * M, 12.5f, true);
        // Profile is on, so tapping the row starts PrintActivity.
        myViewHolder row = start(true);
        row.itemView.performClick();
        Intent print = shadowOf(a).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        // The row's print button starts PrintActivity with the same extras as the row tap.
        row.mPrint.performClick();
        assertEquals(print.getExtras().toString(), shadowOf(a).getNextStartedActivity().getExtras().toString());

        // A PrintActivity built from that intent starts PreviewActivity for a result, carrying the
        // bill texts.
        PrintActivity p = Robolectric.buildActivity(PrintActivity.class, print).setup().get();
        Intent bill = shadowOf(p).getNextStartedActivityForResult().intent;
        // FARE is the bare charge, while TOTAL_TAX_CHARGE adds the 1.25 tax.
        assertEquals("$12.50", bill.getStringExtra(CommonMethods.FARE));
        assertEquals("$13.75", bill.getStringExtra(CommonMethods.TOTAL_TAX_CHARGE));
        PreviewActivity v = Robolectric.buildActivity(PreviewActivity.class, bill).setup().get();
        assertEquals("$12.50", ((TextView) v.findViewById(R.id.textTotalCharge)).getText().toString());
        // The period line shows the 90-minute duration as 1 h 30 min.
        assertEquals(String.format("%s : 1 %s 30 %s", a.getString(R.string.time), a.getString(R.string.hoursList),
                a.getString(R.string.minutesList)), ((TextView) v.findViewById(R.id.textPreviewPeriod)).getText().toString());
        // This hire sets no waiting, so the wait row is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.textPreviewWait).getVisibility());
        ((EditText) v.findViewById(R.id.textPreviewHeader)).setText("CAB 7\nCity");
        ((EditText) v.findViewById(R.id.textPreviewPeriod)).setText("Time : 2 h");
        // The fab finishes the preview with RESULT_OK and a result intent that holds the edited
        // texts.
        v.findViewById(R.id.fab).performClick();
        assertTrue(v.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        Intent edited = shadowOf(v).getResultIntent();
        assertEquals("CAB 7\nCity", edited.getStringExtra(CommonMethods.TEXT_HEADER));
        // TEXT_FROM ends with the period line after its last '|', and the edit replaces only that
        // last segment.
        assertEquals(bill.getStringExtra(CommonMethods.TEXT_FROM).replaceFirst("[^|]*$", "Time : 2 h"),
                edited.getStringExtra(CommonMethods.TEXT_FROM));

        // Hands the edited result back to PrintActivity, as the preview's finish would.
        shadowOf(p).receiveResult(bill, Activity.RESULT_OK, edited);
        assertFalse(p.isFinishing()); // waits for the print job
        // Rows: the edited header's two lines, from, to, period, initial, distance, total, tax,
        // total with tax, footer; and a margin.
        Paint paint = new Paint();
        // Each bill row is one line of text at size 24, so its height is descent minus ascent.
        // Twelve of these (the eleven rows plus the margin) give the bitmap height.
        paint.setTextSize(24);
        assertEquals(12 * (int) (paint.descent() - paint.ascent()), p.billBitmap(edited.getExtras()).getHeight());
    }

    @Test
    public void cancelledPreviewPrintsNothing() throws Exception {
        hire(1, now - 2 * H, H, 10, false);
        // Profile is on, so the tap starts PrintActivity, which then opens a preview.
        start(true).itemView.performClick();
        PrintActivity p = Robolectric.buildActivity(PrintActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Intent bill = shadowOf(p).getNextStartedActivityForResult().intent;
        PreviewActivity v = Robolectric.buildActivity(PreviewActivity.class, bill).setup().get();
        // The home button leaves the preview without going through the fab.
        shadowOf(v).clickMenuItem(android.R.id.home);
        assertTrue(v.isFinishing());
        // PrintActivity receives whatever result the preview left and finishes, so nothing is
        // printed.
        shadowOf(p).receiveResult(bill, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        assertTrue(p.isFinishing());
    }

    @Test
    public void rowsOpenNothingWithoutProfile() throws Exception {
        hire(1, now - 2 * H, H, 10, false);
        myViewHolder row = start(false);
        // With profile off, neither the row tap nor the print button starts an activity.
        row.itemView.performClick();
        row.mPrint.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void longPressAsksStoragePermissionBeforeTheBill() throws Exception {
        hire(1, now - 2 * H, H, 10, false);
        myViewHolder row = start(false);
        // A long press shows a dialog, and declining it requests no permission.
        row.mCView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getLastRequestedPermission());
        row.mCView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(a).getLastRequestedPermission().requestedPermissions[0].endsWith("_EXTERNAL_STORAGE"));
    }
}
