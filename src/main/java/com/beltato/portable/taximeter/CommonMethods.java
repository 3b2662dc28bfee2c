/*
 * Shared constants and small helpers: string keys for preferences and intent extras, default fare
 * settings and switches, the Firebase path segments projectId and users, and time formatting, hire
 * id and rounding utilities. AgentActivity takes USER_ID, LATITUDE, LONGITUDE, the enable flag
 * keys and the database path from here. getNewHireId reads the stored hires through PTDatabase, so
 * its result depends on what that database already holds.
 */
package com.beltato.portable.taximeter;

import android.content.Context;
import android.text.format.DateFormat;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

class CommonMethods {
    static final long UPDATE_INTERVAL = 2000;
    static final long FASTEST_INTERVAL = 2000;
    static final float SMALLEST_DISPLACEMENT = 0.00F;
    static final String MODE = "MODE";
    static final String TEXT_TOTAL = "TEXT_TOTAL";
    static final String TEXT_FROM = "TEXT_FROM";
    static final String TEXT_HEADER = "TEXT_HEADER";
    static final String TEXT_FOOTER = "TEXT_FOOTER";
    static final String TEXT_TAX = "TEXT_TAX";
    static final String TEXT_TOTAL_TAX = "TEXT_TOTAL_TAX";
    static final String TEXT_DIS = "TEXT_DIS";
    static final String TEXT_LENGTH = "TEXT_LENGTH";
    static final String TEXT_MIN = "TEXT_MIN";
    static final String TEXT_INIT = "TEXT_INIT";
    static final String TEXT_MAX = "TEXT_MAX";
    static final String TEXT_WAIT = "TEXT_WAIT";
    static final String TEXT_EXTRA = "TEXT_EXTRA";
    static final String INITIAL_ACTIVE = "INITIAL_ACTIVE";
    static final String DISTANCE_ACTIVE = "DISTANCE_ACTIVE";
    static final String WAITING_ACTIVE = "WAITING_ACTIVE";
    static final String MIN_ACTIVE = "MIN_ACTIVE";
    static final String MAX_ACTIVE = "MAX_ACTIVE";
    static final String TAX_ACTIVE = "TAX_ACTIVE";
    static final String EXTRAS_ACTIVE = "EXTRAS_ACTIVE";
    static final String INITIAL_CHARGE = "INITIAL_CHARGE";
    static final String DISTANCE_CHARGE = "DISTANCE_CHARGE";
    static final String WAIT_CHARGE = "WAIT_CHARGE";
    static final String MIN_CHARGE = "MIN_CHARGE";
    static final String MAX_CHARGE = "MAX_CHARGE";
    static final String TAX_CHARGE = "TAX_CHARGE";
    static final String TOTAL_TAX_CHARGE = "TOTAL_TAX_CHARGE";
    static final String EXTRAS_CHARGE = "EXTRAS_CHARGE";
    static final String CURRENCY = "CURRENCY";
    static final String MEASURE = "MEASURE";
    static final String CENT = "CENT";
    static final String FARE = "FARE";
    static final String DISTANCE = "DISTANCE";
    static final String WAIT = "WAIT";
    static final String STARTTIME = "STARTTIME";
    static final String ENDTIME = "ENDTIME";
    static final String LATITUDE = "LATITUDE";
    static final String LONGITUDE = "LONGITUDE";
    static final String TAG = "TAXIMET";
    static final float default_speed_calibration = 1.05F;
    static final String USER_ID = "USER_ID";
    static final String PROFILE_ENABLED = "PROFILE_ENABLED";
    static final String PRINT_ENABLED = "PRINT_ENABLED";
    static final String ADS_ENABLED = "ADS_ENABLED";
    static final float default_start_rate = 50F;
    static final float default_distance_rate = 30F;
    static final float default_distance_rate0 = 0F;
    static final int default_wait_delay = 5;
    static final float default_waiting_rate = 5F;
    static final float default_minimum_rate = 50F;
    static final float default_maximum_rate = 1000F;
    static final float default_tax = 0F;
    static final float default_rate_range = 1F;
    static final boolean default_initial_switch = true;
    static final boolean default_distance_switch = true;
    static final boolean default_waiting_switch = true;
    static final boolean default_minimum_switch = false;
    static final boolean default_maximum_switch = false;
    static final boolean default_tax_switch = false;
    /**
     * Top node of the database path; AgentActivity queries projectId and then users beneath it.
     */
    static final String projectId = "taxinet";
    static final String users = "users";

    static String timeString(Context context, Calendar time) {
        // The format follows the device's 12 or 24 hour setting for the given context.
        final java.text.DateFormat df = DateFormat.getTimeFormat(context);
        return df.format(time.getTime());
    }

    static String dateString(Context context, Calendar time) {
        final java.text.DateFormat df = DateFormat.getMediumDateFormat(context);
        return df.format(time.getTime());
    }

    static String customTimeString(Calendar time) {
        // Fixed US English pattern: the doubled quote prints a literal apostrophe before the two
        // digit year, and hh with a gives a 12 hour clock with an AM/PM marker.
        final SimpleDateFormat df = new SimpleDateFormat("MMM dd ''yy hh:mma", Locale.US);
        return String.format("%s", df.format(time.getTime()));
    }

    // Picks a random id between 1 and 1000000 that no stored hire uses yet
    static int getNewHireId(Context context) {
        PTDatabase pTDatabase = new PTDatabase(context);
        Random rand = new Random();
        ArrayList<Hire> arrayList_hire = pTDatabase.getArrayListHire();
        ArrayList<Integer> arrayList_hireId = new ArrayList<>();
        // A null hire list counts as no ids taken.
        if (arrayList_hire != null) {
            for (int i = 0; i < arrayList_hire.size(); i++) {
                arrayList_hireId.add(arrayList_hire.get(i).getId());
            }
        }
        // nextInt(1000000) yields 0 to 999999, so adding 1 gives 1 to 1000000.
        int rnd = rand.nextInt(1000000) + 1;
        // Draws again until the id is not taken; each contains check is a linear scan over the
        // boxed ids.
        while (arrayList_hireId.contains(rnd)) {
            rnd = rand.nextInt(1000000) + 1;
        }
        return rnd;
    }

    static float round(double d, int decimalPlace) {
        // valueOf goes through Double.toString, so 2.675 stays 2.675 instead of its binary
        // expansion and rounds half up to 2.68; 1.005 with two places gives 1.01, and a negative
        // place count rounds left of the point, so round(1250, -2) gives 1300.
        BigDecimal bd = BigDecimal.valueOf(d);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        // The rounded value is narrowed to the nearest float before it is returned.
        return bd.floatValue();
    }
}
