/*
 * Covers changing a building from the build screen. tapTile opens a stored build and taps a
 * Lowlands tile, which starts SelectBuildingActivity for a result. choose taps a row by building
 * id, and save confirms through the menu and passes the result back to the build screen. The
 * fields build and request carry state between these steps, so tapTile must run before save, and
 * each test then checks the build as stored.
 */
package com.zenlalia.kawculator.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.zenlalia.kawculator.AppTestBase;
import com.zenlalia.kawculator.Building;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ChangeBuildingTest extends AppTestBase {

    private BuildActivity build;
    /**
     * Captured by tapTile; save passes the selection's result back through it.
     */
    private ShadowActivity.IntentForResult request;

    /** Opens the stored build and taps a tile of Lowlands; returns the selection screen. */
    private SelectBuildingActivity tapTile(String buildings, int position) {
        build = openBuild(openBuildList("Plan", buildings), 0);
        click(row((GridView) build.findViewById(R.id.buildItems), position).findViewById(R.id.imgGrid));
        request = nextForResult(build, SelectBuildingActivity.class);
        return Robolectric.buildActivity(SelectBuildingActivity.class, request.intent).setup().get();
    }

    /** Taps the row of the building with that id; returns its position. */
    private static int choose(SelectBuildingActivity select, int id) {
        ListView rows = select.findViewById(R.id.mainListView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Building b = (Building) rows.getAdapter().getItem(i);
            // Separator rows are skipped, so only a real building row is tapped.
            if (!b.is_separator && b.id == id) {
                rows.performItemClick(row(rows, i), i, i);
                // The tap is followed by idle before the row's position is returned, so the
                // caller's next check sees what the tap did.
                idle();
                return i;
            }
        }
        throw new AssertionError("no row for building " + id);
    }

    /** Saves the choice and returns to the build; gives the build as stored. */
    private Configuration save(SelectBuildingActivity select) {
        menu(select, R.id.saveSelectedBuilding);
        returnResult(build, request, select);
        // The first stored build of the account is the one tapTile opened, since each test stores
        // only one.
        return new StorageInterface(context).getConfigurations(BuildListActivity.account_id).get(0);
    }

    @Test
    public void aChosenBuildingReplacesTheTileAndIsStoredWithItsStatsAndDate() {
        SelectBuildingActivity select = tapTile(buildings(0, 5), 0);
        choose(select, 6);
        Configuration stored = save(select);

        assertEquals(buildings(0, 6), stored.buildings);
        // Swapping id 5 for 6 gives 30000 / 50 = 600 attack and 50000 / 50 = 1000 defense troops,
        // the same attack figure the screen shows.
        assertEquals(30000 / 50, stored.troops_atk);
        assertEquals(50000 / 50, stored.troops_def);
        assertEquals(today(), stored.last_modified);
        assertEquals(String.valueOf(30000 / 50), text(build, R.id.statTroopTextAttack));
    }

    @Test
    public void onFreeLandTheCountDialogPlacesSeveralCopies() {
        SelectBuildingActivity select = tapTile(buildings(0, 1, 1, 1, 2, 1), 1);
        int position = choose(select, 5);
        Dialog count = latestDialog();
        ((NumberPicker) count.findViewById(R.id.numberBuildings)).setValue(4);
        click(count.findViewById(R.id.buildingOk));
        assertEquals("4", text(row((ListView) select.findViewById(R.id.mainListView), position), R.id.availableBuildingNumber));
        Configuration stored = save(select);

        assertEquals(buildings(0, 5, 1, 5, 2, 5, 3, 5), stored.buildings);
        assertEquals(4 * 10000 / 50, stored.troops_atk);
    }

    @Test
    public void exploreAllOpensEveryUnexploredSlotOfTheLand() {
        SelectBuildingActivity select = tapTile(buildings(0, 5), 1);
        choose(select, Building.ID_EXPLORE_ALL_LANDS);
        Configuration stored = save(select);

        String[] ids = stored.buildings.split(";");
        for (int i = 0; i < 75; i++) {
            // After exploring all, slot 0 keeps id 5 and slot 12 keeps 2, every other Lowlands
            // slot holds 1, and the Highlands and Hoarfrosts slots 25 to 74 stay 0.
            assertEquals("slot " + i, i == 0 ? "5" : i == 12 ? "2" : i < 25 ? "1" : "0", ids[i]);
        }
        // With Lowlands full, Highlands unlock, so their first tile can now be tapped.
        click(build.findViewById(R.id.forward));
        assertTrue(row((GridView) build.findViewById(R.id.buildItems), 0).findViewById(R.id.imgGrid).hasOnClickListeners());
    }

    @Test
    public void tappingAHeaderRowChoosesNothing() {
        SelectBuildingActivity select = tapTile(buildings(0, 5), 0);
        ListView rows = select.findViewById(R.id.mainListView);
        assertTrue(((Building) rows.getAdapter().getItem(0)).is_separator);
        rows.performItemClick(row(rows, 0), 0, 0);
        idle();

        // Row 0 is a header; after tapping it, row 1 is still the checked one and the saved build
        // is unchanged.
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.availableBuildingChecked).getVisibility());
        assertEquals(buildings(0, 5), save(select).buildings);
    }
}
