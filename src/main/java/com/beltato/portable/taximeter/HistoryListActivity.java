/*
 * Shows saved taxi hires from PTDatabase, limited to a time window, either as a list or as one
 * summed card, and can delete them or save one as a PDF bill. onResume reloads every hire, then
 * timeRangeChanged sets startTime and endTime from the spinner preset or keeps the picker values,
 * and calls filterByRange. filterByRange either fills mListItems with the hires whose end time
 * lies strictly inside the window, or adds them into the summary text. A confirmed long press on a
 * row copies that hire's formatted fields into the activity's preview fields through openDetails,
 * and saveBill then draws those fields on a PDF page on a background thread. When storage
 * permission is missing, the grant callback runs saveBill later with the same fields.
 */
package com.beltato.portable.taximeter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Activity state is shared by its inner listener classes and the adapter: they read and write
 * startTime, endTime, sum and mListItems directly, and then call timeRangeChanged or filterByRange
 * to redraw.
 */
public class HistoryListActivity extends AppCompatActivity {
    private TextView fromDate, fromTime, toDate, toTime;
    /**
     * Bounds of the window. filterByRange keeps a hire only when its end time is after startTime
     * and before endTime, so both ends are exclusive.
     */
    private Calendar startTime, endTime;
    private Spinner trackTime;
    private RecyclerView.Adapter<myViewHolder> mAdapter;
    /**
     * Backs HistoryAdapter. updateList fills it with every hire and filterByRange with the hires
     * in range, and both sort it newest-created first before notifying the adapter.
     */
    private ArrayList<Hire> mListItems;
    private CardView cardView;
    private RecyclerView recyclerView;
    private PTDatabase aPTDatabase;
    /**
     * Mirrors the sum checkbox. When true, filterByRange shows the summary card, hides the list
     * and leaves mListItems empty.
     */
    private boolean sum;
    private Context context;
    /**
     * Amounts are printed as currencyM, then the value with two decimals, then cent; for example
     * "$", 12.5 and "" give "$12.50".
     */
    private String currencyM;
    private String cent;
    private SharedPreferences preferences;
    private TextView textSummary;
    /**
     * The preview fields and flags below are written by openDetails on the UI thread and read by
     * the saveBill thread. They hold the last hire passed to openDetails, which is also what a
     * saveBill started from onRequestPermissionsResult prints.
     */
    private String previewHeader;
    private String previewFrom;
    private String previewInit;
    private String previewDistance;
    private String previewWait;
    private String previewTotal;
    private String previewMin;
    private String previewMax;
    private String previewTax;
    private String previewTotalTax;
    private String previewInitialCharge;
    private String previewDistanceCharge;
    private String previewWaitCharge;
    private String previewExtra;
    private String previewTotalCharge;
    private String previewFooter;
    private String previewMinCharge;
    private String previewMaxCharge;
    private String previewTaxCharge;
    private String previewTotalTaxCharge;
    /**
     * timeE is the chosen hire's end time in milliseconds; saveBill uses it both as the printed
     * reference number and in the PDF file name.
     */
    private long timeS, timeE;
    /**
     * Each flag decides whether saveBill draws the matching line of the bill.
     */
    private boolean initialActive;
    private boolean distanceActive;
    private boolean waitActive;
    private boolean minActive;
    private boolean maxActive;
    private boolean taxActive;
    private boolean extrasActive;
    /**
     * Read from the launching intent's extras in onCreate. profile_enabled gates opening
     * PrintActivity from a row tap or its print button.
     */
    private String user_id;
    private boolean print_enabled;
    private boolean profile_enabled;

