/*
 * Drives the T6hfbc build-design wizard screen by screen. The screens run from design and default
 * policy through the spy-defence, dynamic-spy and troop-defence targets to the total troop step,
 * where Generate ends the wizard. Each target step is filled with the midpoint of its shown Min
 * and Max; the last step takes its second maximum. Once the wizard closes, the build list asks for
 * a name, and the stored build must equal the static result of the final screen. Other tests check
 * that a custom policy with every maximum at zero is refused, that an out-of-range target is
 * refused with nothing computed, and that naming still works after the list is recreated.
 */
package com.zenlalia.kawculator.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.zenlalia.kawculator.AppTestBase;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.QueryLib;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.ArrayList;

public class WizardTest extends AppTestBase {

    /**
     * These six stat views appear on both the wizard's last screen and the build screen, so they
     * are compared by id.
     */
    private static final int[] STATS = {R.id.statTroopTextAttack, R.id.statTroopTextDefense, R.id.statSpyTextAttack,
            R.id.statSpyTextDefense, R.id.statSpyTextStaticDefense, R.id.statTroopTextStaticDefense};

    private static long number(Activity screen, int id) throws Exception {
        // The shown values may carry grouping separators, so they are parsed with the
        // default-locale format instead of Long.parseLong.
        return NumberFormat.getInstance().parse(text(screen, id)).longValue();
    }

    private T6hfbcStaticSpyDefenseActivity openSpyDefenceStep(BuildListActivity list) {
        click(list.findViewById(R.id.t6HfbcBar));
        T6hfbcBuildDesignActivity design = next(list, T6hfbcBuildDesignActivity.class);
        menu(design, R.id.t6hfbcNext);
        // The design screen closes itself once it hands over to the policy step.
        assertTrue(design.isFinishing());
        T6hfbcBuildingsPolicyDefaultActivity policy = next(design, T6hfbcBuildingsPolicyDefaultActivity.class);
        menu(policy, R.id.t6hfbcNext);
        return next(policy, T6hfbcStaticSpyDefenseActivity.class);
    }

    /** Enters the middle of the step's Min and Max, then Next. */
    private <T extends Activity> T step(Activity screen, int min, int max, int edit, Class<T> nextScreen) throws Exception {
        // Integer midpoint, always within range: for example, Min 100 and Max 301 give 401 / 2 =
        // 200.
        long target = (number(screen, min) + number(screen, max)) / 2;
        ((TextView) screen.findViewById(edit)).setText(String.valueOf(target));
        menu(screen, R.id.t6hfbcNext);
        return next(screen, nextScreen);
    }

    /** Every step of the wizard at the middle of its range, then the most defence; Generate. */
    private T6hfbcTotalTroopAtkDefActivity design(BuildListActivity list) throws Exception {
        T6hfbcStaticSpyDefenseActivity spyDefence = openSpyDefenceStep(list);
        T6hfbcDynamicSpyAtkDefActivity spy = step(spyDefence, R.id.t6hfbcMin, R.id.t6hfbcMax, R.id.t6hfbcEdit, T6hfbcDynamicSpyAtkDefActivity.class);
        T6hfbcStaticTroopDefenseActivity troopDefence = step(spy, R.id.t6hfbcMin, R.id.t6hfbcMax, R.id.t6hfbcEdit, T6hfbcStaticTroopDefenseActivity.class);
        T6hfbcTotalTroopAtkDefActivity troops = step(troopDefence, R.id.t6hfbcMin, R.id.t6hfbcMax, R.id.t6hfbcEdit, T6hfbcTotalTroopAtkDefActivity.class);

        ((TextView) troops.findViewById(R.id.t6hfbcEdit2)).setText(String.valueOf(number(troops, R.id.t6hfbcMax2)));
        // Before this, the second target is set to its own maximum, which is the highest defence
        // the step allows.
        menu(troops, R.id.t6hfbcGenerate);
        assertTrue(troops.isFinishing());
        return troops;
    }

