/*
 * Drives the native analyzer through RequestManager.getResponse the way the build-design wizard
 * does. A limits check yields a starting configuration. Each later step asks for its minimum and
 * maximum, then for an exact target, and the next step's request is cloned from the reply before
 * it. Every reply's stats are compared with what Configuration computes from the buildings in that
 * reply. The other tests check that refused requests give null and that JniManager can be
 * initialized again after close.
 */
package com.zenlalia.kawculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The native analyzer kaw-jni, through RequestManager.getResponse as the wizard screens call it.
 */
public class AnalyzerTest extends AppTestBase {

    /**
     * Clones base, so the earlier reply stays as it was and the new request keeps its other
     * fields, such as MIN and MAX. Only the command, the configuration and the two targets are
     * overridden; the tests pass -1 for a target they leave out.
     */
    private static QueryLib ask(QueryLib base, String command, String configuration, long target1, long target2) {
        QueryLib request = base.clone();
        request.COMMAND = command;
        request.CONFIGURATION = configuration;
        request.TARGET_1 = target1;
        request.TARGET_2 = target2;
        return RequestManager.getResponse(request);
    }

    /**
     * A fresh request rather than a clone, built the same way the policy screen's Next builds it,
     * with only the command, the land configuration and the limit string set.
     */
    private static QueryLib check(int[] min, int[] max) {
        QueryLib request = new QueryLib();
        request.COMMAND = QueryLib.CHECK_BUILDINGS_LIMITS;
        request.CONFIGURATION = Configuration.BASE_CONFIGURATION_LANDS_FOR_T6HFBC;
        request.BUILDING_LIMITS = QueryLib.createBuildingLimitString(min, max);
        return RequestManager.getResponse(request);
    }

    /** The reply's stats are those Configuration computes for its configuration. */
    private Configuration assertStats(QueryLib reply) {
        // Both buildings and base_buildings take the reply's configuration before
        // setBuildingArrays and setStatisticsInFiels compute the six stats checked below, so any
        // difference between native and Java stats fails here.
        Configuration build = new Configuration();
        build.buildings = reply.CONFIGURATION;
        build.base_buildings = reply.CONFIGURATION;
        build.setBuildingArrays();
        build.setStatisticsInFiels();
        assertEquals(build.troops_atk, reply.tta);
        assertEquals(build.troops_def, reply.ttd);
        assertEquals(build.spy_atk, reply.tsa);
        assertEquals(build.spy_def, reply.tsd);
        assertEquals(build.troop_def_static, reply.std);
        assertEquals(build.spy_def_static, reply.ssd);
        return build;
    }

    /** MIN_MAX of a step, then EXACT at a target the step can reach exactly. */
    private QueryLib step(QueryLib parent, String suffix, long reachable) {
        // Both targets are -1 in the MIN_MAX query, and its reply must still carry TARGET_1 as -1
        // and a range [MIN_1, MAX_1] that contains reachable.
        QueryLib limits = ask(parent, "GET_MIN_MAX_" + suffix, parent.CONFIGURATION, -1, -1);
        assertNotNull(suffix, limits);
        assertTrue(limits.MIN_1 <= reachable && reachable <= limits.MAX_1);
        assertEquals(-1, limits.TARGET_1);
        // The EXACT query is cloned from the MIN_MAX reply, so it carries that reply's limits, but
        // it keeps the parent's configuration.
        QueryLib exact = ask(limits, "GET_EXACT_" + suffix, parent.CONFIGURATION, reachable, -1);
        assertNotNull(exact);
        assertStats(exact);
        return exact;
    }

    private static long dynamicSpyAttack(Configuration build) {
        long sum = 0;
        // Walks 75 slots as three lists of 25: slot i is list i/25, index i%25, so slot 60 is list
        // 2, index 10. The sum is divided by 50 in integer division.
        for (int i = 0; i < 75; i++) sum += build.buildingList[i / 25].get(i % 25).dyn_spy_atk;
        return sum / 50;
    }

