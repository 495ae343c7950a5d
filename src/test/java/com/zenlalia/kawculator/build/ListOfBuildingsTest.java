/*
 * Opens the list of a stored build's buildings. It checks that identical buildings share one
 * counted row, and that Copy puts every row on the clipboard as text.
 */
package com.zenlalia.kawculator.build;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.widget.ListView;

import com.zenlalia.kawculator.AppTestBase;
import com.zenlalia.kawculator.R;

import org.junit.Test;

public class ListOfBuildingsTest extends AppTestBase {

    @Test
    public void showListCountsTheBuildingsAndCopyPutsThemOnTheClipboard() {
        // three Barracks L1 and a Defensive Tower L2 beside the castle, one Barracks on Highlands
        BuildActivity build = openBuild(openBuildList("Plan", buildings(0, 5, 1, 5, 2, 73, 30, 5, 40, 1)), 0);
        click(build.findViewById(R.id.list));
        ListOfBuildActivity list = next(build, ListOfBuildActivity.class);

        ListView rows = list.findViewById(R.id.mainListView);
        // The five buildings in the plan collapse into three rows, since the Barracks entries all
        // share a tier and level.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("1 x Castle (L1)", text(row(rows, 0), R.id.buildInformation));
        assertEquals("3 x Barracks (T1 - L1)", text(row(rows, 1), R.id.buildInformation));
        assertEquals("1 x Defensive Tower (T1 - L2)", text(row(rows, 2), R.id.buildInformation));

        // The clipboard text is the rows in screen order, each ending in a newline, the last one
        // included.
        menu(list, R.id.copyText);
        assertEquals("1 x Castle (L1)\n3 x Barracks (T1 - L1)\n1 x Defensive Tower (T1 - L2)\n",
                context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
