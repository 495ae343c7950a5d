/*
 * First screen of the build-design wizard: it tells what the wizard does and leads to the default
 * buildings policy. Nothing comes before it, so its menu offers no Prev.
 */
package com.zenlalia.kawculator.build;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenlalia.kawculator.R;

public class T6hfbcBuildDesignActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_hfbc_build_design);
        setTitle("Build Design");

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("105B2236F3FC3BDF05699938ED535F83")
                .addTestDevice("0329C55DD2559D1522C69F301FDD42D9")
                .build();
        adView.loadAd(adRequest);

        TextView help = (TextView) findViewById(R.id.t6hfbcTextBuildDesign);
        help.setText(Html.fromHtml(getString(R.string.t6_hfbc_build_design)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.t6_hfbc_buildings_policy_menu, menu);
        menu.findItem(R.id.t6hfbcPrev).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.t6hfbcNext:
            Intent mainIntent = new Intent(this, T6hfbcBuildingsPolicyDefaultActivity.class);
            startActivity(mainIntent);
            finish();
            break;
        case R.id.t6hfbcDone:
            finish();
            break;
        }
        return true;
    }
}
