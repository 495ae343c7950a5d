/*
 * Shows the last screen of the same flow: it displays stats from the static troop defense screen,
 * fetches two ranges from RequestManager, and lets the user fix either of two target values, each
 * in its own field with its own range. A valid entry in one field requests exact stats for that
 * target, clears the other field and bolds the stat label that matches it, so only one target is
 * ever in force. Generate writes the resulting CONFIGURATION into BuildListActivity's static
 * t6hfbc_configuration and closes the screen. As on the other screens, last_response_from_parent
 * must be set before launch because onCreate reads it at once.
 */
package com.zenlalia.kawculator.build;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenlalia.kawculator.QueryLib;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.RequestManager;

import java.text.NumberFormat;

public class T6hfbcTotalTroopAtkDefActivity extends Activity {

    TextView statSpyTextDefense;
    TextView statSpyTextAttack;
    TextView statTroopTextDefense;
    TextView statTroopTextAttack;
    TextView statSpyTextStaticDefense;
    TextView statTroopTextStaticDefense;
    TextView max1Text;
    TextView min1Text;
    EditText edit1Text;
    TextView max2Text;
    TextView min2Text;
    EditText edit2Text;

    /**
     * Set by the static troop defense screen just before it starts this one; supplies the initial
     * stats and the CONFIGURATION for exact requests.
     */
    public static QueryLib last_response_from_parent;

    /**
     * MIN_1 and MAX_1 of this response bound the first field, and MIN_2 and MAX_2 bound the
     * second.
     */
    public static QueryLib request_from_me_limits;
    public static QueryLib last_response_from_me_limits;

    /**
     * Holds the result of whichever field was last accepted; cleared in onCreate so Generate never
     * uses a result from an earlier visit.
     */
    public static QueryLib request_from_me_exact;
    public static QueryLib last_response_from_me_exact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In a process the system started anew, nothing has handed the previous step over.
        if (last_response_from_parent == null) { finish(); return; }
        setContentView(R.layout.t6_hfbc_total_troop_atk_def);
        this.setTitle("Total Troop Atk/Def");

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("105B2236F3FC3BDF05699938ED535F83")
        .addTestDevice("0329C55DD2559D1522C69F301FDD42D9")
        .build();
        adView.loadAd(adRequest);

        final TextView help = (TextView) this.findViewById(R.id.t6hfbcTextTotalTroopAtkDef);
        help.setText(Html.fromHtml(getString(R.string.t6_hfbc_total_troop_atk_def)));

        min1Text = (TextView) findViewById(R.id.t6hfbcMin1);
        max1Text = (TextView) findViewById(R.id.t6hfbcMax1);
        edit1Text = (EditText) findViewById(R.id.t6hfbcEdit1);
        min2Text = (TextView) findViewById(R.id.t6hfbcMin2);
        max2Text = (TextView) findViewById(R.id.t6hfbcMax2);
        edit2Text = (EditText) findViewById(R.id.t6hfbcEdit2);

        statTroopTextAttack = (TextView)this.findViewById(R.id.statTroopTextAttack);
        statTroopTextDefense = (TextView)this.findViewById(R.id.statTroopTextDefense);
        statSpyTextAttack = (TextView)this.findViewById(R.id.statSpyTextAttack);
        statSpyTextDefense = (TextView)this.findViewById(R.id.statSpyTextDefense);
        statSpyTextStaticDefense = (TextView)this.findViewById(R.id.statSpyTextStaticDefense);
        statTroopTextStaticDefense = (TextView)this.findViewById(R.id.statTroopTextStaticDefense);

