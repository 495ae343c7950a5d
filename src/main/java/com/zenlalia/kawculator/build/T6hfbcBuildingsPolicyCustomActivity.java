/*
 * Lets the user pick, for each building element, a maximum count between QueryLib.default_min and
 * QueryLib.default_max, then asks RequestManager whether those limits are feasible. onCreate sizes
 * four parallel arrays from default_max.length and binds each element's views by resource names
 * built from the index plus one. The element, minus and plus listeners change only max_value and
 * then call setFields to redraw every element. If the check returns a response, Next stores it in
 * a static field of T6hfbcStaticSpyDefenseActivity before starting that screen. A null response
 * keeps the user here.
 */
package com.zenlalia.kawculator.build;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.QueryLib;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.RequestManager;

public class T6hfbcBuildingsPolicyCustomActivity extends Activity {
    /**
     * Static, so the last request and response outlive this instance; last_response_from_me is set
     * on every Next and stays null after an infeasible check.
     */
    public static QueryLib last_response_from_me, request_from_me;

    private TextView[] minus_button,
                       plus_button,
                       max_value_textview;
    private RelativeLayout[] build_element_layout;
    /**
     * The chosen maximum per element; the listeners keep each entry within default_min[i] to
     * default_max[i], and the loops assume default_min has at least as many entries.
     */
    private int[] max_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        build_element_layout = new RelativeLayout[QueryLib.default_max.length];
        max_value_textview = new TextView[QueryLib.default_max.length];
        minus_button = new TextView[QueryLib.default_max.length];
        plus_button = new TextView[QueryLib.default_max.length];
        // A copy, so edits never change the shared defaults; every new instance starts with each
        // element at its default maximum.
        max_value = QueryLib.default_max.clone();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_hfbc_buildings_policy_custom);
        setTitle("Buildings Policy");

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("105B2236F3FC3BDF05699938ED535F83")
                .addTestDevice("0329C55DD2559D1522C69F301FDD42D9")
                .build();
        adView.loadAd(adRequest);

        TextView help = (TextView) findViewById(R.id.t6hfbcTextCustom);
        help.setText(Html.fromHtml(getString(R.string.t6_hfbc_buildings_policy_custom)));

        Button defaultButton = (Button) findViewById(R.id.buttonDefault);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewIn) {
                Intent mainIntent = new Intent(T6hfbcBuildingsPolicyCustomActivity.this, T6hfbcBuildingsPolicyDefaultActivity.class);
                startActivity(mainIntent);
                // Finishing means Back will not return to this custom screen.
                T6hfbcBuildingsPolicyCustomActivity.this.finish();
            }
        });

        for (int i = 0; i < max_value.length; i++) {
            // The listeners need their own copy of the loop index, since Java lambdas and
            // anonymous classes capture only effectively final locals.
            int index = i;
            int id;
            // Resources are looked up by name as build1, build2 and so on, so the layout must
            // define one of each view set for every element.
            id = getResources().getIdentifier("build" + (i + 1), "id", getPackageName());
            build_element_layout[i] = (RelativeLayout) findViewById(id);
            build_element_layout[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    // A tap toggles the element: at its minimum it jumps to the maximum, otherwise
                    // it drops to the minimum. With min 0 and max 5, a value of 3 becomes 0 and
                    // the next tap gives 5.
                    if (max_value[index] == QueryLib.default_min[index]) {
                        max_value[index] = QueryLib.default_max[index];
                        setFields();
                    } else if (max_value[index] > QueryLib.default_min[index]) {
                        max_value[index] = QueryLib.default_min[index];
                        setFields();
                    }
                }
            });

            id = getResources().getIdentifier("MaxNumber" + (i + 1), "id", getPackageName());
            max_value_textview[i] = (TextView) findViewById(id);
            id = getResources().getIdentifier("ButtonMinus" + (i + 1), "id", getPackageName());
            minus_button[i] = (TextView) findViewById(id);
            minus_button[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    // The minus button stops at default_min; the plus button below stops at
                    // default_max.
                    if (max_value[index] > QueryLib.default_min[index]) {
                        max_value[index] --;
                        setFields();
                    }
                }
            });
            id = getResources().getIdentifier("ButtonPlus" + (i + 1), "id", getPackageName());
            plus_button[i] = (TextView) findViewById(id);
            plus_button[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    if (max_value[index] < QueryLib.default_max[index]) {
                        max_value[index] ++;
                        setFields();
                    }
                }
            });
        }

        // Paints the initial state once every view has been bound.
        setFields();
    }

    /**
     * Redraws every element, not only the changed one. An element held at its minimum is dimmed to
     * 40% opacity.
     */
    private void setFields() {
        for (int i = 0; i < max_value.length; i++) {
            max_value_textview[i].setText("Max:" + max_value[i]);
            if (max_value[i] == QueryLib.default_min[i]) {
                build_element_layout[i].setAlpha(0.4f);
            } else {
                build_element_layout[i].setAlpha(1.0f);
            }
        }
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
        case R.id.t6hfbcPrev:
            Intent mainIntent = new Intent(this, T6hfbcBuildDesignActivity.class);
            startActivity(mainIntent);
            finish();
            break;
        case R.id.t6hfbcNext:
            // Next sends CHECK_BUILDING_LIMITS with a fixed configuration and a limit string built
            // from the minimums and the chosen maximums.
            request_from_me = new QueryLib();
            request_from_me.COMMAND = QueryLib.CHECK_BUILDINGS_LIMITS;
            request_from_me.CONFIGURATION = Configuration.BASE_CONFIGURATION_LANDS_FOR_T6HFBC;
            request_from_me.BUILDING_LIMITS = QueryLib.createBuildingLimitString(QueryLib.default_min, max_value);
            last_response_from_me = RequestManager.getResponse(request_from_me);
            // A null response is read as an infeasible build.
            if (last_response_from_me != null) {
                // Must be assigned before the next screen starts, because its onCreate clones this
                // field straight away.
                T6hfbcStaticSpyDefenseActivity.last_response_from_parent = T6hfbcBuildingsPolicyCustomActivity.last_response_from_me;
                mainIntent = new Intent(this, T6hfbcStaticSpyDefenseActivity.class);
                startActivity(mainIntent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(),"Build not feasible, please modify building limits.",Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.t6hfbcDone:
            finish();
            break;
        }

        return true;
    }
}
