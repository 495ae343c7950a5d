/*
 * Exercises Configuration on builds made in memory. The semicolon string is split into three lands
 * of 25 slots, and lands unlock in order as slots are explored. Each slot offers only the
 * buildings its kind and land allow, and computeCost sums a build's upgrade and exploring costs.
 * Every test runs against the real building catalogue read from the bundled database.
 */
package com.zenlalia.kawculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

public class ConfigurationTest extends AppTestBase {

    @Before
    public void loadCatalogue() {
        // getSetOfBuildings and getAvailableBuldingById read this static catalogue, so it is
        // reloaded before every test.
        Configuration.availableBuildingsArray = new StorageInterfaceBuildings(context).getBuildings();
    }

    /** A build of the given ids, slot by slot from the first Lowlands slot; the rest as in the base. */
    private static Configuration build(int... slotAndId) {
        Configuration c = new Configuration();
        c.buildings = buildings(slotAndId);
        // The base string is set before setBuildingArrays, which fills both buildingList and
        // baseBuildingList.
        c.base_buildings = Configuration.BASE_CONFIGURATION_LANDS;
        c.setBuildingArrays();
        return c;
    }

    /** Slot and id pairs that explore the first n slots of a land (the castle slot is kept). */
    private static int[] explored(int land, int n, int... more) {
        // A land's slot is land * 25 + i, and every explored slot gets id 1 except Lowlands slot
        // 12, which keeps id 2, so explored(0, 2) gives {0, 1, 1, 1}; extra pairs follow, which
        // lets explored(0, 25, explored(1, 14)) nest a second land.
        int[] pairs = new int[2 * n + more.length];
        for (int i = 0; i < n; i++) {
            pairs[2 * i] = land * 25 + i;
            pairs[2 * i + 1] = land == 0 && i == 12 ? 2 : 1;
        }
        System.arraycopy(more, 0, pairs, 2 * n, more.length);
        return pairs;
    }

    private static String ids(ArrayList<Building> set) {
        StringBuilder ids = new StringBuilder();
        for (Building b : set) ids.append(b.id).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void theStringIsSplit25ALandAndWrittenBackTheSame() {
        // Slots 24, 30 and 74 are the last Lowlands slot, the sixth Highlands slot and the last
        // Hoarfrosts slot, so they show up as index 24 of land 0, index 5 of land 1 and index 24
        // of land 2.
        Configuration c = build(24, 5, 30, 41, 74, 50);
        assertEquals(5, c.buildingList[0].get(24).id);
        assertEquals(41, c.buildingList[1].get(5).id);
        assertEquals(50, c.buildingList[2].get(24).id);
        assertEquals(2, c.baseBuildingList[0].get(12).id);
        String before = c.buildings;
        c.setBuildingListStringFromArray();
        assertEquals(before, c.buildings);
    }

    @Test
    public void highlandsOpenAtFullLowlandsAndHoarfrostsAt15Highlands() {
        Configuration c = build(explored(0, 24));
        assertTrue(c.isLandTypeLocked(1));
        // With 24 explored Lowlands, Highlands stay locked and 25 open them; Hoarfrosts need 15
        // explored Highlands, and 14 are not enough.
        c = build(explored(0, 25, explored(1, 14)));
        assertFalse(c.isLandTypeLocked(1));
        assertTrue(c.isLandTypeLocked(2));
        c = build(explored(0, 25, explored(1, 15)));
        assertFalse(c.isLandTypeLocked(2));
        assertFalse(c.isLandTypeLocked(0));
        // The base list is still the untouched base string, so its Highlands stay locked whatever
        // the current build explores.
        assertTrue(c.isLandTypeLockedInBaseList(1));
    }

    @Test
    public void aSlotTakesWhatItsKindAndItsLandAllow() {
        Configuration c = build(explored(0, 9, 0, 5));
        assertEquals("1 6 7", ids(c.getSetOfBuildings(0, 0)));
        // Slot 20 lies outside the nine explored slots, so it offers only id 1.
        assertEquals("1", ids(c.getSetOfBuildings(20, 0)));
        ArrayList<Building> lowland = c.getSetOfBuildings(1, 0);
        assertEquals(0, lowland.get(0).id);
        assertTrue(lowland.contains(Configuration.getAvailableBuldingById(14)));   // War Cathedral: 9 lands
        assertFalse(lowland.contains(Configuration.getAvailableBuldingById(23)));  // Summoning Circle: 16
        assertFalse(lowland.contains(Configuration.getAvailableBuldingById(41)));  // Highlands only

        // The castle slot 12 offers id 3 once Lowlands are full, and id 4 as well once a
        // Hoarfrosts slot is explored.
        assertEquals("3", ids(build(explored(0, 25)).getSetOfBuildings(12, 0)));
        c = build(explored(0, 25, explored(1, 15, explored(2, 1))));
        assertEquals("3 4", ids(c.getSetOfBuildings(12, 0)));
        ArrayList<Building> highland = c.getSetOfBuildings(0, 1);
        assertTrue(highland.contains(Configuration.getAvailableBuldingById(41)));
        assertTrue(highland.contains(Configuration.getAvailableBuldingById(23)));
        assertFalse(highland.contains(Configuration.getAvailableBuldingById(5)));
        ArrayList<Building> hoarfrost = c.getSetOfBuildings(0, 2);
        assertEquals(0, hoarfrost.get(0).id);
        assertTrue(hoarfrost.contains(Configuration.getAvailableBuldingById(50)));
        assertFalse(hoarfrost.contains(Configuration.getAvailableBuldingById(41)));
    }

    @Test
    public void aSlotIsUnexploredOnlyWhenNoBuildingOrLaterLandNeedsIt() {
        // War Cathedral needs 9 Lowlands
        assertTrue(build(explored(0, 9, 0, 14)).landCanBeUnexplored(1, 0));
        assertFalse(build(explored(0, 8, 0, 14)).landCanBeUnexplored(1, 0));
        // With one Highlands slot explored, no Lowlands slot may be unexplored, but that Highlands
        // slot may.
        Configuration c = build(explored(0, 25, explored(1, 1)));
        assertFalse(c.landCanBeUnexplored(0, 0));
        assertTrue(c.landCanBeUnexplored(0, 1));
        c = build(explored(0, 25, explored(1, 16, explored(2, 1))));
        assertFalse(c.landCanBeUnexplored(0, 1));
        assertTrue(c.landCanBeUnexplored(0, 2));
    }

    @Test
    public void costAddsEachUpgradePathAndTheLandsExploredOnEachLand() {
        // Castle L3 (0 + 4e9 + 1e10), 25 Lowlands, 1 Highlands
        assertEquals(14000000000L + 11803737000L + 3000000000L,
                Configuration.computeCost(build(explored(0, 25, 12, 4, 25, 1)).buildingList));
    }
}
