/*
 * Drives the build list's help bar. Tapping its text opens the help dialog, and closing the bar
 * hides it on later build lists and shows a toast mentioning CONFIG. The accounts screen's
 * restoreHelp menu item brings the bar back.
 */
package com.zenlalia.kawculator.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zenlalia.kawculator.AppTestBase;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.account.AccountActivity;
import com.zenlalia.kawculator.build.BuildListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BuildListHelpTest extends AppTestBase {

    @Test
    public void theBuildListHelpBarOpensHelpClosesForGoodAndComesBackFromRestore() {
        BuildListActivity list = openBuildList();
        click(list.findViewById(R.id.helpBarText));
        Dialog help = latestDialog();
        assertTrue(text(help.getWindow().getDecorView(), R.id.helpText).startsWith("Accounts and builds"));
        click(help.findViewById(R.id.buttonCancel));
        assertFalse(help.isShowing());

        click(list.findViewById(R.id.closeHelpBar));
        assertEquals(View.GONE, list.findViewById(R.id.helpBar).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("CONFIG"));
        // A fresh accounts screen opens a new build list, so the hidden bar there shows that the
        // choice outlives the old view.
        AccountActivity accounts = startApp();
        assertEquals(View.GONE, openAccount(accounts).findViewById(R.id.helpBar).getVisibility());

        menu(accounts, R.id.restoreHelp);
        click(latestDialog().findViewById(R.id.buttonRestore));
        assertEquals(View.VISIBLE, openAccount(accounts).findViewById(R.id.helpBar).getVisibility());
    }
}
