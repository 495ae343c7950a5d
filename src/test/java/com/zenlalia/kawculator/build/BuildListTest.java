/*
 * Tests the build list of one account: adding a build, renaming and recolouring one through
 * BuildEditActivity, moving builds up and down, and deleting one. Each change is checked on the
 * screen's rows and in the builds stored for BuildListActivity.account_id. openBuildList creates
 * the builds from name and building-string pairs, here all using the base land string.
 */
package com.zenlalia.kawculator.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlalia.kawculator.AppTestBase;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class BuildListTest extends AppTestBase {

    private static final String BASE = Configuration.BASE_CONFIGURATION_LANDS;

    /**
     * Reads the builds of whatever account the list last opened, since account_id is a static
     * field of BuildListActivity.
     */
    private ArrayList<Configuration> stored() {
        return new StorageInterface(context).getConfigurations(BuildListActivity.account_id);
    }

    private static String names(ArrayList<Configuration> builds) {
        StringBuilder names = new StringBuilder();
        for (Configuration build : builds) names.append(build.name).append(' ');
        return names.toString().trim();
    }

    /** In edit mode, taps a view of a row. */
    private void tapInEditRow(BuildListActivity list, int position, int viewId) {
        click(row((ListView) list.findViewById(R.id.mainListView), position).findViewById(viewId));
    }

    @Test
    public void aNewBuildShowsLastWithTodaysDateAndAnEmptyNameAddsNothing() {
        BuildListActivity list = openBuildList("Old", BASE);
        menu(list, R.id.newBuild);
        // An empty name closes the editor dialog without adding a row, so the list ends up holding
        // only Old and Fresh.
        typeInEditor("");
        assertFalse(latestDialog().isShowing());
        menu(list, R.id.newBuild);
        typeInEditor("Fresh");
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));

        ListView rows = list.findViewById(R.id.mainListView);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Fresh", text(row(rows, 1), R.id.buildName));
        assertEquals("Last update " + today(), text(row(rows, 1), R.id.buildDate));
        Configuration fresh = stored().get(1);
        assertEquals("Old Fresh", names(stored()));
        assertEquals(today(), fresh.last_modified);
        // A new build starts from the base land string and carries today's date as its last
        // update.
        assertEquals(BASE, fresh.buildings);
    }

    @Test
    public void editRenamesAndRecoloursABuild() {
        BuildListActivity list = openBuildList("Old", BASE);
        menu(list, R.id.editBuild);
        tapInEditRow(list, 0, R.id.buttonEdit);

        // The edit screen is started for a result; building it from the captured intent and
        // passing its result back with returnResult replays that round trip.
        ShadowActivity.IntentForResult request = nextForResult(list, BuildEditActivity.class);
        BuildEditActivity edit = Robolectric.buildActivity(BuildEditActivity.class, request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.editorBuild)).setText("Renamed");
        // The green button picks the second entry of defaultConfigurationColor, which is what the
        // stored colour is checked against.
        click(edit.findViewById(R.id.green));
        menu(edit, R.id.saveBuild);
        returnResult(list, request, edit);

        assertEquals("Renamed", text(row((ListView) list.findViewById(R.id.mainListView), 0), R.id.buildName));
        assertEquals("Renamed", stored().get(0).name);
        assertEquals(BuildEditActivity.defaultConfigurationColor[1], stored().get(0).color);
    }

    @Test
    public void upAndDownMoveBuildsAndTheOrderIsStored() {
        BuildListActivity list = openBuildList("A", BASE, "B", BASE, "C", BASE);
        menu(list, R.id.editBuild);
        // Down on row 0 gives B A C, then Up on row 2 moves C above A, giving B C A, which is also
        // the stored order.
        tapInEditRow(list, 0, R.id.buttonDown);
        tapInEditRow(list, 2, R.id.buttonUp);

        ListView rows = list.findViewById(R.id.mainListView);
        assertEquals("B", text(row(rows, 0), R.id.buildName));
        assertEquals("C", text(row(rows, 1), R.id.buildName));
        assertEquals("B C A", names(stored()));
    }

    @Test
    public void deleteAfterYesRemovesTheBuild() {
        BuildListActivity list = openBuildList("A", BASE, "B", BASE);
        menu(list, R.id.editBuild);
        tapInEditRow(list, 0, R.id.buildDelete);
        // The build is removed only after the positive button of the confirmation dialog is
        // pressed.
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        ListView rows = list.findViewById(R.id.mainListView);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("B", text(row(rows, 0), R.id.buildName));
        assertEquals("B", names(stored()));
    }
}
