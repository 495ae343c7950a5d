/*
 * Shows one screen of a multi-screen flow that edits a configuration: it displays six stats from
 * the response handed in by the previous screen, asks RequestManager for the allowed range of one
 * target value, and, once the user enters a value inside that range, requests exact stats for it.
 * The screens pass state to each other through public static QueryLib fields, so a caller must set
 * last_response_from_parent before starting this activity, because onCreate reads it at once. The
 * Next menu item hands the exact response to the total troop screen through that screen's own
 * static field.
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

public class T6hfbcStaticTroopDefenseActivity extends Activity {

    TextView statSpyTextDefense;
    TextView statSpyTextAttack;
    TextView statTroopTextDefense;
    TextView statTroopTextAttack;
    TextView statSpyTextStaticDefense;
    TextView statTroopTextStaticDefense;
    TextView maxText;
    TextView minText;
    EditText editText;

    /**
     * Response from the previous screen, set by the caller before launch; onCreate shows its stats
     * and every exact request copies its CONFIGURATION.
     */
    public static QueryLib last_response_from_parent;

    /**
     * Limits query and its response; MIN_1 and MAX_1 bound the accepted input, and the response is
     * the starting point of every exact request.
     */
    public static QueryLib request_from_me_limits;
    public static QueryLib last_response_from_me_limits;

    /**
     * Exact query and response for the last accepted input; both are cleared in onCreate so Next
     * cannot pass on a result left over from an earlier visit.
     */
    public static QueryLib request_from_me_exact;
    public static QueryLib last_response_from_me_exact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In a process the system started anew, nothing has handed the previous step over.
        if (last_response_from_parent == null) { finish(); return; }
        setContentView(R.layout.t6_hfbc_static_troop_defense);
        this.setTitle("Static Troop Defense");

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("105B2236F3FC3BDF05699938ED535F83")
        .addTestDevice("0329C55DD2559D1522C69F301FDD42D9")
        .build();
        adView.loadAd(adRequest);

        final TextView help = (TextView) this.findViewById(R.id.t6hfbcTextStaticTroopDefense);
        help.setText(Html.fromHtml(getString(R.string.t6_hfbc_static_troop_defense)));

        minText = (TextView) findViewById(R.id.t6hfbcMin);
        maxText = (TextView) findViewById(R.id.t6hfbcMax);
        editText = (EditText) findViewById(R.id.t6hfbcEdit);

        statTroopTextAttack = (TextView)this.findViewById(R.id.statTroopTextAttack);
        statTroopTextDefense = (TextView)this.findViewById(R.id.statTroopTextDefense);
        statSpyTextAttack = (TextView)this.findViewById(R.id.statSpyTextAttack);
        statSpyTextDefense = (TextView)this.findViewById(R.id.statSpyTextDefense);
        statSpyTextStaticDefense = (TextView)this.findViewById(R.id.statSpyTextStaticDefense);
        statTroopTextStaticDefense = (TextView)this.findViewById(R.id.statTroopTextStaticDefense);

        // Pressing Done on the keyboard submits the value; the listener returns true for every
        // action, so the editor event is always treated as handled.
        OnEditorActionListener enterListener = new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit_target();
                }
                return true;
            }
        };
        editText.setOnEditorActionListener(enterListener);

        setStatFields(last_response_from_parent);

        request_from_me_exact = null;
        last_response_from_me_exact = null;
        // The limits query is built on the object returned by clone(), so COMMAND is not set on
        // the parent's response object, and RequestManager is called synchronously inside
        // onCreate.
        request_from_me_limits = last_response_from_parent.clone();
        request_from_me_limits.COMMAND = QueryLib.GET_MIN_MAX_STD;
        last_response_from_me_limits = RequestManager.getResponse(request_from_me_limits);

        // Range labels use the default locale's number grouping, so a MAX_1 of 1500000 shows as
        // 1,500,000 in a US locale.
        minText.setText(NumberFormat.getInstance().format(last_response_from_me_limits.MIN_1));
        maxText.setText(NumberFormat.getInstance().format(last_response_from_me_limits.MAX_1));
    }

    /**
     * Checks the typed value against the limits and, when it fits, fetches and shows exact stats.
     * Empty or unparseable text leaves number at -1, which fails the range check whenever MIN_1 is
     * 0 or more; with MIN_1 0 and MAX_1 500, "abc" and "600" both raise the range toast while
     * "250" goes on to the exact request.
     */
    private void submit_target() {
        long number = -1;
        try {
            number = Long.parseLong(editText.getText().toString());
        } catch (NumberFormatException nfe) { }
        if (number < last_response_from_me_limits.MIN_1 || number > last_response_from_me_limits.MAX_1) {
            Toast.makeText(getApplicationContext(), "Please enter a number between Min and Max.", Toast.LENGTH_SHORT).show();
        } else {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);        // Hide the keyboard

            // When the exact response is null, a toast reports the failure and the stat labels
            // keep their previous values.
            if (computeExactStats(number)) {
                setStatFields(last_response_from_me_exact);
            } else {
                Toast.makeText(getApplicationContext(), "Invalid configuration.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the exact request from the limits response, so its fields carry over, then sets the
     * command, the parent's CONFIGURATION and the target; returns true only when RequestManager
     * returned a non-null response, which is also kept for Next.
     */
    private boolean computeExactStats(long number) {
        request_from_me_exact = last_response_from_me_limits.clone();
        request_from_me_exact.COMMAND = QueryLib.GET_EXACT_STD;
        request_from_me_exact.CONFIGURATION = last_response_from_parent.CONFIGURATION;
        request_from_me_exact.TARGET_1 = number;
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
        getMenuInflater().inflate(R.menu.t6_hfbc_buildings_policy_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // If nothing has been computed yet, Next first submits the current text; it moves on
            // only when an exact response exists, and otherwise the screen stays with
            // submit_target's toast as the only feedback.
            case R.id.t6hfbcNext:
                if (last_response_from_me_exact == null) {
                    submit_target();
                }

                if (last_response_from_me_exact != null) {
                    // The next screen reads this static field in its onCreate, so it must be set
                    // before startActivity.
                    T6hfbcTotalTroopAtkDefActivity.last_response_from_parent = last_response_from_me_exact;
                    Intent mainIntent = new Intent(T6hfbcStaticTroopDefenseActivity.this, T6hfbcTotalTroopAtkDefActivity.class);
                    T6hfbcStaticTroopDefenseActivity.this.startActivity(mainIntent);
                    T6hfbcStaticTroopDefenseActivity.this.finish();
                }
                break;
            case R.id.t6hfbcDone:
                this.finish();
                break;
            // Prev reopens the previous screen without setting any field on it, so that screen
            // runs on whatever its static fields already hold.
            case R.id.t6hfbcPrev:
                Intent mainIntent = new Intent(T6hfbcStaticTroopDefenseActivity.this, T6hfbcDynamicSpyAtkDefActivity.class);
                T6hfbcStaticTroopDefenseActivity.this.startActivity(mainIntent);
                T6hfbcStaticTroopDefenseActivity.this.finish();
                break;
            default:
                break;
        }
        return true;
    }
}
