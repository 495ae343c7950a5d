/*
 * Checks how Building.loadColors reads and writes the colour list kept under the colors_v2
 * preference key, a string of 15 semicolon-separated values. The tests pin the slot layout: slot 0
 * is unexplored land, slot 1 explored land, tier colours start at slot 2 and level colours at slot
 * 9.
 */
package com.zenlalia.kawculator;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;

public class BuildingColorsTest extends AppTestBase {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void withNothingStoredTheCurrentColoursAreWrittenInTheirSlots() {
        Building.resetColors(context);
        Building.COLOR_LAND_EXPLORED = 11;
        Building.tierColor[6] = 22;
        Building.levelColor[5] = 33;
        // The key is removed after the values are set, so loadColors finds nothing stored and
        // writes the current values: tierColor[6] goes to 2 + 6 = 8 and levelColor[5] to 9 + 5 =
        // 14.
        prefs().edit().remove("colors_v2").commit();

        Building.loadColors(context);

        String[] stored = prefs().getString("colors_v2", "").split(";");
        assertEquals(15, stored.length);
        assertEquals("11", stored[1]);
        assertEquals("22", stored[8]);
        assertEquals("33", stored[14]);
        assertEquals(11, Building.COLOR_LAND_EXPLORED);
    }

    @Test
    public void aStoredStringTooShortResetsTheDefaults() {
        Building.tierColor[1] = 5;
        // Three values are fewer than the 15 expected, so the stored string is dropped, the
        // colours go back to their defaults (tierColor[1], set to 5 above, included) and a full
        // default list is written back.
        prefs().edit().putString("colors_v2", "1;2;3").commit();

        Building.loadColors(context);

        assertEquals(Building.DEFAULT_COLOR_LAND_UNEXPLORED, Building.COLOR_LAND_UNEXPLORED);
        assertEquals(Building.defaultTierColor[0], Building.tierColor[0]);
        assertEquals(Building.defaultTierColor[1], Building.tierColor[1]);
        String[] stored = prefs().getString("colors_v2", "").split(";");
        assertEquals(15, stored.length);
        assertEquals(String.valueOf(Building.defaultLevelColor[1]), stored[10]);
    }
}
