/*
 * Shows an editable receipt preview built from the launching intent's extras and hands the edited
 * text back as the activity result. onCreate binds each label field and its matching charge field,
 * then hides each pair whose *_ACTIVE flag is false. It fills every field from string extras and
 * splits TEXT_FROM into from, to and period. The floating button copies every field back under the
 * same keys and returns RESULT_OK, while the toolbar's up arrow returns RESULT_CANCELED with no
 * data. Content and visibility both come from the caller, since no stored settings are read here.
 */
package com.beltato.portable.taximeter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

//=========================================================================================================
public class PreviewActivity extends AppCompatActivity {
//=========================================================================================================
    private EditText editTotal, editFrom, editTo, editPeriod, editExtra, editFooter, editHeader;

    /**
     * Each row pairs a label field (editInit, editDis, ...) with a charge field (editInitCharge,
     * ...), and onCreate shows or hides both members of a pair together so they stay in step.
     * editTotal and editTotalCharge, like the header, footer and route fields, are never hidden.
     */
    private EditText editInit, editDis, editWait;
    private EditText editMin, editMax, editTaxTotal, editTax;
    private EditText editTotalCharge, editInitCharge, editDisCharge, editWaitCharge, editMinCharge, editMaxCharge;
    private EditText editTaxTotalCharge, editTaxCharge;

