/*
 * Checks the JSON limit list QueryLib builds from minimum and maximum arrays. It holds one object
 * per entry of the minimum array, with ID, NMIN and NMAX as strings, and ends with an object that
 * fixes id 4 to exactly one.
 */
package com.zenlalia.kawculator;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class QueryLibTest extends AppTestBase {

    @Test
    public void limitsPairEachIdWithItsBoundsAndEndWithOneCastle() throws Exception {
        JSONArray limits = new JSONArray(QueryLib.createBuildingLimitString(QueryLib.default_min, QueryLib.default_max));
        assertEquals(19, limits.length());
        assertEquals("{\"ID\":\"34\",\"NMAX\":\"24\",\"NMIN\":\"0\"}", limits.getJSONObject(0).toString());
        assertEquals("{\"ID\":\"106\",\"NMAX\":\"25\",\"NMIN\":\"0\"}", limits.getJSONObject(17).toString());
        assertEquals("{\"ID\":\"4\",\"NMAX\":\"1\",\"NMIN\":\"1\"}", limits.getJSONObject(18).toString());

        // A two-entry minimum array gives two pairs plus the closing castle, 3 objects in all,
        // with the second pair taking its NMIN of 2 from index 1.
        limits = new JSONArray(QueryLib.createBuildingLimitString(new int[] {1, 2}, QueryLib.default_max));
        assertEquals(3, limits.length());
        JSONObject second = limits.getJSONObject(1);
        assertEquals("37", second.getString("ID"));
        assertEquals("2", second.getString("NMIN"));
        assertEquals("4", limits.getJSONObject(2).getString("ID"));
    }
}
