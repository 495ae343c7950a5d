/*
 * Checks the build screen. The back and forward arrows move between the three lands and stop at
 * either end, and locked land shows blocked tiles that take no taps. It also checks the gold,
 * troop and spy figures of a small build, the base-list toggle, and a screen that closes itself
 * when restored with no build to show.
 */
package com.zenlalia.kawculator.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenlalia.kawculator.AppTestBase;
import com.zenlalia.kawculator.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.NumberFormat;

public class BuildScreenTest extends AppTestBase {

    /**
     * Figures on screen are formatted for the default locale, so the expected numbers go through
     * the same NumberFormat.
     */
    private static String number(long value) {
        return NumberFormat.getInstance().format(value);
    }

    private static View tile(BuildActivity build, int position) {
        return row((GridView) build.findViewById(R.id.buildItems), position);
    }

    @Test
    public void theArrowsStepThroughTheLandsAndLockedOnesAreBlocked() {
        BuildActivity build = openBuild(openBuildList("Plan", buildings(0, 5)), 0);
        // Back on the first land stays on Lowlands.
        click(build.findViewById(R.id.back));
        assertEquals("Lowlands", text(build, R.id.land_name));
        assertTrue(tile(build, 3).findViewById(R.id.imgGrid).hasOnClickListeners());

        click(build.findViewById(R.id.forward));
        assertEquals("Highlands", text(build, R.id.land_name));
        ImageView locked = tile(build, 3).findViewById(R.id.imgGrid);
        // Highlands stay locked because Lowlands are not fully explored, so the tile shows the
        // blocked drawable and has no click listener.
        assertEquals(R.drawable.bld_land_blocked, shadowOf(locked.getDrawable()).getCreatedFromResId());
        assertFalse(locked.hasOnClickListeners());

        click(build.findViewById(R.id.forward));
        // Two forward taps from Highlands still end on Hoarfrosts, so forward stops at the last
        // land.
        click(build.findViewById(R.id.forward));
        assertEquals("Hoarfrosts", text(build, R.id.land_name));
        click(build.findViewById(R.id.back));
        assertEquals("Highlands", text(build, R.id.land_name));
    }

    @Test
    public void costAndStatsAreShownAndTheBaseListToggles() {
        // Barracks L2, Lookout Tower L2, Defensive Tower L1, Guild L2 beside the castle
        BuildActivity build = openBuild(openBuildList("Plan", buildings(0, 6, 1, 85, 2, 72, 3, 60)), 0);
        assertEquals(number(225000 + 2525000 + 25000 + 2525000 + 37000), text(build, R.id.statGoldAboveText));
        assertEquals(number(5337000), text(build, R.id.statGoldBelowText));
        // Troop and spy figures are summed values divided by 50; for example, defense troops are
        // (50000 + 37500) / 50 = 1750.
        assertEquals(number(30000 / 50), text(build, R.id.statTroopTextAttack));
        assertEquals(number((50000 + 37500) / 50), text(build, R.id.statTroopTextDefense));
        assertEquals(number(37500 / 50), text(build, R.id.statTroopTextStaticDefense));
        assertEquals(number(45000 / 50), text(build, R.id.statSpyTextAttack));
        assertEquals(number((67500 + 45000) / 50), text(build, R.id.statSpyTextDefense));
        assertEquals(number(67500 / 50), text(build, R.id.statSpyTextStaticDefense));
        assertEquals("Show List\n5/75", text(build, R.id.list));
        assertEquals("Ba", text(tile(build, 0), R.id.txtTitle));

        // Showing the base list hides the statistics and leaves its tiles untitled and untappable;
        // a second tap shows the current build again.
        click(build.findViewById(R.id.show_base_building));
        assertEquals("Show current", text(build, R.id.show_base_building));
        assertEquals(View.GONE, build.findViewById(R.id.statisticsLayout).getVisibility());
        assertEquals("", text(tile(build, 0), R.id.txtTitle));
        assertFalse(tile(build, 0).findViewById(R.id.imgGrid).hasOnClickListeners());

        click(build.findViewById(R.id.show_base_building));
        assertEquals("Show base", text(build, R.id.show_base_building));
        assertEquals(View.VISIBLE, build.findViewById(R.id.list).getVisibility());
        assertEquals("Ba", text(tile(build, 0), R.id.txtTitle));
    }

    @Test
    public void aBuildScreenRestoredWithoutItsBuildClosesItself() {
        openBuild(openBuildList("Plan", buildings(0, 5)), 0);
        // A new process after the system killed the app: the build handed over is gone.
        BuildActivity.selected_configuration = null;
        BuildActivity build = Robolectric.buildActivity(BuildActivity.class).setup(new Bundle()).get();
        assertTrue(build.isFinishing());
    }
}