    private int selection;

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    //----------------------------------------------------------------------------------------------
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // toolbar functions
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back_icon);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.title_activity_print_preview));

        // getExtras() returns null when the intent carries no extras, and every later read goes
        // through this bundle, so this screen must always be launched with extras.
        Bundle extras = getIntent().getExtras();

        editHeader= findViewById(R.id.textPreviewHeader);
        editFrom= findViewById(R.id.textPreviewFrom);
        editTo= findViewById(R.id.textPreviewTo);
        editPeriod = findViewById(R.id.textPreviewPeriod);
        editInit= findViewById(R.id.textPreviewInit);
        editDis= findViewById(R.id.textPreviewDis);
        editWait= findViewById(R.id.textPreviewWait);
        editTotal = findViewById(R.id.textPreviewTotal);

        editInitCharge = findViewById(R.id.textInitCharge);
        editDisCharge = findViewById(R.id.textDisCharge);
        editWaitCharge = findViewById(R.id.textWaitCharge);
        editTotalCharge = findViewById(R.id.textTotalCharge);

        editMin= findViewById(R.id.textPreviewMin);
        editMax= findViewById(R.id.textPreviewMax);
        editTax = findViewById(R.id.textPreviewTax);
        editTaxTotal = findViewById(R.id.textPreviewTotalTax);
        editMinCharge = findViewById(R.id.textMinCharge);
        editMaxCharge = findViewById(R.id.textMaxCharge);
        editTaxCharge = findViewById(R.id.textTaxCharge);
        editTaxTotalCharge = findViewById(R.id.textTotalTaxCharge);

        editExtra= findViewById(R.id.textPreviewExtra);
        editFooter= findViewById(R.id.textPreviewFooter);

        // A missing flag reads as false, so an omitted key hides the row. GONE, unlike INVISIBLE,
        // also frees the row's space so the remaining lines close up.
        if (extras.getBoolean("INITIAL_ACTIVE")) {
            editInit.setVisibility(View.VISIBLE);
            editInitCharge.setVisibility(View.VISIBLE);
        }
        else {
            editInit.setVisibility(View.GONE);
            editInitCharge.setVisibility(View.GONE);
        }

        if (extras.getBoolean("DISTANCE_ACTIVE")) {
            editDis.setVisibility(View.VISIBLE);
            editDisCharge.setVisibility(View.VISIBLE);
        }
        else {
            editDis.setVisibility(View.GONE);
            editDisCharge.setVisibility(View.GONE);
        }

        if (extras.getBoolean("WAITING_ACTIVE")) {
            editWait.setVisibility(View.VISIBLE);
            editWaitCharge.setVisibility(View.VISIBLE);
        }
        else {
            editWait.setVisibility(View.GONE);
            editWaitCharge.setVisibility(View.GONE);
        }

        if (extras.getBoolean("MIN_ACTIVE")) {
            editMin.setVisibility(View.VISIBLE);
            editMinCharge.setVisibility(View.VISIBLE);
        }
        else {
            editMin.setVisibility(View.GONE);
            editMinCharge.setVisibility(View.GONE);
        }

        if (extras.getBoolean("MAX_ACTIVE")) {
            editMax.setVisibility(View.VISIBLE);
            editMaxCharge.setVisibility(View.VISIBLE);
        }
        else {
            editMax.setVisibility(View.GONE);
            editMaxCharge.setVisibility(View.GONE);
        }

        // The extras line has no charge field, so only its text is toggled.
        if (extras.getBoolean("EXTRAS_ACTIVE")) {
            editExtra.setVisibility(View.VISIBLE);
        }
        else {
            editExtra.setVisibility(View.GONE);
        }

        // The tax flag controls four fields at once: the tax line and the total-with-tax line,
        // each with its amount.
        if (extras.getBoolean("TAX_ACTIVE")) {
            editTax.setVisibility(View.VISIBLE);
            editTaxCharge.setVisibility(View.VISIBLE);
            editTaxTotal.setVisibility(View.VISIBLE);
            editTaxTotalCharge.setVisibility(View.VISIBLE);
        }
        else {
            editTax.setVisibility(View.GONE);
            editTaxCharge.setVisibility(View.GONE);
            editTaxTotal.setVisibility(View.GONE);
            editTaxTotalCharge.setVisibility(View.GONE);
        }

        // Text is set even on hidden fields, so their values are kept and are returned by the save
        // button. A missing key yields null, which the field shows as empty.
        editHeader.setText(extras.getString("TEXT_HEADER"));
        editExtra.setText(extras.getString("TEXT_EXTRA"));
        editFooter.setText(extras.getString("TEXT_FOOTER"));
        editInit.setText(extras.getString("TEXT_INIT"));
        editDis.setText(extras.getString("TEXT_DIS"));
        editWait.setText(extras.getString("TEXT_WAIT"));
        editTotal.setText(extras.getString("TEXT_TOTAL"));
        editMin.setText(extras.getString("TEXT_MIN"));
        editMax.setText(extras.getString("TEXT_MAX"));
        editTax.setText(extras.getString("TEXT_TAX"));
        editTaxTotal.setText(extras.getString("TEXT_TOTAL_TAX"));

        // Amount keys are named apart from label keys (FARE, not TEXT_TOTAL, carries the total
        // amount), and the return intent reuses these same names.
        editTotalCharge.setText(extras.getString("FARE"));
        editInitCharge.setText(extras.getString("INITIAL_CHARGE"));
        editDisCharge.setText(extras.getString("DISTANCE_CHARGE"));
        editWaitCharge.setText(extras.getString("WAIT_CHARGE"));
        editMinCharge.setText(extras.getString("MIN_CHARGE"));
        editMaxCharge.setText(extras.getString("MAX_CHARGE"));
        editTaxCharge.setText(extras.getString("TAX_CHARGE"));
        editTaxTotalCharge.setText(extras.getString("TOTAL_TAX_CHARGE"));

        editHeader.setOnClickListener(new HeaderClickListener());

        FloatingActionButton fab = findViewById(R.id.fab);
        // This button is the only path that returns RESULT_OK with the edited data.
        fab.setOnClickListener(new ReturnResultClickListener());

        // TEXT_FROM packs three values separated by '|'. For example, "Main St|Airport|12 min"
        // gives from "Main St", to "Airport" and period "12 min". The pipe is escaped because
        // split takes a regular expression, in which a bare | means alternation. split drops
        // trailing empty parts, so "A|B|" yields only two elements and the read of index 2 throws;
        // the period text must not be empty.
        String result = extras.getString("TEXT_FROM");
        String[] arrOfStr = result.split("\\|");
        editFrom.setText(arrOfStr[0]);
        editTo.setText(arrOfStr[1]);
        editPeriod.setText(arrOfStr[2]);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    //----------------------------------------------------------------------------------------------
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result is set before onBackPressed finishes the activity, so the caller
                // receives RESULT_CANCELED with no intent and keeps its own values.
                setResult(RESULT_CANCELED);

                onBackPressed();
                // Returning true marks the up arrow as handled; any other item goes to the
                // superclass.
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    //=============================================================================================
    class HeaderClickListener implements View.OnClickListener {
    //=============================================================================================
        @Override
        public void onClick(View view) {
            selection = 0;
        }
    }

    //=============================================================================================
    class ReturnResultClickListener implements View.OnClickListener {
    //=============================================================================================
        @Override
        public void onClick(View view) {
            // The result uses the same keys that onCreate read, so the caller can pull the edited
            // values back under the names it sent. Fields hidden by the *_ACTIVE flags are still
            // included with whatever text they hold. TEXT_FROM goes back pipe-joined, as it came.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("TEXT_HEADER", editHeader.getText().toString());
            // The three fields are rejoined in the same order onCreate split them, so the caller
            // can split the string the same way.
            returnIntent.putExtra("TEXT_FROM", editFrom.getText().toString() + "|" + editTo.getText().toString()
                    + "|" + editPeriod.getText().toString());
            returnIntent.putExtra("TEXT_EXTRA", editExtra.getText().toString());
            returnIntent.putExtra("TEXT_FOOTER", editFooter.getText().toString());
            returnIntent.putExtra("TEXT_INIT", editInit.getText().toString());
            returnIntent.putExtra("TEXT_DIS", editDis.getText().toString());
            returnIntent.putExtra("TEXT_WAIT", editWait.getText().toString());
            returnIntent.putExtra("TEXT_TOTAL", editTotal.getText().toString());
            returnIntent.putExtra("TEXT_MIN", editMin.getText().toString());
            returnIntent.putExtra("TEXT_MAX", editMax.getText().toString());
            returnIntent.putExtra("TEXT_TAX", editTax.getText().toString());
            returnIntent.putExtra("TEXT_TOTAL_TAX", editTaxTotal.getText().toString());
            returnIntent.putExtra("FARE", editTotalCharge.getText().toString());
            returnIntent.putExtra("INITIAL_CHARGE", editInitCharge.getText().toString());
            returnIntent.putExtra("DISTANCE_CHARGE", editDisCharge.getText().toString());
            returnIntent.putExtra("WAIT_CHARGE", editWaitCharge.getText().toString());
            returnIntent.putExtra("MIN_CHARGE", editMinCharge.getText().toString());
            returnIntent.putExtra("MAX_CHARGE", editMaxCharge.getText().toString());
            returnIntent.putExtra("TAX_CHARGE", editTaxCharge.getText().toString());
            returnIntent.putExtra("TOTAL_TAX_CHARGE", editTaxTotalCharge.getText().toString());
            // setResult must come before finish for the caller's onActivityResult to receive
            // RESULT_OK with this intent.
            setResult(RESULT_OK, returnIntent);

            finish();
        }
    }

}
