/*
 * The default buildings policy of the build-design wizard: every listed building is allowed
 * between QueryLib.default_min and QueryLib.default_max. Custom opens the screen that changes the
 * maximums. Next asks RequestManager whether those limits are feasible and, if the check returns a
 * response, stores it in a static field of T6hfbcStaticSpyDefenseActivity before starting that
 * screen. A null response keeps the user here.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.QueryLib;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.RequestManager;

public class T6hfbcBuildingsPolicyDefaultActivity extends Activity {
    /**
     * Static, so the last Next outlives this screen. request_from_me holds the last request sent,
     * and last_response_from_me holds its reply, or null when the limits were refused.
     */
    public static QueryLib last_response_from_me, request_from_me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_hfbc_buildings_policy_default);
        setTitle("Buildings Policy");

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        // The emulator and the listed devices get test ads; everything else gets a normal request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("10C086443E5AE27CE2CA2C1E73AEBC44")
                .addTestDevice("039A843404FB1654BDD09430034409DD")
                .build();
        adView.loadAd(adRequest);

        TextView help = (TextView) findViewById(R.id.t6hfbcTextDefault);
        // The help text is an HTML string resource, so it goes through Html.fromHtml to keep its
        // markup.
        help.setText(Html.fromHtml(getString(R.string.t6_hfbc_buildings_policy_default)));

        Button customButton = (Button) findViewById(R.id.buttonCustom);
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewIn) {
                // Custom replaces this screen rather than stacking on it, since finish removes
                // this one from the back stack.
                Intent mainIntent = new Intent(T6hfbcBuildingsPolicyDefaultActivity.this, T6hfbcBuildingsPolicyCustomActivity.class);
                startActivity(mainIntent);
                T6hfbcBuildingsPolicyDefaultActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.t6_hfbc_buildings_policy_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent mainIntent;
        switch (item.getItemId()) {
        // Prev starts the first wizard screen again and finishes this one, so only one wizard
        // screen stays on the stack.
        case R.id.t6hfbcPrev:
            mainIntent = new Intent(this, T6hfbcBuildDesignActivity.class);
            startActivity(mainIntent);
            finish();
            break;
        case R.id.t6hfbcNext:
            // A new request on every Next, so no field from an earlier attempt carries over.
            request_from_me = new QueryLib();
            request_from_me.COMMAND = QueryLib.CHECK_BUILDINGS_LIMITS;
            request_from_me.CONFIGURATION = Configuration.BASE_CONFIGURATION_LANDS_FOR_T6HFBC;
            // Built from the default minimum and maximum arrays, with no user changes on this
            // screen.
            request_from_me.BUILDING_LIMITS = QueryLib.createBuildingLimitString(QueryLib.default_min, QueryLib.default_max);
            // The reply comes back as the return value, so the check finishes inside this menu
            // handler before any screen change.
            last_response_from_me = RequestManager.getResponse(request_from_me);
            if (last_response_from_me != null) {
                // Must be assigned before startActivity, because the reply reaches the next screen
                // only through this static field.
                T6hfbcStaticSpyDefenseActivity.last_response_from_parent = last_response_from_me;
                mainIntent = new Intent(this, T6hfbcStaticSpyDefenseActivity.class);
                startActivity(mainIntent);
                finish();
            } else {
                // A null reply is taken as infeasible limits; the user stays here and can choose
                // Custom.
                Toast.makeText(getApplicationContext(), "Build not feasible, please modify building limits.", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.t6hfbcDone:
            finish();
            break;
        }
        // Returns true for every item, so even an unmatched item counts as handled.
        return true;
    }
}
