/*
 * Tests the colour-scheme screen, whose colours are static fields on Building that are saved to
 * and reloaded from default shared preferences. The pick helper taps a colour slot, runs the
 * picker built from the captured intent, then either saves chosen RGB values or goes Up without
 * saving, and returns the colour the picker opened on. Other tests cover reset to defaults and a
 * Back that must wait for a rebuild. That rebuild reads Configuration.availableBuildingsArray,
 * which one test swaps out for a blocking list and then restores.
 */
package com.zenlalia.kawculator.colorscheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.zenlalia.kawculator.AppTestBase;
import com.zenlalia.kawculator.Building;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.account.AccountActivity;
import com.zenlalia.kawculator.customcolor.CustomColorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ColorSchemeTest extends AppTestBase {

    private ColorSchemeActivity openScheme() {
        AccountActivity accounts = startApp();
        // The colours are static, so they are reset here to keep one test's picks out of the next.
        Building.resetColors(context);
        menu(accounts, R.id.colorScheme);
        return next(accounts, ColorSchemeActivity.class);
    }

    /**
     * Taps a slot, and in the picker either saves red, green, blue or goes back Up; returns the
     * colour the picker opened on.
     */
    private int pick(ColorSchemeActivity scheme, int slot, int[] rgb) {
        click(scheme.findViewById(slot));
        ShadowActivity.IntentForResult request = nextForResult(scheme, CustomColorActivity.class);
        CustomColorActivity picker = Robolectric.buildActivity(CustomColorActivity.class, request.intent).setup().get();
        // The colour the picker opened on is read back from its three seek bars.
        int opened = Color.rgb(((SeekBar) picker.findViewById(R.id.seekRed)).getProgress(),
                ((SeekBar) picker.findViewById(R.id.seekGreen)).getProgress(),
                ((SeekBar) picker.findViewById(R.id.seekBlue)).getProgress());
        if (rgb == null) {
            // Going Up leaves the picker without saving, so the slot must keep its colour.
            menu(picker, android.R.id.home);
        } else {
            ((SeekBar) picker.findViewById(R.id.seekRed)).setProgress(rgb[0]);
            ((SeekBar) picker.findViewById(R.id.seekGreen)).setProgress(rgb[1]);
            ((SeekBar) picker.findViewById(R.id.seekBlue)).setProgress(rgb[2]);
            menu(picker, R.id.saveColor);
        }
        assertTrue(picker.isFinishing());
        returnResult(scheme, request, picker);
        return opened;
    }

    private static void awaitFinish(Activity activity) throws InterruptedException {
        // Polls for up to 100 × 50 ms, about five seconds, and idles the looper each time so
        // background work can post its finish.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedColoursAreShownStoredAndReloaded() throws Exception {
        ColorSchemeActivity scheme = openScheme();
        int tierOne = Building.tierColor[1];

        assertEquals(tierOne, pick(scheme, R.id.tierOne, new int[] {10, 20, 30}));
        assertEquals(Color.rgb(10, 20, 30), Building.tierColor[1]);

        pick(scheme, R.id.exploredLand, new int[] {200, 100, 0});
        assertEquals(Color.rgb(200, 100, 0), Building.COLOR_LAND_EXPLORED);

        int levelOne = Building.levelColor[1];
        pick(scheme, R.id.levelOne, null);
        assertEquals(levelOne, Building.levelColor[1]);

        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("colors_v2", "");
        // The statics are cleared first, so the values checked next can only have come from the
        // stored preference.
        Building.tierColor[1] = 0;
        Building.COLOR_LAND_EXPLORED = 0;
        Building.loadColors(context);
        assertEquals(Color.rgb(10, 20, 30), Building.tierColor[1]);
        assertEquals(Color.rgb(200, 100, 0), Building.COLOR_LAND_EXPLORED);
        // The stored preference holds the picked colour as its integer value.
        assertTrue(stored.contains(String.valueOf(Color.rgb(10, 20, 30))));

        menu(scheme, R.id.done);
        // Done may finish the screen only after background work, hence the polling.
        awaitFinish(scheme);
    }

    @Test
    public void resetRestoresTheDefaults() {
        ColorSchemeActivity scheme = openScheme();
        pick(scheme, R.id.castleLand, new int[] {1, 2, 3});
        pick(scheme, R.id.levelFive, new int[] {4, 5, 6});

        menu(scheme, R.id.reset);

        assertEquals(Building.defaultTierColor[0], Building.tierColor[0]);
        assertEquals(Building.defaultLevelColor[5], Building.levelColor[5]);
        // The colour is altered and then reloaded, to show that the reset was written to
        // preferences too.
        Building.tierColor[0] = 7;
        Building.loadColors(context);
        assertEquals(Building.defaultTierColor[0], Building.tierColor[0]);
    }

    @Test
    public void backLeavesOnlyOnceTheBitmapsAreRebuilt() throws Exception {
        ColorSchemeActivity scheme = openScheme();
        CountDownLatch rebuild = new CountDownLatch(1);
        ArrayList<Building> catalogue = Configuration.availableBuildingsArray;
        // Holds the rebuild until the screen has been looked at.
        Configuration.availableBuildingsArray = new ArrayList<Building>(catalogue) {
            @Override
            public Building get(int index) {
                try {
                    rebuild.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.get(index);
            }
        };
        try {
            scheme.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            scheme.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
            // While the rebuild is held, Back must keep the screen open with a dialog showing.
            assertFalse(scheme.isFinishing());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The latch is released and the real catalogue put back even if an assertion failed,
            // since the field is shared by every test.
            rebuild.countDown();
            Configuration.availableBuildingsArray = catalogue;
        }
        // Once the rebuild runs, the screen finishes and its dialog is dismissed.
        awaitFinish(scheme);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
