/*
 * Tests making a new build by copying a saved one: the build list takes a name in a dialog, then
 * starts the copy screen for a result, and the row chosen there is stored under the new name. The
 * copy helper runs the whole flow. It checks that a third configuration is both stored and listed,
 * then returns it so each test can compare its buildings with the source. Done with no tap copies
 * the first build; an account without builds gets an empty copy list that Done simply closes.
 */
package com.zenlalia.kawculator.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.zenlalia.kawculator.AppTestBase;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class CopyBuildTest extends AppTestBase {

    private static final String FIRST = buildings(0, 5, 1, 6);
    private static final String SECOND = buildings(0, 7);

    /** New, a name, Copy; on the copy screen an optional tap on a row, then Done. */
    private Configuration copy(int tappedRow) {
        // Two builds are stored first, so the copy is the third configuration and is read back at
        // index 2.
        BuildListActivity list = openBuildList("First", FIRST, "Second", SECOND);
        menu(list, R.id.newBuild);
        typeInEditor("Copied");
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // Robolectric records a start-for-result but does not run it, so the copy screen is built
        // from the captured intent here and its result is handed back to the list afterwards.
        ShadowActivity.IntentForResult request = nextForResult(list, CopyBuildActivity.class);
        CopyBuildActivity copyScreen = Robolectric.buildActivity(CopyBuildActivity.class, request.intent).setup().get();
        // A negative row, as passed by the first test, skips the tap.
        if (tappedRow >= 0) {
            ListView rows = copyScreen.findViewById(R.id.mainListView);
            rows.performItemClick(row(rows, tappedRow), tappedRow, tappedRow);
        }
        menu(copyScreen, R.id.doneBuild);
        returnResult(list, request, copyScreen);

        // Reading from storage rather than from the screen proves the copy was persisted under the
        // account.
        ArrayList<Configuration> stored = new StorageInterface(context).getConfigurations(BuildListActivity.account_id);
        assertEquals(3, stored.size());
        assertEquals(3, ((ListView) list.findViewById(R.id.mainListView)).getAdapter().getCount());
        Configuration copied = stored.get(2);
        assertEquals("Copied", copied.name);
        return copied;
    }

    @Test
    public void doneWithoutATapCopiesTheBuildShownChecked() {
        Configuration copied = copy(-1);
        assertEquals(FIRST, copied.buildings);
        // The parsed building list must match as well as the stored string.
        assertEquals(6, copied.buildingList[0].get(1).id);
    }

    @Test
    public void aTappedRowIsTheOneCopied() {
        assertEquals(SECOND, copy(1).buildings);
    }

    @Test
    public void anAccountWithoutBuildsShowsAnEmptyCopyList() {
        openBuildList();
        // No intent is passed, so the screen builds its list from storage alone, which holds
        // nothing.
        CopyBuildActivity copyScreen = Robolectric.buildActivity(CopyBuildActivity.class).setup().get();
        assertEquals(0, ((ListView) copyScreen.findViewById(R.id.mainListView)).getAdapter().getCount());
        menu(copyScreen, R.id.doneBuild);
        assertTrue(copyScreen.isFinishing());
    }
}
