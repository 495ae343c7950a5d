package com.zenlalia.kawculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalia.kawculator.account.AccountActivity;
import com.zenlalia.kawculator.build.BuildActivity;
import com.zenlalia.kawculator.build.BuildEditActivity;
import com.zenlalia.kawculator.build.BuildListActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Starts the app as its launcher does and walks its screens the way a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;
    /** The build list that openBuildList started, to pause and resume it. */
    protected ActivityController<BuildListActivity> buildList;

    @Before
    public void freshStorage() {
        context = RuntimeEnvironment.getApplication();
        // The open databases are static and would outlive the previous test's files.
        new StorageInterface(context).close();
        new StorageInterfaceBuildings(context).close();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    protected AccountActivity startApp() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(AccountActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(AccountActivity.class, launch).setup().get();
    }

    /** Stores builds (name, buildings) for a new account, then opens its build list from the start screen. */
    protected BuildListActivity openBuildList(String... namesAndBuildings) {
        StorageInterface si = new StorageInterface(context);
        Account account = new Account(0, "Jan 01, 2020", "Main", 0);
        si.storeAccount(account);
        for (int i = 0; i < namesAndBuildings.length; i += 2) {
            Configuration build = new Configuration();
            build.account_id = account.id;
            build.name = namesAndBuildings[i];
            build.last_modified = "Jan 01, 2020";
            build.buildings = namesAndBuildings[i + 1];
            build.base_buildings = Configuration.BASE_CONFIGURATION_LANDS;
            build.sorting = i / 2;
            build.color = BuildEditActivity.defaultConfigurationColor[0];
            si.storeConfiguration(build);
        }
        return openAccount(startApp());
    }

    /** Taps the first account of the start screen and opens its build list. */
    protected BuildListActivity openAccount(AccountActivity accounts) {
        click(row((ListView) accounts.findViewById(R.id.mainListView), 0).findViewById(R.id.accountLayout));
        Intent intent = shadowOf(accounts).getNextStartedActivity();
        assertEquals(BuildListActivity.class.getName(), intent.getComponent().getClassName());
        buildList = Robolectric.buildActivity(BuildListActivity.class, intent).setup();
        return buildList.get();
    }

    /** Taps a build of the list and opens it. */
    protected BuildActivity openBuild(BuildListActivity list, int position) {
        click(row((ListView) list.findViewById(R.id.mainListView), position).findViewById(R.id.buildLayout));
        return next(list, BuildActivity.class);
    }

    /** Types text into the open text editor dialog and presses its save button. */
    protected void typeInEditor(String text) {
        Dialog editor = latestDialog();
        ((TextView) editor.findViewById(R.id.editor)).setText(text);
        click(editor.findViewById(R.id.buttonSave));
    }

    /** A build string: base lands with the given slot holding the given id, "id;" a slot. */
    protected static String buildings(int... slotAndId) {
        String[] ids = Configuration.BASE_CONFIGURATION_LANDS.split(";");
        for (int i = 0; i < slotAndId.length; i += 2) {
            ids[slotAndId[i]] = String.valueOf(slotAndId[i + 1]);
        }
        return String.join(";", ids) + ";";
    }

    /** Starts the activity that from asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that from asked a result of, and returns the request. */
    protected ShadowActivity.IntentForResult nextForResult(Activity from, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /** Hands the finished child's result back to its parent. */
    protected void returnResult(Activity parent, ShadowActivity.IntentForResult request, Activity child) {
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    protected void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The rows (or tiles) a list shows, laid out as the adapter draws them. */
    protected static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String today() {
        return (String) DateFormat.format("MMM dd, yyyy", Calendar.getInstance());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
