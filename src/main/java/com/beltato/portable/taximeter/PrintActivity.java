package com.beltato.portable.taximeter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.print.PrintHelper;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Print preview of one hire. It has no layout of its own: it builds the bill's texts from the
 * hire values in its launching intent, lets PreviewActivity edit them, then prints the edited
 * bill as a bitmap.
 */
public class PrintActivity extends AppCompatActivity {
    private static final int REQUEST_PREVIEW = 146;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The launching intent must carry the hire values (see HistoryListActivity).
        Bundle extras = getIntent().getExtras();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String currencyM = extras.getString(CommonMethods.CURRENCY);
        String cent = extras.getString(CommonMethods.CENT);
        float fare = extras.getFloat(CommonMethods.FARE);
        float taxCharge = extras.getFloat(CommonMethods.TAX_CHARGE);

        Calendar tempS = Calendar.getInstance();
        tempS.setTimeInMillis(extras.getLong(CommonMethods.STARTTIME));
        Calendar tempE = Calendar.getInstance();
        tempE.setTimeInMillis(extras.getLong(CommonMethods.ENDTIME));

        // Duration split as in HistoryListActivity, for example 5,430,000 ms gives 1 h 30 min.
        long longTime = extras.getLong(CommonMethods.ENDTIME) - extras.getLong(CommonMethods.STARTTIME);
        int hours = (int) (longTime / 3600000);
        int mins = (int) (longTime / (1000 * 60)) % 60;
        String measure = getString(R.string.km);
        if (extras.getInt(CommonMethods.MEASURE) == 0) {
            measure = getString(R.string.km);
        } else if (extras.getInt(CommonMethods.MEASURE) == 1) {
            measure = getString(R.string.mile);
        }

        String textFrom = String.format(Locale.getDefault(), "%s : %s", getString(R.string.print_start_hire),
                CommonMethods.customTimeString(tempS));
        String textTo = String.format(Locale.getDefault(), "%s : %s", getString(R.string.print_end_hire),
                CommonMethods.customTimeString(tempE));
        String textPeriod = String.format(Locale.getDefault(), "%s : %d %s %d %s", getString(R.string.time),
                hours, getString(R.string.hoursList), mins, getString(R.string.minutesList));

