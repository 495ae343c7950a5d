/*
 * Shows the stats carried by the previous screen's response and asks RequestManager for the
 * allowed target range with GET_MIN_MAX_DSA_DSD. When the user enters a target inside MIN_1 to
 * MAX_1, by pressing Done on the keyboard or Next, it requests GET_EXACT_DSA_DSD and shows the
 * returned stats. Next forwards the exact response to T6hfbcStaticTroopDefenseActivity through
 * that class's static field. last_response_from_parent must be set before this screen starts;
 * T6hfbcStaticSpyDefenseActivity sets it.
 */
package com.zenlalia.kawculator.build;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class T6hfbcDynamicSpyAtkDefActivity extends Activity {
    /**
     * Static fields form the hand-off chain between screens: the parent writes
     * last_response_from_parent, and this screen writes the next screen's field.
     */
    public static QueryLib last_response_from_me_exact,
                           last_response_from_parent,
                           request_from_me_exact,
                           last_response_from_me_limits,
                           request_from_me_limits;
    EditText editText;
    TextView minText,
             maxText,
             statTroopTextAttack,
             statTroopTextDefense,
             statSpyTextAttack,
             statSpyTextDefense,
             statTroopTextStaticDefense,
             statSpyTextStaticDefense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In a process the system started anew, nothing has handed the previous step over.
        if (last_response_from_parent == null) { finish(); return; }
        setContentView(R.layout.t6_hfbc_dynamic_spy_atk_def);
        setTitle("Dynamic Spy Atk/Def");

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("105B2236F3FC3BDF05699938ED535F83")
                .addTestDevice("0329C55DD2559D1522C69F301FDD42D9")
                .build();
        adView.loadAd(adRequest);

        TextView help = (TextView) findViewById(R.id.t6hfbcTextDynamicSpyAtkDef);
        help.setText(Html.fromHtml(getString(R.string.t6_hfbc_dynamic_spy_atk_def)));

        minText = (TextView) findViewById(R.id.t6hfbcMin);
        maxText = (TextView) findViewById(R.id.t6hfbcMax);
        editText = (EditText) findViewById(R.id.t6hfbcEdit);
        statTroopTextAttack = (TextView) findViewById(R.id.statTroopTextAttack);
        statTroopTextDefense = (TextView) findViewById(R.id.statTroopTextDefense);
        statSpyTextAttack = (TextView) findViewById(R.id.statSpyTextAttack);
        statSpyTextDefense = (TextView) findViewById(R.id.statSpyTextDefense);
        statSpyTextStaticDefense = (TextView) findViewById(R.id.statSpyTextStaticDefense);
        statTroopTextStaticDefense = (TextView) findViewById(R.id.statTroopTextStaticDefense);

        // capture enter button action
        OnEditorActionListener enterListener = new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    T6hfbcDynamicSpyAtkDefActivity.this.submit_target();
                }
                // Returning true for every action consumes it, including actions other than Done.
                return true;
            }
        };
        editText.setOnEditorActionListener(enterListener);

        // Shows the parent's stats until a target has been computed.
        setStatFields(last_response_from_parent);
        // Clears results from an earlier visit so that Next cannot forward a stale exact response.
        request_from_me_exact = null;
        last_response_from_me_exact = null;

        // load limits for user
        request_from_me_limits = last_response_from_parent.clone();
        request_from_me_limits.COMMAND = QueryLib.GET_MIN_MAX_DSA_DSD;
        last_response_from_me_limits = RequestManager.getResponse(request_from_me_limits);
        minText.setText(NumberFormat.getInstance().format(last_response_from_me_limits.MIN_1));
        maxText.setText(NumberFormat.getInstance().format(last_response_from_me_limits.MAX_1));
    }

    // runs when the user submits the entered target value
    private void submit_target() {
        // -1 is kept when parsing fails, for example on empty text, and it is rejected whenever
        // MIN_1 is zero or more.
        long number = -1;
        try {
            number = Long.parseLong(editText.getText().toString());
        } catch (NumberFormatException e) {}

        // Both ends are inclusive: with MIN_1 100 and MAX_1 200, both 100 and 200 pass and 201
        // shows the toast.
        if (number >= last_response_from_me_limits.MIN_1 && number <= last_response_from_me_limits.MAX_1) {
            //hide keyboard
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            if (this.computeExactStats(number)) {
                this.setStatFields(last_response_from_me_exact);
            } else {
                Toast.makeText(getApplicationContext(),"Invalid configuration.",Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(),"Please enter a number between Min and Max.",Toast.LENGTH_SHORT).show();
        }
    }

    // return true if succeeds, false otherwise
    private boolean computeExactStats(long numberIn) {
        // get exact stats for user
        request_from_me_exact = last_response_from_me_limits.clone();
        request_from_me_exact.COMMAND = QueryLib.GET_EXACT_DSA_DSD;
        request_from_me_exact.CONFIGURATION = last_response_from_parent.CONFIGURATION;
        request_from_me_exact.TARGET_1 = numberIn;
        last_response_from_me_exact = RequestManager.getResponse(request_from_me_exact);

        // On a null response last_response_from_me_exact stays null, which is what stops Next from
        // advancing.
        if (last_response_from_me_exact != null) {
            return true;
        }

        return false;
    }

    /**
     * Each value is formatted with locale digit grouping, so 1234567 shows as 1,234,567 in an
     * English locale.
     */
    private void setStatFields(QueryLib queryIn) {
        statTroopTextAttack.setText(NumberFormat.getInstance().format(queryIn.tta));
        statTroopTextDefense.setText(NumberFormat.getInstance().format(queryIn.ttd));
        statSpyTextAttack.setText(NumberFormat.getInstance().format(queryIn.tsa));
        statSpyTextDefense.setText(NumberFormat.getInstance().format(queryIn.tsd));
        statSpyTextStaticDefense.setText(NumberFormat.getInstance().format(queryIn.ssd));
        statTroopTextStaticDefense.setText(NumberFormat.getInstance().format(queryIn.std));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.t6_hfbc_buildings_policy_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent mainIntent;
        switch (item.getItemId()) {
        case R.id.t6hfbcPrev:
            mainIntent = new Intent(this, T6hfbcStaticSpyDefenseActivity.class);
            startActivity(mainIntent);
            finish();
            break;
        case R.id.t6hfbcNext:
            // If nothing has been computed yet, Next first submits the current text. Once a result
            // exists, Next forwards it without rereading the edit box.
            if (T6hfbcDynamicSpyAtkDefActivity.last_response_from_me_exact == null) {
                this.submit_target();
            }
            // Advances only when a result now exists; otherwise submit_target has already shown a
            // toast and the screen stays.
            if (T6hfbcDynamicSpyAtkDefActivity.last_response_from_me_exact != null) {
                T6hfbcStaticTroopDefenseActivity.last_response_from_parent = T6hfbcDynamicSpyAtkDefActivity.last_response_from_me_exact;
                mainIntent = new Intent(this, T6hfbcStaticTroopDefenseActivity.class);
                startActivity(mainIntent);
                finish();
            }
            break;
        case R.id.t6hfbcDone:
            finish();
            break;
        }
        return true;
    }
}
