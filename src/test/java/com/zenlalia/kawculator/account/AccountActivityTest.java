/*
 * Covers the accounts screen that startApp opens: loading the building catalogue and colours at
 * start, adding and ordering accounts, and opening an account's builds. It also covers deleting an
 * account together with its builds, the help bar and its restore, and the config menu's colour
 * scheme and info dialog. Results are checked both on screen and in the app's database and default
 * preferences.
 */
package com.zenlalia.kawculator.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlalia.kawculator.Account;
import com.zenlalia.kawculator.AppTestBase;
import com.zenlalia.kawculator.Building;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;
import com.zenlalia.kawculator.build.BuildListActivity;
import com.zenlalia.kawculator.colorscheme.ColorSchemeActivity;

import org.junit.Test;

import java.util.ArrayList;

public class AccountActivityTest extends AppTestBase {

    /**
     * Goes through the newAccount menu item: the dialog's first EditText gets the name and the
     * positive button confirms it.
     */
    private void addAccount(AccountActivity activity, String name) {
        menu(activity, R.id.newAccount);
        AlertDialog dialog = (AlertDialog) latestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Depth-first search for the first EditText under a view; returns null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void launcherLoadsTheCatalogueAndTheColours() {
        // Fifteen values from 1 to 15 make each slot recognisable, so slot 0 should end up in
        // COLOR_LAND_UNEXPLORED and slot 14 in levelColor[5].
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("colors_v2",
                "1;2;3;4;5;6;7;8;9;10;11;12;13;14;15").commit();
        // With the static catalogue cleared, the checks below show that starting the app loads it
        // again: 115 buildings, with id 4 named Castle.
        Configuration.availableBuildingsArray = null;

        startApp();

        assertEquals(115, Configuration.getAvailableBuldingSize());
        assertEquals("Castle", Configuration.getAvailableBuldingById(4).name);
        assertEquals(1, Building.COLOR_LAND_UNEXPLORED);
        assertEquals(15, Building.levelColor[5]);
    }

    @Test
    public void accountsAreAddedInOrderAndAnEmptyNameAddsNothing() {
        AccountActivity activity = startApp();
        addAccount(activity, "Main");
        addAccount(activity, "Farm");
        // A name of only spaces adds nothing, so the list keeps two rows.
        addAccount(activity, "   ");

        ListView list = activity.findViewById(R.id.mainListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Main", text(row(list, 0), R.id.accountName));
        assertEquals("Farm", text(row(list, 1), R.id.accountName));
        assertEquals("Last access " + today(), text(row(list, 1), R.id.accountDate));

        ArrayList<Account> stored = new StorageInterface(context).getAccounts();
        assertEquals(2, stored.size());
        assertEquals("Farm", stored.get(1).name);
        // Each new account gets a larger sorting value than the one before it, matching the list
        // order Main then Farm.
        assertTrue(stored.get(1).sorting > stored.get(0).sorting);
    }

    @Test
    public void tappingAnAccountOpensItsBuildsAndStampsItsLastAccess() {
        StorageInterface si = new StorageInterface(context);
        // The stored date is an old one, so the last check proves that tapping the row replaced it
        // with today's.
        Account old = new Account(0, "Jan 01, 2020", "Old", 0);
        si.storeAccount(old);
        AccountActivity activity = startApp();

        ListView list = activity.findViewById(R.id.mainListView);
        click(row(list, 0).findViewById(R.id.accountLayout));

        // The tap starts BuildListActivity and leaves the chosen account's id in its static
        // account_id field.
        next(activity, BuildListActivity.class);
        assertEquals(old.id, BuildListActivity.account_id);
        assertEquals(today(), new StorageInterface(context).getAccounts().get(0).last_access);
    }

    @Test
    public void deletingAnAccountAfterYesRemovesItAndItsBuilds() {
        StorageInterface si = new StorageInterface(context);
        Account account = new Account(0, "Jan 01, 2020", "Gone", 0);
        si.storeAccount(account);
        Configuration build = new Configuration();
        build.account_id = account.id;
        build.name = "b";
        build.buildings = Configuration.BASE_CONFIGURATION_LANDS;
        build.base_buildings = Configuration.BASE_CONFIGURATION_LANDS;
        // A build stored under the account lets the test check, through getConfigurations, that
        // deleting the account removes its builds too.
        si.storeConfiguration(build);
        AccountActivity activity = startApp();

        ListView list = activity.findViewById(R.id.mainListView);
        click(row(list, 0).findViewById(R.id.accountDelete));
        AlertDialog question = (AlertDialog) latestDialog();
        click(question.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(0, list.getAdapter().getCount());
        assertTrue(si.getAccounts().isEmpty());
        assertTrue(si.getConfigurations(account.id).isEmpty());
    }

    @Test
    public void theHelpBarClosesAndComesBackFromConfig() {
        AccountActivity activity = startApp();
        View helpBar = activity.findViewById(R.id.helpBar);
        assertEquals(View.VISIBLE, helpBar.getVisibility());

        click(activity.findViewById(R.id.helpBarText));
        assertNotNull(latestDialog().findViewById(R.id.helpText));

        click(activity.findViewById(R.id.closeHelpBar));
        assertEquals(View.GONE, helpBar.getVisibility());
        // Closing the bar stores false under AccountActivity.helpKey, and the restarted screen
        // reads it to keep the bar hidden.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AccountActivity.helpKey, true));
        AccountActivity restarted = startApp();
        assertEquals(View.GONE, restarted.findViewById(R.id.helpBar).getVisibility());

        menu(restarted, R.id.restoreHelp);
        Dialog restore = latestDialog();
        click(restore.findViewById(R.id.buttonRestore));
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.helpBar).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AccountActivity.helpKey, false));
        // Restoring sets the help keys of both the accounts screen and the build list back to
        // true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BuildListActivity.helpKey, false));
    }

    @Test
    public void configOpensTheColourSchemeAndTheInfoDialog() {
        AccountActivity activity = startApp();
        menu(activity, R.id.colorScheme);
        next(activity, ColorSchemeActivity.class);

        menu(activity, R.id.info);
        Dialog info = latestDialog();
        assertTrue(info.isShowing());
        click(info.findViewById(R.id.buttonCancel));
        assertFalse(info.isShowing());
    }
}