        if (savedInstanceState == null) {
            Intent intent = new Intent(context, PreviewActivity.class);
            intent.putExtra(CommonMethods.TEXT_HEADER, preferences.getString("header", getString(R.string.default_header)));
            intent.putExtra(CommonMethods.TEXT_FOOTER, preferences.getString("footer", getString(R.string.default_footer)));
            // PreviewActivity splits this on '|' into its From, To and Period fields.
            intent.putExtra(CommonMethods.TEXT_FROM, textFrom + "|" + textTo + "|" + textPeriod);
            intent.putExtra(CommonMethods.TEXT_INIT, String.format(Locale.getDefault(), "%s :", getString(R.string.print_initial_fare)));
            // The distance uses %s, so it prints in Java's default float form, not rounded.
            intent.putExtra(CommonMethods.TEXT_DIS, String.format(Locale.getDefault(), "%s %s %s :", getString(R.string.print_distance_fare),
                    extras.getFloat(CommonMethods.DISTANCE), measure));
            intent.putExtra(CommonMethods.TEXT_WAIT, String.format(Locale.getDefault(), "%s %.1f %s :", getString(R.string.print_wait_fare),
                    extras.getFloat(CommonMethods.WAIT), getString(R.string.print_minutes)));
            intent.putExtra(CommonMethods.TEXT_TOTAL, String.format(Locale.getDefault(), "%s :", getString(R.string.print_total_fare)));
            intent.putExtra(CommonMethods.TEXT_MIN, String.format(Locale.getDefault(), "%s :", getString(R.string.print_minimum_fare)));
            intent.putExtra(CommonMethods.TEXT_MAX, String.format(Locale.getDefault(), "%s :", getString(R.string.print_maximum_fare)));
            intent.putExtra(CommonMethods.TEXT_TAX, String.format(Locale.getDefault(), "%s :", preferences.getString("tax_desc", getString(R.string.tax))));
            intent.putExtra(CommonMethods.TEXT_TOTAL_TAX, String.format(Locale.getDefault(), "%s :", getString(R.string.print_total_tax_fare)));
            intent.putExtra(CommonMethods.TEXT_EXTRA, "");

            // Amounts are the currency prefix, the value to two decimals, then the cent suffix.
            intent.putExtra(CommonMethods.FARE, String.format(Locale.getDefault(), "%s%.2f%s", currencyM, fare, cent));
            intent.putExtra(CommonMethods.INITIAL_CHARGE, String.format(Locale.getDefault(), "%s%.2f%s", currencyM,
                    extras.getFloat(CommonMethods.INITIAL_CHARGE), cent));
            intent.putExtra(CommonMethods.DISTANCE_CHARGE, String.format(Locale.getDefault(), "%s%.2f%s", currencyM,
                    extras.getFloat(CommonMethods.DISTANCE_CHARGE), cent));
            intent.putExtra(CommonMethods.WAIT_CHARGE, String.format(Locale.getDefault(), "%s%.2f%s", currencyM,
                    extras.getFloat(CommonMethods.WAIT_CHARGE), cent));
            intent.putExtra(CommonMethods.MIN_CHARGE, String.format(Locale.getDefault(), "%s%.2f%s", currencyM,
                    extras.getFloat(CommonMethods.MIN_CHARGE), cent));
            intent.putExtra(CommonMethods.MAX_CHARGE, String.format(Locale.getDefault(), "%s%.2f%s", currencyM,
                    extras.getFloat(CommonMethods.MAX_CHARGE), cent));
            intent.putExtra(CommonMethods.TAX_CHARGE, String.format(Locale.getDefault(), "%s%.2f%s", currencyM, taxCharge, cent));
            // The total with tax is the fare plus its tax charge.
            intent.putExtra(CommonMethods.TOTAL_TAX_CHARGE, String.format(Locale.getDefault(), "%s%.2f%s", currencyM, fare + taxCharge, cent));

            intent.putExtra(CommonMethods.INITIAL_ACTIVE, extras.getBoolean(CommonMethods.INITIAL_ACTIVE));
            intent.putExtra(CommonMethods.DISTANCE_ACTIVE, extras.getBoolean(CommonMethods.DISTANCE_ACTIVE));
            intent.putExtra(CommonMethods.WAITING_ACTIVE, extras.getBoolean(CommonMethods.WAITING_ACTIVE));
            intent.putExtra(CommonMethods.MIN_ACTIVE, extras.getBoolean(CommonMethods.MIN_ACTIVE));
            intent.putExtra(CommonMethods.MAX_ACTIVE, extras.getBoolean(CommonMethods.MAX_ACTIVE));
            intent.putExtra(CommonMethods.TAX_ACTIVE, extras.getBoolean(CommonMethods.TAX_ACTIVE));
            startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == RESULT_OK) {
                PrintHelper printHelper = new PrintHelper(context);
                // Fit keeps the whole bill on the page; the default fill would crop it.
                printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                printHelper.printBitmap(getString(R.string.app_name), billBitmap(data.getExtras()), new PrintFinishCallback());
            } else {
                finish();
            }
        }
    }

    /**
     * Draws the edited bill: labels on the left and amounts on the right, black on white. Rows
     * are shown only when their *_ACTIVE flag in the launching intent is set.
     */
    Bitmap billBitmap(Bundle bill) {
        Bundle extras = getIntent().getExtras();
        ArrayList<String[]> lines = new ArrayList<>();
        for (String line : bill.getString(CommonMethods.TEXT_HEADER).split("\n")) {
            lines.add(new String[]{line, ""});
        }
        // TEXT_FROM comes back as the From, To and Period lines joined by '|'.
        for (String line : bill.getString(CommonMethods.TEXT_FROM).split("\\|")) {
            lines.add(new String[]{line, ""});
        }
        if (extras.getBoolean(CommonMethods.INITIAL_ACTIVE)) {
            lines.add(new String[]{bill.getString(CommonMethods.TEXT_INIT), bill.getString(CommonMethods.INITIAL_CHARGE)});
        }
        if (extras.getBoolean(CommonMethods.DISTANCE_ACTIVE)) {
            lines.add(new String[]{bill.getString(CommonMethods.TEXT_DIS), bill.getString(CommonMethods.DISTANCE_CHARGE)});
        }
        if (extras.getBoolean(CommonMethods.WAITING_ACTIVE)) {
            lines.add(new String[]{bill.getString(CommonMethods.TEXT_WAIT), bill.getString(CommonMethods.WAIT_CHARGE)});
        }
        if (extras.getBoolean(CommonMethods.MIN_ACTIVE)) {
            lines.add(new String[]{bill.getString(CommonMethods.TEXT_MIN), bill.getString(CommonMethods.MIN_CHARGE)});
        }
        if (extras.getBoolean(CommonMethods.MAX_ACTIVE)) {
            lines.add(new String[]{bill.getString(CommonMethods.TEXT_MAX), bill.getString(CommonMethods.MAX_CHARGE)});
        }
        lines.add(new String[]{bill.getString(CommonMethods.TEXT_TOTAL), bill.getString(CommonMethods.FARE)});
        if (extras.getBoolean(CommonMethods.TAX_ACTIVE)) {
            lines.add(new String[]{bill.getString(CommonMethods.TEXT_TAX), bill.getString(CommonMethods.TAX_CHARGE)});
            lines.add(new String[]{bill.getString(CommonMethods.TEXT_TOTAL_TAX), bill.getString(CommonMethods.TOTAL_TAX_CHARGE)});
        }
        for (String line : bill.getString(CommonMethods.TEXT_FOOTER).split("\n")) {
            lines.add(new String[]{line, ""});
        }

        Paint paintDefault = new Paint();
        paintDefault.setColor(Color.BLACK);
        paintDefault.setAntiAlias(true);
        paintDefault.setTextSize(24);
        Paint paintDefaultRight = new Paint(paintDefault);
        paintDefaultRight.setTextAlign(Paint.Align.RIGHT);

        // One line height per row plus one for the top and bottom margins.
        int lineHeight = (int) (paintDefault.descent() - paintDefault.ascent());
        Bitmap bitmap = Bitmap.createBitmap(750, (lines.size() + 1) * lineHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int offset = lineHeight;
        for (String[] line : lines) {
            canvas.drawText(line[0], 20, offset, paintDefault);
            canvas.drawText(line[1], 730, offset, paintDefaultRight);
            offset += lineHeight;
        }
        return bitmap;
    }

    /**
     * The print framework drops the job when its activity is destroyed, so this activity
     * finishes only once printing is done or cancelled.
     */
    class PrintFinishCallback implements PrintHelper.OnPrintFinishCallback {
        @Override
        public void onFinish() {
            finish();
        }
    }
}