        // Each field has its own listener, so Done submits only that field's target; both return
        // true and always consume the action.
        OnEditorActionListener enterListener1 = new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit_target1();
                }
                return true;
            }
        };
        edit1Text.setOnEditorActionListener(enterListener1);
        OnEditorActionListener enterListener2 = new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit_target2();
                }
                return true;
            }
        };
        edit2Text.setOnEditorActionListener(enterListener2);

        setStatFields(last_response_from_parent);

        request_from_me_exact = null;
        last_response_from_me_exact = null;
        // One limits query returns both ranges, built on a clone of the parent response so COMMAND
        // is not set on the parent's object.
        request_from_me_limits = last_response_from_parent.clone();
        request_from_me_limits.COMMAND = QueryLib.GET_MIN_MAX_TTA_TTD;
        last_response_from_me_limits = RequestManager.getResponse(request_from_me_limits);

        // All four range labels use locale grouping, so a MIN_2 of 25000 shows as 25,000 in a US
        // locale.
        min1Text.setText(NumberFormat.getInstance().format(last_response_from_me_limits.MIN_1));
        max1Text.setText(NumberFormat.getInstance().format(last_response_from_me_limits.MAX_1));
        min2Text.setText(NumberFormat.getInstance().format(last_response_from_me_limits.MIN_2));
        max2Text.setText(NumberFormat.getInstance().format(last_response_from_me_limits.MAX_2));
    }

    /**
     * Validates the first field against MIN_1 and MAX_1; empty or unparseable text stays at -1 and
     * fails whenever MIN_1 is 0 or more. For example, with MIN_1 100 and MAX_1 900, "50" raises
     * the range toast while "400" requests exact stats for target one.
     */
    private void submit_target1() {
        long number = -1;
        try {
            number = Long.parseLong(edit1Text.getText().toString());
        } catch (NumberFormatException nfe) { }
        if (number < last_response_from_me_limits.MIN_1 || number > last_response_from_me_limits.MAX_1) {
            Toast.makeText(getApplicationContext(), "Please enter a number between Min and Max.", Toast.LENGTH_SHORT).show();
        } else {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit1Text.getWindowToken(), 0);        // Hide the keyboard

            if (computeExactStats1(number)) {
                setStatFields(last_response_from_me_exact);
                // unset edit2Text
                edit2Text.setText("");
                // Bold on the attack label and normal on the defense label show that the first
                // field produced the stats now displayed.
                statTroopTextDefense.setTypeface(null, Typeface.NORMAL);
                statTroopTextAttack.setTypeface(null, Typeface.BOLD);
            } else {
                Toast.makeText(getApplicationContext(), "Invalid configuration.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Mirror of submit_target1 for the second field, checked against MIN_2 and MAX_2; on success
     * it clears the first field and bolds the defense label instead.
     */
    private void submit_target2() {
        long number = -1;
        try {
            number = Long.parseLong(edit2Text.getText().toString());
        } catch (NumberFormatException nfe) { }
        if (number < last_response_from_me_limits.MIN_2 || number > last_response_from_me_limits.MAX_2) {
            Toast.makeText(getApplicationContext(), "Please enter a number between Min and Max.", Toast.LENGTH_SHORT).show();
        } else {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit2Text.getWindowToken(), 0);        // Hide the keyboard

            if (computeExactStats2(number)) {
                setStatFields(last_response_from_me_exact);
                // unset edit1Text
                edit1Text.setText("");
                statTroopTextDefense.setTypeface(null, Typeface.BOLD);
                statTroopTextAttack.setTypeface(null, Typeface.NORMAL);
            } else {
                Toast.makeText(getApplicationContext(), "Invalid configuration.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the same command as computeExactStats2 but sets TARGET_1; any other field, TARGET_2
     * included, keeps the value found in the limits response it was built from.
     */
    private boolean computeExactStats1(long number1) {
        request_from_me_exact = last_response_from_me_limits.clone();
        request_from_me_exact.COMMAND = QueryLib.GET_EXACT_TTA_TTD;
        request_from_me_exact.CONFIGURATION = last_response_from_parent.CONFIGURATION;
        request_from_me_exact.TARGET_1 = number1;
        last_response_from_me_exact = RequestManager.getResponse(request_from_me_exact);
        return (last_response_from_me_exact != null ? true : false);
    }

    /**
     * Differs from computeExactStats1 only in that it sets TARGET_2; a null response returns false
     * and is still stored, which clears any earlier exact result.
     */
    private boolean computeExactStats2(long number2) {
        request_from_me_exact = last_response_from_me_limits.clone();
        request_from_me_exact.COMMAND = QueryLib.GET_EXACT_TTA_TTD;
        request_from_me_exact.CONFIGURATION = last_response_from_parent.CONFIGURATION;
        request_from_me_exact.TARGET_2 = number2;
        last_response_from_me_exact = RequestManager.getResponse(request_from_me_exact);
        return (last_response_from_me_exact != null ? true : false);
    }

    private void setStatFields(QueryLib res) {
        statTroopTextAttack.setText(NumberFormat.getInstance().format(res.tta));
        statTroopTextDefense.setText(NumberFormat.getInstance().format(res.ttd));
        statSpyTextAttack.setText(NumberFormat.getInstance().format(res.tsa));
        statSpyTextDefense.setText(NumberFormat.getInstance().format(res.tsd));
        statSpyTextStaticDefense.setText(NumberFormat.getInstance().format(res.ssd));
        statTroopTextStaticDefense.setText(NumberFormat.getInstance().format(res.std));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.t6_hfbc_total_troop_atk_def_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // If nothing has been computed yet, Generate tries the first field and then, if that
            // gave no result, the second; an empty first field therefore shows its range toast
            // before the second is tried, and the screen closes only once an exact response
            // exists.
            case R.id.t6hfbcGenerate:
                if (last_response_from_me_exact == null) {
                    submit_target1();
                }
                if (last_response_from_me_exact == null) {
                    submit_target2();
                }

                if (last_response_from_me_exact != null) {
                    // The finished configuration leaves this flow through a static field on
                    // BuildListActivity rather than through an activity result.
                    BuildListActivity.t6hfbc_configuration = last_response_from_me_exact.CONFIGURATION;
                    this.finish();
                }
                break;
            // Prev reopens the static troop defense screen without setting its parent response, so
            // that screen works from its static field as it already stands.
            case R.id.t6hfbcPrev:
                Intent mainIntent = new Intent(T6hfbcTotalTroopAtkDefActivity.this, T6hfbcStaticTroopDefenseActivity.class);
                T6hfbcTotalTroopAtkDefActivity.this.startActivity(mainIntent);
                T6hfbcTotalTroopAtkDefActivity.this.finish();
                break;
            default:
                break;
        }
        return true;
    }
}