    @Test
    public void theWizardDesignsABuildThatIsSavedWithItsStats() throws Exception {
        BuildListActivity list = openBuildList();
        T6hfbcTotalTroopAtkDefActivity troops = design(list);
        // The wizard's stats are captured as displayed, then compared as text with the saved
        // build's screen.
        String[] wizardStats = new String[STATS.length];
        for (int i = 0; i < STATS.length; i++) {
            wizardStats[i] = text(troops, STATS[i]);
        }

        // Pausing and resuming the build list stands in for returning from the wizard, and the
        // naming dialog it then shows takes the name.
        buildList.pause().resume();
        typeInEditor("Designed");
        ArrayList<Configuration> stored = new StorageInterface(context).getConfigurations(BuildListActivity.account_id);
        assertEquals(1, stored.size());
        assertEquals("Designed", stored.get(0).name);
        // The stored buildings must be exactly the configuration the last wizard step computed.
        assertEquals(T6hfbcTotalTroopAtkDefActivity.last_response_from_me_exact.CONFIGURATION, stored.get(0).buildings);

        BuildActivity build = openBuild(list, 0);
        for (int i = 0; i < STATS.length; i++) {
            assertEquals(wizardStats[i], text(build, STATS[i]));
        }
        // A generated build leaves all three land types unlocked.
        for (int land = 0; land < 3; land++) {
            assertFalse(BuildActivity.selected_configuration.isLandTypeLocked(land));
        }
    }

    @Test
    public void aCustomPolicyWithEveryMaximumAtItsMinimumIsRefused() {
        BuildListActivity list = openBuildList();
        click(list.findViewById(R.id.t6HfbcBar));
        T6hfbcBuildDesignActivity design = next(list, T6hfbcBuildDesignActivity.class);
        menu(design, R.id.t6hfbcNext);
        T6hfbcBuildingsPolicyDefaultActivity policy = next(design, T6hfbcBuildingsPolicyDefaultActivity.class);
        click(policy.findViewById(R.id.buttonCustom));
        T6hfbcBuildingsPolicyCustomActivity custom = next(policy, T6hfbcBuildingsPolicyCustomActivity.class);

        // Tapping every "buildN" toggle, one for each entry of QueryLib.building_id, drops each
        // maximum to its minimum, which the next line shows to be zero.
        for (int i = 1; i <= QueryLib.building_id.length; i++) {
            click(custom.findViewById(custom.getResources().getIdentifier("build" + i, "id", custom.getPackageName())));
        }
        assertEquals("Max:0", text(custom, R.id.MaxNumber1));
        menu(custom, R.id.t6hfbcNext);

        assertEquals("Build not feasible, please modify building limits.", ShadowToast.getTextOfLatestToast());
        // The refusal must keep the user on the custom screen, with nothing started.
        assertNull(shadowOf(custom).getNextStartedActivity());
        assertFalse(custom.isFinishing());
    }

    @Test
    public void aTargetOutsideMinAndMaxIsRefusedAndNothingComputed() throws Exception {
        T6hfbcStaticSpyDefenseActivity spyDefence = openSpyDefenceStep(openBuildList());
        ((TextView) spyDefence.findViewById(R.id.t6hfbcEdit)).setText(String.valueOf(number(spyDefence, R.id.t6hfbcMax) + 1));
        // The target was just set to Max + 1, the smallest value above the range.
        menu(spyDefence, R.id.t6hfbcNext);

        assertEquals("Please enter a number between Min and Max.", ShadowToast.getTextOfLatestToast());
        // The step's static result stays null, which shows the check runs before any computation.
        assertNull(T6hfbcStaticSpyDefenseActivity.last_response_from_me_exact);
        assertNull(shadowOf(spyDefence).getNextStartedActivity());
    }

    @Test
    public void aDesignedBuildIsStillNamedWhenTheBuildListWasDestroyedMeanwhile() throws Exception {
        design(openBuildList());

        // Recreating the list destroys it and builds it again, so the naming prompt must survive
        // the list being rebuilt.
        buildList.recreate();
        typeInEditor("Designed");
        ArrayList<Configuration> stored = new StorageInterface(context).getConfigurations(BuildListActivity.account_id);
        assertEquals(1, stored.size());
        assertEquals(T6hfbcTotalTroopAtkDefActivity.last_response_from_me_exact.CONFIGURATION, stored.get(0).buildings);
    }
}