    @Test
    public void theWizardStepsReachTheirTargetsAndFillEverySlotWithinTheLimits() {
        startApp();
        int[] min = QueryLib.default_min.clone();
        int[] max = QueryLib.default_max.clone();
        min[0] = 2;   // at least two Titans Liar
        max[12] = 3;  // at most three Rime Fortress
        QueryLib policy = check(min, max);
        assertNotNull(policy);

        // One Lookout Fortress with the castle: (2,000,000 + 4,872,000) / 50
        QueryLib spyDefence = step(policy, "SSD", 137440);
        assertEquals(137440, spyDefence.ssd);
        // One Stronghold of Shadow: 3,248,000 / 50
        QueryLib spy = step(spyDefence, "DSA_DSD", 64960);
        assertEquals(64960, dynamicSpyAttack(assertStats(spy)));
        // One Defensive Fortress with the castle: (3,000,000 + 6,213,600) / 50
        QueryLib troopDefence = step(spy, "STD", 184272);
        assertEquals(184272, troopDefence.std);
        assertEquals(137440, troopDefence.ssd);

        // Troop attack and troop defence share one step with two targets. From the same limits
        // reply, the first EXACT query sets only TARGET_1 (to MIN_1) and the second sets only
        // TARGET_2 (to MAX_2).
        QueryLib limits = ask(troopDefence, QueryLib.GET_MIN_MAX_TTA_TTD, troopDefence.CONFIGURATION, -1, -1);
        assertTrue(limits.MIN_2 < limits.MAX_2);
        QueryLib attack = ask(limits, QueryLib.GET_EXACT_TTA_TTD, troopDefence.CONFIGURATION, limits.MIN_1, -1);
        assertEquals(limits.MIN_1, attack.tta);
        QueryLib defence = ask(limits, QueryLib.GET_EXACT_TTA_TTD, troopDefence.CONFIGURATION, -1, limits.MAX_2);
        assertEquals(limits.MAX_2, defence.ttd);

        Configuration build = assertStats(defence);
        assertTrue(defence.CONFIGURATION.endsWith(";"));
        // Indexed by building id and filled from the 75 slots of the final build.
        int[] count = new int[115];
        for (int i = 0; i < 75; i++) {
            Building building = build.buildingList[i / 25].get(i % 25);
            // A building_family of 1 or less fails as a free slot, and the message names the slot.
            assertTrue("slot " + i + " left free", building.building_family > 1);
            count[building.id]++;
        }
        assertEquals(4, build.buildingList[0].get(12).id);
        // Every building id of the policy must occur between its min and max. This covers the two
        // changed limits (at least 2 for index 0, at most 3 for index 12) as well as the defaults.
        for (int i = 0; i < QueryLib.building_id.length; i++) {
            int n = count[QueryLib.building_id[i]];
            assertTrue(QueryLib.building_id[i] + ": " + n, min[i] <= n && n <= max[i]);
        }
    }

    @Test
    public void refusalsGiveNoResponse() {
        startApp();
        // An 18-entry array of zeros, so every maximum is 0 and the check must return null.
        assertNull("every maximum 0", check(QueryLib.default_min, new int[18]));

        QueryLib policy = check(QueryLib.default_min, QueryLib.default_max);
        assertNull("unknown command", ask(policy, "GET_EVERYTHING", policy.CONFIGURATION, 1, -1));
        // Once the limits are known, an EXACT request with both targets at -1 must be refused.
        QueryLib limits = ask(policy, QueryLib.GET_MIN_MAX_SSD, policy.CONFIGURATION, -1, -1);
        assertNull("no target", ask(limits, QueryLib.GET_EXACT_SSD, policy.CONFIGURATION, -1, -1));
    }

    @Test
    public void afterCloseTheAnalyzerIsInitializedAgain() {
        // Initializes, closes and initializes again on the same singleton: close must clear
        // isInitialized, and the second initialize must succeed with the same assets.
        JniManager jni = JniManager.getInstance();
        assertTrue(jni.initialize(context.getAssets()));
        jni.close();
        assertFalse(jni.isInitialized());
        assertTrue(jni.initialize(context.getAssets()));
        assertTrue(jni.isInitialized());
    }
}