    /**
     * One listener object per picker role, reused for every dialog shown; the date listeners
     * change only the date of their Calendar and the time listeners only the time of day.
     */
    private final DatePickerDialog.OnDateSetListener onStartDate = new StartDateSetListener();
    private final DatePickerDialog.OnDateSetListener onEndDate = new EndDateSetListener();
    private final TimePickerDialog.OnTimeSetListener onStartTime = new StartTimeSetListener();
    private final TimePickerDialog.OnTimeSetListener onEndTime = new EndTimeSetListener();
    private int timeRange = 0;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_STORAGE = 145;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.title_activity_history_list));

        context = this;

        // The activity must be started with extras, because getExtras returns null for an intent
        // without them and the reads below would then throw.
        Bundle bundle = getIntent().getExtras();
        print_enabled = bundle.getBoolean("PRINT_ENABLED", false);
        profile_enabled = bundle.getBoolean("PROFILE_ENABLED", false);
        user_id = bundle.getString("USER_ID", "");

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing "cent" preference becomes the empty string, so amounts then end right after
        // the number.
        currencyM = preferences.getString("currency", getString(R.string.default_currency));
        cent = preferences.getString("cent", "");
        recyclerView = findViewById(R.id.recyclerview);
        cardView = findViewById(R.id.cardview);
        textSummary = findViewById(R.id.textSummary);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mListItems = new ArrayList<>();
        mAdapter = new HistoryAdapter();
        recyclerView.setAdapter(mAdapter);
        aPTDatabase = new PTDatabase(context);

        fromDate = findViewById(R.id.fromDate);
        fromTime = findViewById(R.id.fromTime);
        toDate = findViewById(R.id.toDate);
        toTime = findViewById(R.id.toTime);

        // One hour back to now. onResume runs timeRangeChanged right after onCreate, and spinner
        // position 0 replaces this with the last day.
        startTime = Calendar.getInstance();
        startTime.add(Calendar.HOUR, -1);
        endTime = Calendar.getInstance();

        fromDate.setText(CommonMethods.dateString(context, startTime));
        fromTime.setText(CommonMethods.timeString(context, startTime));
        toDate.setText(CommonMethods.dateString(context, endTime));
        toTime.setText(CommonMethods.timeString(context, endTime));
        trackTime = findViewById(R.id.listSpinner);
        ArrayAdapter<CharSequence> adapter_time = ArrayAdapter.createFromResource(this,
                R.array.time_array, android.R.layout.simple_spinner_item);
        adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        trackTime.setAdapter(adapter_time);
        // Selecting any spinner item calls timeRangeChanged. Positions 0 to 2 are presets, and any
        // other position keeps the Calendars the pickers set.
        trackTime.setOnItemSelectedListener(new TimeRangeItemSelectedListener());
        trackTime.setSelection(0);

        CheckBox chkSum = findViewById(R.id.chkSum);
        chkSum.setOnCheckedChangeListener(new SumCheckedChangeListener());

    }

    @Override
    public void onResume() {
        super.onResume();
        // updateList loads every hire, then timeRangeChanged clears the list and refills it by
        // range, so the list shown after resuming is the filtered one.
        updateList();
        timeRangeChanged();
    }

    /**
     * Copies every hire from the database into mListItems, sorts them and notifies the adapter; a
     * null result from the database leaves the list empty.
     */
    private void updateList() {
        mListItems.clear();
        ArrayList<Hire> tempArray = aPTDatabase.getArrayListHire();
        if (tempArray != null) {
            for (int i = 0; i < tempArray.size(); i++) {
                mListItems.add(tempArray.get(i));
            }
        }
        sortArray();
        mAdapter.notifyDataSetChanged();
    }

    private void sortArray() {
        Collections.sort(mListItems, new CreatedDescComparator());
    }

    /**
     * Positions 0, 1 and 2 set the window to the last day, week or month ending now. For example,
     * at 10:00 on the 15th, position 1 gives 10:00 on the 8th to now. Any other position leaves
     * both Calendars as the pickers left them. The four labels are then refreshed and the list or
     * summary rebuilt.
     */
    private void timeRangeChanged() {
        switch (trackTime.getSelectedItemPosition()) {
            case 0:
                startTime = Calendar.getInstance();
                endTime = Calendar.getInstance();
                // Calendar.add with DAY_OF_WEEK moves the date back one whole day, and
                // WEEK_OF_MONTH below moves it back seven days.
                startTime.add(Calendar.DAY_OF_WEEK, -1);
                break;
            case 1:
                startTime = Calendar.getInstance();
                endTime = Calendar.getInstance();
                startTime.add(Calendar.WEEK_OF_MONTH, -1);
                break;
            case 2:
                startTime = Calendar.getInstance();
                endTime = Calendar.getInstance();
                startTime.add(Calendar.MONTH, -1);
                break;
        }
        fromDate.setText(CommonMethods.dateString(context, startTime));
        fromTime.setText(CommonMethods.timeString(context, startTime));
        toDate.setText(CommonMethods.dateString(context, endTime));
        toTime.setText(CommonMethods.timeString(context, endTime));
        filterByRange();
    }

    /**
     * Clears the list and writes an all-zero summary first, so an empty database or an empty range
     * still shows zeros. It then walks every hire and tests only its end time against the window.
     * A hire that started before startTime but ended inside the window therefore counts in full.
     */
    private void filterByRange() {
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        ArrayList<Hire> tempArray = aPTDatabase.getArrayListHire();
        long totalTime = 0,longTime = 0;
        int totalCount = 0,hours=0,mins=0;
        float totalDistance = 0.0f;
        float totalCharge = 0.0f,totalWithTaxCharge = 0.0f,totalTaxCharge = 0.0f;
        // Stays the km label unless a counted hire has unit code 1. The label shown is that of the
        // last counted hire with code 0 or 1, while the distances themselves are added as stored.
        String distanceMes = getString(R.string.km);
        // Argument order must match the placeholders: fare with tax, tax, fare (each with currency
        // and cent), hours, minutes, distance with unit, then count.
        textSummary.setText(String.format(context.getString(R.string.fareTaxList) + ": %s%.2f%s\n" +
                        context.getString(R.string.taxList) + ": %s%.2f%s\n"+context.getString(R.string.fareList) + ": %s%.2f%s\n" +
                context.getString(R.string.time) + ": %d " + context.getString(R.string.hoursList) + " %d " + context.getString(R.string.minutesList) + "\n" +
                context.getString(R.string.distanceList) + ": %.1f %s\n" +
                context.getString(R.string.countList) + ": %d", currencyM, totalWithTaxCharge, cent,currencyM,totalTaxCharge,cent,currencyM, totalCharge, cent, hours, mins, totalDistance, distanceMes,
                totalCount));
        if (sum) {
            cardView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // With no hires the loop is skipped; the zero summary stays and the list stays empty,
        // already notified above.
        if (tempArray != null && tempArray.size() > 0) {
            for (int i = 0; i < tempArray.size(); i++) {
                Calendar tempE = Calendar.getInstance();
                tempE.setTimeInMillis(tempArray.get(i).getLongEnded());
                if (sum) {
                    if (tempE.after(startTime) && tempE.before(endTime)) {
                            // Adds this hire's end minus start, in milliseconds, to the running
                            // total.
                            totalTime = tempArray.get(i).getLongEnded() + totalTime - tempArray.get(i).getLongStarted();
                            totalDistance = totalDistance + tempArray.get(i).getDistance();
                            totalCharge = totalCharge + tempArray.get(i).getCharge();
                            totalCount++;

                            if (tempArray.get(i).getDistanceMes() == 0) {
                                distanceMes = getString(R.string.km);
                            } else if (tempArray.get(i).getDistanceMes() == 1) {
                                distanceMes = getString(R.string.mile);
                            }
                            longTime = totalTime;
                            // Derived from the running total. For example, 5,400,000 ms gives
                            // hours 5,400,000 / 3,600,000 = 1 and minutes (5,400,000 / 60,000) %
                            // 60 = 90 % 60 = 30.
                            hours = (int) (longTime / 3600000);
                            mins = (int) (longTime / (1000 * 60)) % 60;
                        // Tax is added only for hires whose tax is active, and the grand total is
                        // recomputed as fare so far plus tax so far.
                        if (tempArray.get(i).isTaxActive()) {
                            totalTaxCharge = totalTaxCharge + tempArray.get(i).getTaxCharge();
                        }
                        totalWithTaxCharge = totalCharge + totalTaxCharge;

                    }

                    // Rewritten for every hire, in range or not, so after the loop it shows the
                    // totals over all counted hires.
                    textSummary.setText(String.format(context.getString(R.string.fareTaxList) + ": %s%.2f%s\n" +
                                    context.getString(R.string.taxList) + ": %s%.2f%s\n"+ context.getString(R.string.fareList) + ": %s%.2f%s\n" +
                                    context.getString(R.string.time) + ": %d " + context.getString(R.string.hoursList) + " %d " + context.getString(R.string.minutesList) + "\n" +
                                    context.getString(R.string.distanceList) + ": %.1f %s\n" +
                                    context.getString(R.string.countList) + ": %d",
                            currencyM, totalWithTaxCharge, cent, currencyM,totalTaxCharge,cent,currencyM, totalCharge, cent, hours, mins,
                            totalDistance, distanceMes, totalCount));
                } else {
                    // In list mode only hires ending strictly inside the window are added; sum
                    // mode never adds to the list.
                    if (tempE.after(startTime) && tempE.before(endTime)) {
                        mListItems.add(tempArray.get(i));
                    }
                }
            }

            // Runs only when the database returned hires; the list was already cleared and
            // notified at the start.
            sortArray();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a date picker seeded with startTime's year, month and day; onStartDate then writes the
     * chosen date back into startTime.
     */
    public void showDatePicker(View v) {
        FragmentDatePicker datepicker = new FragmentDatePicker();
        Bundle args = new Bundle();
        args.putInt("year", startTime.get(Calendar.YEAR));
        args.putInt("month", startTime.get(Calendar.MONTH));
        args.putInt("day", startTime.get(Calendar.DAY_OF_MONTH));
        datepicker.setArguments(args);
        datepicker.setCallBack(onStartDate);
        datepicker.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Seeds the picker with startTime's 24-hour hour and minute; onStartTime writes the choice
     * back.
     */
    public void showTimePicker(View view) {
        FragmentTimePicker timepicker = new FragmentTimePicker();
        Bundle args = new Bundle();
        args.putInt("hour", startTime.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", startTime.get(Calendar.MINUTE));
        timepicker.setArguments(args);
        timepicker.setCallBack(onStartTime);
        timepicker.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Same as showDatePicker, but seeded from and written back to endTime.
     */
    public void showDatePicker2(View v) {
        FragmentDatePicker datepicker = new FragmentDatePicker();
        Bundle args = new Bundle();
        args.putInt("year", endTime.get(Calendar.YEAR));
        args.putInt("month", endTime.get(Calendar.MONTH));
        args.putInt("day", endTime.get(Calendar.DAY_OF_MONTH));
        datepicker.setArguments(args);
        datepicker.setCallBack(onEndDate);
        datepicker.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Same as showTimePicker, but seeded from and written back to endTime.
     */
    public void showTimePicker2(View view) {
        FragmentTimePicker timepicker = new FragmentTimePicker();
        Bundle args = new Bundle();
        args.putInt("hour", endTime.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", endTime.get(Calendar.MINUTE));
        timepicker.setArguments(args);
        timepicker.setCallBack(onEndTime);
        timepicker.show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_taxi_meter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back. Delete-all only opens a yes/no dialog, and DeleteAllClickListener acts
        // on the answer. Either way the superclass result is returned.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete_all:
                DialogInterface.OnClickListener dialogClickListener = new DeleteAllClickListener();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.delete_all_msg))
                        .setPositiveButton(context.getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(context.getString(R.string.no), dialogClickListener).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Stores the checkbox state and reruns filterByRange, which switches between the summary card
     * and the list and rebuilds the one shown.
     */
    class SumCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            sum = isChecked;
            filterByRange();
        }
    }

    /**
     * Binds rows from mListItems, whose order is the sorted order. Each row shows the hire's start
     * time, price, distance and unit, and has tap, long-press and print handlers.
     */
    class HistoryAdapter extends RecyclerView.Adapter<myViewHolder> {
        @Override
        public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);
            return new myViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final myViewHolder holder, int position) {
            // The item is fixed at bind time. The click handlers below capture the holder and read
            // holder.mItem when clicked, so they act on the hire most recently bound to that row.
            holder.mPosition = holder.getAdapterPosition();
            holder.mItem = mListItems.get(holder.getAdapterPosition());
            Calendar tempS = Calendar.getInstance();
            tempS.setTimeInMillis(holder.mItem.getLongStarted());
            Calendar tempE = Calendar.getInstance();
            tempE.setTimeInMillis(holder.mItem.getLongEnded());

            // The row price includes the tax charge only when the hire's tax is active; for
            // example, fare 10.00 with tax 1.50 shows 11.50.
            if (holder.mItem.isTaxActive()) {
                holder.mPriceView
                        .setText(String.format("%s%.2f%s", currencyM,
                                holder.mItem.getCharge() + holder.mItem.getTaxCharge(), cent));
            } else {
                holder.mPriceView
                        .setText(String.format("%s%.2f%s", currencyM,
                                holder.mItem.getCharge(), cent));
            }

            long longTime = holder.mItem.getLongEnded() - holder.mItem.getLongStarted();
            int hours = (int) (longTime / 3600000);
            int mins = (int) (longTime / (1000 * 60)) % 60;

            // Unit code 0 gives km and 1 gives miles; any other code keeps the km default.
            String distanceMes = context.getString(R.string.km);
            if (holder.mItem.getDistanceMes() == 0) {
                distanceMes = context.getString(R.string.km);
            } else if (holder.mItem.getDistanceMes() == 1) {
                distanceMes = context.getString(R.string.mile);
            }
            holder.label_price_unit.setText(distanceMes);
            holder.mContentView.setText(CommonMethods.customTimeString(tempS));
            // The distance is shown as its plain string form, without the fixed decimals used for
            // amounts.
            holder.subtext_distance.setText("" + holder.mItem.getDistance());
            // Opens PrintActivity only when profile_enabled, with the same extras openPreview
            // sends; otherwise the button does nothing.
            holder.mPrint.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (profile_enabled) {
                        Intent intent = new Intent(context, PrintActivity.class);

                        intent.putExtra("STARTTIME", holder.mItem.getLongStarted());
                        intent.putExtra("ENDTIME", holder.mItem.getLongEnded());
                        intent.putExtra("FARE", holder.mItem.getCharge());
                        intent.putExtra("CURRENCY", currencyM);
                        intent.putExtra("CENT", cent);
                        intent.putExtra("MEASURE", holder.mItem.getDistanceMes());
                        intent.putExtra("DISTANCE", holder.mItem.getDistance());
                        intent.putExtra("WAIT", holder.mItem.getWaitCount());
                        intent.putExtra("INITIAL_CHARGE", holder.mItem.getInitialCharge());
                        intent.putExtra("DISTANCE_CHARGE", holder.mItem.getDistanceCharge());
                        intent.putExtra("WAIT_CHARGE", holder.mItem.getWaitCharge());
                        intent.putExtra("EXTRAS_CHARGE", holder.mItem.getExtrasCharge());
                        intent.putExtra("MIN_CHARGE", holder.mItem.getMinCharge());
                        intent.putExtra("MAX_CHARGE", holder.mItem.getMaxCharge());
                        intent.putExtra("TAX_CHARGE", holder.mItem.getTaxCharge());
                        intent.putExtra("INITIAL_ACTIVE", holder.mItem.isInitialActive());
                        intent.putExtra("DISTANCE_ACTIVE", holder.mItem.isDistanceActive());
                        intent.putExtra("WAITING_ACTIVE", holder.mItem.isWaitActive());
                        intent.putExtra("MIN_ACTIVE", holder.mItem.isMinActive());
                        intent.putExtra("MAX_ACTIVE", holder.mItem.isMaxActive());
                        intent.putExtra("TAX_ACTIVE", holder.mItem.isTaxActive());
                        context.startActivity(intent);

                    }
                }
            });
            // Long press asks for confirmation. Only the positive button calls openDetails, which
            // builds the bill for this row, and the negative button just closes the dialog.
            holder.mCView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new OpenDetailsClickListener();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.deleteMsg))
                            .setPositiveButton(context.getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(context.getString(R.string.no), dialogClickListener).show();
                    return true;
                }

                class OpenDetailsClickListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openDetails(holder);
                        }
                    }
                }
            });
            // A plain tap opens the printable preview, and only when profile_enabled.
            holder.mCView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profile_enabled) {
                        openPreview(holder);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mListItems != null ? mListItems.size() : 0;
        }
    }


    /**
     * Sends each stored charge and flag of the hire to PrintActivity as extras; the keys must
     * match those PrintActivity reads. Currency and cent come from this activity's preferences,
     * not from the hire.
     */
    private void openPreview(myViewHolder holder) {
        if (profile_enabled) {
            Intent intent = new Intent(context, PrintActivity.class);

            intent.putExtra("STARTTIME", holder.mItem.getLongStarted());
            intent.putExtra("ENDTIME", holder.mItem.getLongEnded());
            intent.putExtra("FARE", holder.mItem.getCharge());
            intent.putExtra("CURRENCY", currencyM);
            intent.putExtra("CENT", cent);
            intent.putExtra("MEASURE", holder.mItem.getDistanceMes());
            intent.putExtra("DISTANCE", holder.mItem.getDistance());
            intent.putExtra("WAIT", holder.mItem.getWaitCount());
            intent.putExtra("INITIAL_CHARGE", holder.mItem.getInitialCharge());
            intent.putExtra("DISTANCE_CHARGE", holder.mItem.getDistanceCharge());
            intent.putExtra("WAIT_CHARGE", holder.mItem.getWaitCharge());
            intent.putExtra("EXTRAS_CHARGE", holder.mItem.getExtrasCharge());
            intent.putExtra("MIN_CHARGE", holder.mItem.getMinCharge());
            intent.putExtra("MAX_CHARGE", holder.mItem.getMaxCharge());
            intent.putExtra("TAX_CHARGE", holder.mItem.getTaxCharge());

            intent.putExtra("INITIAL_ACTIVE", holder.mItem.isInitialActive());
            intent.putExtra("DISTANCE_ACTIVE", holder.mItem.isDistanceActive());
            intent.putExtra("WAITING_ACTIVE", holder.mItem.isWaitActive());
            intent.putExtra("MIN_ACTIVE", holder.mItem.isMinActive());
            intent.putExtra("MAX_ACTIVE", holder.mItem.isMaxActive());
            intent.putExtra("TAX_ACTIVE", holder.mItem.isTaxActive());
            context.startActivity(intent);
        }
    }

    /**
     * Formats every line of the bill from the chosen hire into the preview fields, then starts
     * saveBill if storage permission is already held. The fields must be set before saveBill,
     * because its thread only reads them.
     */
    private void openDetails(myViewHolder holder) {
        previewHeader = preferences.getString("header", getString(R.string.default_header));

        Calendar tempS = Calendar.getInstance();
        tempS.setTimeInMillis(holder.mItem.getLongStarted());
        Calendar tempE = Calendar.getInstance();
        tempE.setTimeInMillis(holder.mItem.getLongEnded());

        // For example, a start of 10:00:00 and an end of 11:25:30 give 5,130,000 ms, so 1 hour and
        // (5,130,000 / 60,000) % 60 = 85 % 60 = 25 minutes.
        long longTime = holder.mItem.getLongEnded() - holder.mItem.getLongStarted();
        int hours = (int) (longTime / 3600000);
        int mins = (int) (longTime / (1000 * 60)) % 60;
        String measure = context.getString(R.string.km);
        if (holder.mItem.getDistanceMes() == 0) {
            measure = context.getString(R.string.km);
        } else if (holder.mItem.getDistanceMes() == 1) {
            measure = context.getString(R.string.mile);
        }

        // Three newline-separated lines (start, end, duration), which saveBill splits and draws
        // one per row.
        previewFrom = String.format(Locale.getDefault(), "%s  : %s\n%s    : %s\n%s : %d %s %d %s", context.getString(R.string.print_start_hire),
                CommonMethods.customTimeString(tempS), context.getString(R.string.print_end_hire), CommonMethods.customTimeString(tempE),
                context.getString(R.string.time), hours, context.getString(R.string.hoursList), mins, context.getString(R.string.minutesList));

        previewInit = String.format(Locale.getDefault(), "%s :", context.getString(R.string.print_initial_fare));
        // The distance goes in with %s, so it prints in its default string form, followed by the
        // unit label.
        previewDistance = String.format(Locale.getDefault(), "%s %s %s :", context.getString(R.string.print_distance_fare), holder.mItem.getDistance(), measure);
        // The wait count is printed with one decimal, followed by the minutes label.
        previewWait = String.format(Locale.getDefault(), "%s %.1f %s :", context.getString(R.string.print_wait_fare), holder.mItem.getWaitCount(), context.getString(R.string.print_minutes));
        previewTotal = String.format(Locale.getDefault(), "%s :", context.getString(R.string.print_total_fare));
        previewMin = String.format(Locale.getDefault(), "%s :", context.getString(R.string.print_minimum_fare));
        previewMax = String.format(Locale.getDefault(), "%s :", context.getString(R.string.print_maximum_fare));
        // The tax label comes from the "tax_desc" preference, falling back to the tax resource
        // string.
        previewTax = String.format(Locale.getDefault(), "%s :", preferences.getString("tax_desc", context.getString(R.string.tax)));
        previewTotalTax = String.format(Locale.getDefault(), "%s :", context.getString(R.string.print_total_tax_fare));

        previewInitialCharge = String.format(Locale.getDefault(), "%s%.2f%s", currencyM, holder.mItem.getInitialCharge(), cent);
        previewDistanceCharge = String.format(Locale.getDefault(), "%s%.2f%s", currencyM, holder.mItem.getDistanceCharge(), cent);
        previewWaitCharge = String.format(Locale.getDefault(), "%s%.2f%s", currencyM, holder.mItem.getWaitCharge(), cent);
        previewExtra = String.format(Locale.getDefault(), "%s%.2f%s", currencyM, holder.mItem.getExtrasCharge(), cent);
        previewTotalCharge = String.format(Locale.getDefault(), "%s%.2f%s", currencyM, holder.mItem.getCharge(), cent);
        previewExtra = "";
        previewFooter = String.format("%s", preferences.getString("footer", context.getString(R.string.default_footer)));

        previewMinCharge = String.format(Locale.getDefault(), "%s%.2f%s", currencyM, holder.mItem.getMinCharge(), cent);
        previewMaxCharge = String.format(Locale.getDefault(), "%s%.2f%s", currencyM, holder.mItem.getMaxCharge(), cent);
        previewTaxCharge = String.format(Locale.getDefault(), "%s%.2f%s", currencyM, holder.mItem.getTaxCharge(), cent);
        // Fare plus tax, computed whatever the tax flag is; saveBill draws it only when taxActive.
        previewTotalTaxCharge = String.format(Locale.getDefault(), "%s%.2f%s", currencyM, holder.mItem.getCharge()+holder.mItem.getTaxCharge(), cent);

        timeS = holder.mItem.getLongStarted();
        timeE = holder.mItem.getLongEnded();
        initialActive = holder.mItem.isInitialActive();
        distanceActive = holder.mItem.isDistanceActive();
        waitActive = holder.mItem.isWaitActive();
        minActive = holder.mItem.isMinActive();
        maxActive = holder.mItem.isMaxActive();
        taxActive = holder.mItem.isTaxActive();
        extrasActive = holder.mItem.isExtrasActive();

        // If permission is missing, file_permission requests it and returns false. saveBill then
        // runs from onRequestPermissionsResult, using the fields set above.
        if (file_permission()) {
            saveBill();
        }
    }

    /**
     * Forwards every spinner selection, including those made by the picker listeners, to
     * timeRangeChanged.
     */
    class TimeRangeItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            timeRangeChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Sets only year, month and day, so the time of day in startTime stays. Position 3 makes
     * timeRangeChanged keep the edited Calendars instead of applying a preset. The month is
     * zero-based in both the picker and Calendar.
     */
    class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int day) {
            startTime.set(year, month, day);
            trackTime.setSelection(3);
            timeRangeChanged();
        }
    }

    /**
     * Mirror of StartDateSetListener for endTime.
     */
    class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int day) {
            endTime.set(year, month, day);
            trackTime.setSelection(3);
            timeRangeChanged();
        }
    }

    /**
     * Sets hour and minute and zeroes the seconds; the date part and the milliseconds are kept.
     */
    class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startTime.set(Calendar.MINUTE, minute);
            startTime.set(Calendar.SECOND, 0);
            trackTime.setSelection(3);
            timeRangeChanged();
        }
    }

    /**
     * Mirror of StartTimeSetListener for endTime.
     */
    class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endTime.set(Calendar.MINUTE, minute);
            endTime.set(Calendar.SECOND, 0);
            trackTime.setSelection(3);
            timeRangeChanged();
        }
    }

    /**
     * Orders hires newest-created first. It turns the long difference into -1, 0 or 1 instead of
     * casting it to int. For example, a created at 2000 and b at 1000 gives a difference of 1000,
     * so -1, and a sorts before b.
     */
    class CreatedDescComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            long createdDiff = ((Hire) a).getLongCreated() - ((Hire) b).getLongCreated();
            return createdDiff < 0 ? 1 : createdDiff > 0 ? -1 : 0;
        }
    }

    class DeleteAllClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (mListItems.size() > 0) {
                        // Deletes only the hires now in mListItems, which are the ones shown for
                        // the current range. In sum mode filterByRange leaves the list empty,
                        // so nothing is deleted.
                        for (int i = 0; i < mListItems.size(); i++) {
                            aPTDatabase.deleteHire(mListItems.get(i).getId());
                        }
                        Toast.makeText(context, R.string.list_deleted, Toast.LENGTH_LONG).show();
                    }
                    // Reloads every hire and then refilters, so the view reflects the database
                    // after the deletions.
                    updateList();
                    filterByRange();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    }

    /**
     * Builds a one-page PDF from the preview fields on a new thread, saves it under the public
     * Documents folder and offers a chooser to open it. Nothing is built below KitKat, where
     * PdfDocument is not available. Any failure is only logged.
     */
    private void saveBill() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        PdfDocument document = new PdfDocument();

                        // The page is 750 by 550 points and the border is drawn 10 points inside
                        // each edge.
                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(750, 550, 1).create();
                        PdfDocument.Page page = document.startPage(pageInfo);

                        final Canvas canvas = page.getCanvas();
                        Paint paintDefault = new Paint();
                        paintDefault.setColor(Color.BLACK);
                        paintDefault.setAntiAlias(true);
                        paintDefault.setTextSize(24);
                        Paint paintBold = new Paint();
                        paintBold.setColor(Color.BLACK);
                        paintBold.setAntiAlias(true);
                        paintBold.setTextSize(24);
                        paintBold.setTypeface(Typeface.DEFAULT_BOLD);
                        paintBold.setStrokeWidth(5);
                        Paint paintHeading = new Paint();
                        paintHeading.setColor(Color.BLACK);
                        paintHeading.setAntiAlias(true);
                        paintHeading.setTextSize(36);
                        paintHeading.setTypeface(Typeface.DEFAULT_BOLD);
                        paintHeading.setUnderlineText(true);
                        Paint paintDefaultRight = new Paint();
                        paintDefaultRight.setColor(Color.BLACK);
                        paintDefaultRight.setAntiAlias(true);
                        paintDefaultRight.setTextSize(24);
                        paintDefaultRight.setTextAlign(Paint.Align.RIGHT);
                        Paint paintBoldRight = new Paint();
                        paintBoldRight.setColor(Color.BLACK);
                        paintBoldRight.setAntiAlias(true);
                        paintBoldRight.setTextSize(24);
                        paintBoldRight.setTypeface(Typeface.DEFAULT_BOLD);
                        paintBoldRight.setStrokeWidth(5);
                        paintBoldRight.setTextAlign(Paint.Align.RIGHT);

                        // Draw border
                        canvas.drawLine(10, 10, 740, 10, paintBold);
                        canvas.drawLine(10, 10, 10, 540, paintBold);
                        canvas.drawLine(740, 10, 740, 540, paintBold);
                        canvas.drawLine(10, 540, 740, 540, paintBold);

                        // offset is the text baseline y. Each drawn line moves it down by the
                        // paint's text height (descent minus ascent).
                        int offset = 50;
                        // String.split drops trailing empty strings, so the added newline draws
                        // nothing extra. Each line of a multi-line header gets its own row at x
                        // 275.
                        String string = previewHeader + "\n";
                        for (String line : string.split("\n")) {
                            canvas.drawText(line, 275, offset, paintHeading);
                            offset += paintHeading.descent() - paintHeading.ascent();
                        }

                        // Here the last piece is a single space, which split keeps, so a blank
                        // spacer row is drawn after the start, end and duration lines.
                        string = previewFrom + "\n \n";
                        for (String line : string.split("\n")) {
                            canvas.drawText(line, 20, offset, paintDefault);
                            offset += paintDefault.descent() - paintDefault.ascent();
                        }

                        // Each active charge line puts its label left-aligned at x 20 and its
                        // amount right-aligned to end at x 700, on the same baseline.
                        if (initialActive) {
                            canvas.drawText(previewInit, 20, offset, paintDefault);
                            canvas.drawText(previewInitialCharge, 700, offset, paintDefaultRight);
                            offset += paintDefault.descent() - paintDefault.ascent();
                        }

                        if (distanceActive) {
                            canvas.drawText(previewDistance, 20, offset, paintDefault);
                            canvas.drawText(previewDistanceCharge, 700, offset, paintDefaultRight);
                            offset += paintDefault.descent() - paintDefault.ascent();
                        }

                        if (waitActive) {
                            canvas.drawText(previewWait, 20, offset, paintDefault);
                            canvas.drawText(previewWaitCharge, 700, offset, paintDefaultRight);
                            offset += paintDefault.descent() - paintDefault.ascent();
                        }

                        if (minActive) {
                            canvas.drawText(previewMin, 20, offset, paintDefault);
                            canvas.drawText(previewMinCharge, 700, offset, paintDefaultRight);
                            offset += paintDefault.descent() - paintDefault.ascent();
                        }

                        if (maxActive) {
                            canvas.drawText(previewMax, 20, offset, paintDefault);
                            canvas.drawText(previewMaxCharge, 700, offset, paintDefaultRight);
                            offset += paintDefault.descent() - paintDefault.ascent();
                        }

                        if (extrasActive) {
                            canvas.drawText(previewExtra, 20, offset, paintDefault);
                            offset += paintDefault.descent() - paintDefault.ascent();
                        }

                        // A short rule under the amount column, followed by the total fare row in
                        // bold.
                        canvas.drawLine(600, offset, 700, offset, paintDefault);
                        offset += paintDefault.descent() - paintDefault.ascent();
                        canvas.drawText(previewTotal, 20, offset, paintBold);
                        canvas.drawText(previewTotalCharge, 700, offset, paintBoldRight);
                        offset += paintBold.descent() - paintBold.ascent();

                        // With tax active, the tax row and then the total-with-tax row follow the
                        // fare total.
                        if (taxActive) {
                            canvas.drawText(previewTax, 20, offset, paintBold);
                            canvas.drawText(previewTaxCharge, 700, offset, paintDefaultRight);
                            offset += paintDefault.descent() - paintDefault.ascent();

                            canvas.drawText(previewTotalTax, 20, offset, paintBold);
                            canvas.drawText(previewTotalTaxCharge, 700, offset, paintBoldRight);
                            offset += paintBold.descent() - paintBold.ascent();
                        }

                        // Footer lines are drawn like the header, from x 275, continuing from the
                        // current offset.
                        string = previewFooter + "\n";
                        for (String line : string.split("\n")) {
                            canvas.drawText(line, 275, offset, paintDefault);
                            offset += paintDefault.descent() - paintDefault.ascent();
                        }
                        // Drawn at a fixed baseline of 530, just above the bottom border, wherever
                        // the other rows ended.
                        canvas.drawText(getString(R.string.refNo)+String.valueOf(timeE), 20, 530, paintDefault);

                        document.finishPage(page);

                        // Public Documents folder of shared external storage.
                        File outputRoot = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS);

                        // The file is written and opened only when the public Documents folder can
                        // be written, made first if it is missing. Otherwise nothing happens.
                        outputRoot.mkdirs();
                        if (outputRoot.canWrite()) {
                            // The resource string is appended to the path as is, so it supplies
                            // its own leading separator.
                            File outputDir = new File(outputRoot.getAbsolutePath() + getString(R.string.bill_directory));
                            outputDir.mkdirs();
                            // Named from the app name plus the end time in milliseconds, so saving
                            // the same hire again writes to the same file.
                            File outputFile = new File(outputDir, getResources().getString(R.string.app_name) + String.valueOf(timeE) + ".pdf");

                            // A failed write goes to the catch below, so no file is opened.
                            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                                document.writeTo(outputStream);
                            } finally {
                                document.close();
                            }

                            // The saved file is offered through a chooser for any app that views
                            // PDFs. With no such app the exception is ignored, and the file stays
                            // saved.
                            Uri path = Uri.fromFile(outputFile);
                            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                            pdfOpenintent.setDataAndType(path, "application/pdf");
                            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            try {
                                startActivity(Intent.createChooser(pdfOpenintent, getString(R.string.open_with)));
                            } catch (ActivityNotFoundException e) {

                            }
                        } else {
                            document.close();
                        }
                    }
                } catch (Throwable e) {
                    // Any error from drawing, writing or opening the file is logged and the thread
                    // ends.
                    Log.e("Main", "Exe ", e);
                }
            }
        };
        thread.start();
    }

    /**
     * Returns true only when both read and write storage permissions are granted. Otherwise it
     * requests them and returns false, and the result arrives in onRequestPermissionsResult.
     */
    private boolean file_permission() {
        boolean ret = true;
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_STORAGE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_STORAGE);
            }

            ret = false;

        }
        return ret;
    }

    /**
     * Only the first result is checked; when it is granted, saveBill prints the hire last prepared
     * by openDetails.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        if (requestCode == REQUEST_PERMISSIONS_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveBill();
            }
        }
    }
}
