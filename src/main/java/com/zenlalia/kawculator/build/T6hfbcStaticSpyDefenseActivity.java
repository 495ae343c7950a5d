/*
 * Asks RequestManager for the allowed static spy defense range with GET_MIN_MAX_SSD. The user then
 * enters a target inside MIN_1 to MAX_1, by pressing Done on the keyboard or Next, and the screen
 * requests GET_EXACT_SSD and shows the six returned stats. Next forwards the exact response to
 * T6hfbcDynamicSpyAtkDefActivity through its static last_response_from_parent. This screen's own
 * last_response_from_parent must be set before it starts, as T6hfbcBuildingsPolicyCustomActivity
 * does. Both requests replace the parent's CONFIGURATION with a fixed string.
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
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.QueryLib;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.RequestManager;

import java.text.NumberFormat;

public class T6hfbcStaticSpyDefenseActivity extends Activity {
    /**
     * Static hand-off fields: the previous screen fills last_response_from_parent, and the exact
     * response is the value handed onward.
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
        setContentView(R.layout.t6_hfbc_static_spy_defense);
        setTitle("Static Spy Defense");

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("105B2236F3FC3BDF05699938ED535F83")
                .addTestDevice("0329C55DD2559D1522C69F301FDD42D9")
                .build();
        adView.loadAd(adRequest);

        TextView help = (TextView) findViewById(R.id.t6hfbcTextStaticSpyDefense);
        help.setText(Html.fromHtml(getString(R.string.t6_hfbc_static_spy_defense)));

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
                    T6hfbcStaticSpyDefenseActivity.this.submit_target();
                }
                // Consumes every editor action; only Done triggers a submit.
                return true;
            }
        };
        editText.setOnEditorActionListener(enterListener);

        // Reset on each creation so Next recomputes instead of forwarding a result from an earlier
        // visit.
        request_from_me_exact = null;
        last_response_from_me_exact = null;

        // load limits for user
        request_from_me_limits = last_response_from_parent.clone();
        request_from_me_limits.COMMAND = QueryLib.GET_MIN_MAX_SSD;
        request_from_me_limits.CONFIGURATION = Configuration.BASE_CONFIGURATION_LANDS_FOR_T6HFBC;
        last_response_from_me_limits = RequestManager.getResponse(request_from_me_limits);

        // The stat fields are not filled here; they keep the layout's contents until a target has
        // been computed.
        minText.setText(NumberFormat.getInstance().format(last_response_from_me_limits.MIN_1));
        maxText.setText(NumberFormat.getInstance().format(last_response_from_me_limits.MAX_1));
    }

    // runs when the user submits the entered target value
    private void submit_target() {
        // When the text does not parse, -1 remains and fails the range check unless MIN_1 is
        // negative.
        long number = -1;
        try {
            number = Long.parseLong(editText.getText().toString());
        } catch (NumberFormatException e) {}

        // Inclusive range: with MIN_1 10 and MAX_1 50, the values 10 through 50 are accepted.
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
        request_from_me_exact.COMMAND = QueryLib.GET_EXACT_SSD;
        request_from_me_exact.CONFIGURATION = Configuration.BASE_CONFIGURATION_LANDS_FOR_T6HFBC;
        request_from_me_exact.TARGET_1 = numberIn;
        last_response_from_me_exact = RequestManager.getResponse(request_from_me_exact);

        // A null response leaves last_response_from_me_exact null, so Next stays on this screen.
        if (last_response_from_me_exact != null) {
            return true;
        }

        return false;
    }

    /**
     * Formats with the default locale's grouping, so 2500 shows as 2,500 in an English locale.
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
            // Prev opens the default policy screen, not the custom one.
            mainIntent = new Intent(this, T6hfbcBuildingsPolicyDefaultActivity.class);
            startActivity(mainIntent);
            finish();
            break;
        case R.id.t6hfbcNext:
            // Next submits the typed value only when no result exists yet; a computed result is
            // forwarded even if the text has since been edited.
            if (T6hfbcStaticSpyDefenseActivity.last_response_from_me_exact == null) {
                this.submit_target();
            }
            if (T6hfbcStaticSpyDefenseActivity.last_response_from_me_exact != null) {
                // Must be set before startActivity, because the next screen reads and clones it in
                // onCreate.
                T6hfbcDynamicSpyAtkDefActivity.last_response_from_parent = T6hfbcStaticSpyDefenseActivity.last_response_from_me_exact;
                mainIntent = new Intent(this, T6hfbcDynamicSpyAtkDefActivity.class);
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
