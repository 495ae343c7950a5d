/*
 * The screen the app starts on. It loads what every later screen reads (the building catalogue
 * into Configuration.availableBuildingsArray and the saved colours), lists the accounts of
 * StorageInterface in their sorting order, and lets the user add, open and delete them. Opening an
 * account stamps its last access and hands its id to BuildListActivity through that class's static
 * account_id. The CONFIG menu leads to the colour scheme, the help restore dialog and the info
 * dialog.
 */
package com.zenlalia.kawculator.account;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalia.kawculator.Account;
import com.zenlalia.kawculator.Building;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;
import com.zenlalia.kawculator.StorageInterfaceBuildings;
import com.zenlalia.kawculator.about.HelpFragment;
import com.zenlalia.kawculator.about.HelpRestoreFragment;
import com.zenlalia.kawculator.about.InfoFragment;
import com.zenlalia.kawculator.build.BuildListActivity;
import com.zenlalia.kawculator.colorscheme.ColorSchemeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * showHelp and helpBar are static, so every instance shares them and they outlive the activity.
 * onCreate reassigns both each time the screen is created, which points helpBar at the newest
 * layout.
 */
public class AccountActivity extends Activity
{
    /**
     * Preference key for the help bar; a missing value reads as true.
     */
    public static final String helpKey = "showHelp_AccountActivity";
    /**
     * Mirrors the stored helpKey value: it is read in onCreate and set to false only when the
     * close icon is tapped.
     */
    public static boolean showHelp;
    /**
     * Static, so HelpRestoreFragment can show the bar again.
     */
    public static RelativeLayout helpBar;
    /**
     * The list every adapter is built from, kept in the order storage returned plus any additions.
     * Changes to it show only after displayListView.
     */
    private ArrayList<Account> accountList = new ArrayList<>();
    /**
     * Replaced by a new instance on every displayListView call.
     */
    MyCustomAdapter dataAdapter;
    ListView listView;
    /**
     * Created in onCreate. Each add, access update and delete is written through it as well as
     * applied to accountList.
     */
    StorageInterface si;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setTitle(R.string.accounts);

        // Runs on every creation, so the static catalogue is replaced by a fresh copy from the
        // buildings storage each time this screen starts.
        Configuration.availableBuildingsArray = new StorageInterfaceBuildings(getApplicationContext()).getBuildings();
        Building.loadColors(getApplicationContext());

        helpBar = (RelativeLayout) findViewById(R.id.helpBar);
        showHelp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(helpKey, true);
        if( ! showHelp )
        {
            helpBar.setVisibility(View.GONE);
        }

        // The listeners are set even while the bar is hidden, since the help restore dialog can
        // show it again on this same screen.
        TextView helpText = (TextView) findViewById(R.id.helpBarText);
        helpText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewIn) {
                HelpFragment help = new HelpFragment();
                help.show(getFragmentManager(), "dialog");
            }
        });

        ImageView closeHelp = (ImageView) findViewById(R.id.closeHelpBar);
        closeHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewIn) {
                // Hides the bar and then saves the choice, so the next onCreate starts with it
                // hidden; commit writes the preference before returning.
                helpBar.setVisibility(View.GONE);
                showHelp = false;

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putBoolean(helpKey, false);
                editor.commit();
            }
        });

        si = new StorageInterface(getApplicationContext());
        // Accounts arrive in storage order; the order shown on screen comes from the adapter's
        // sort.
        accountList.addAll( si.getAccounts() );

        displayListView();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.account_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // Save in the dialog leads to addAccount; the new account shows after the list is
            // redrawn.
            case R.id.newAccount:
                showNameDialog();
                break;
            case R.id.colorScheme:
                startActivity(new Intent(this, ColorSchemeActivity.class));
                break;
            case R.id.restoreHelp:
                new HelpRestoreFragment().show(getFragmentManager(), "dialog");
                break;
            case R.id.info:
                new InfoFragment().show(getFragmentManager(), "dialog");
                break;
            default:
                break;
        }
        // Returns true for every item, including ids not listed, so each menu click counts as
        // handled here.
        return true;
    }

    /**
     * Asks for the name of a new account.
     */
    private void showNameDialog()
    {
        final EditText editor = new EditText(this);
        editor.setSingleLine();
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Insert account name");
        dialog.setView(editor);
        // The typed name is trimmed first, so a name of only spaces becomes empty and addAccount
        // stores nothing.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonId) {
                addAccount(editor.getText().toString().trim());
            }
        });
        // Does nothing itself; the AlertDialog button closes the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonId) {
            }
        });
        dialog.show();
    }

    /**
     * Stores a new account placed after every existing one; an empty name adds nothing.
     */
    private void addAccount(String name)
    {
        if( name.equals("") )
            return;
        // Starts at -1, so with no accounts the new one gets sorting 0. With sortings 0, 3 and 1
        // the loop ends at 3 and the new account gets 4; gaps left by deleted accounts are not
        // refilled.
        int last_sorting = -1;
        for( int i = 0; i < accountList.size(); ++i )
        {
            if( last_sorting < accountList.get(i).sorting )
                last_sorting = accountList.get(i).sorting;
        }
        // Created with id 0 and today's date as its last access.
        Account account = new Account(0, today(), name, last_sorting + 1);
        si.storeAccount(account);
        // Added to the in-memory list only after storing, then the whole list is redrawn with a
        // fresh adapter.
        accountList.add(account);
        displayListView();
    }

    private void deleteElement(Account element)
    {
        // Removed from the list the adapter is rebuilt from and from storage, then redrawn. The
        // row's element is the same object as in accountList, because the adapter's copy shares
        // references.
        accountList.remove(element);
        si.deleteAccount(element);
        displayListView();
    }

    /**
     * Stamps the account's last access and opens its build list.
     */
    private void openAccount(Account element)
    {
        // Stamped and saved before the build list opens. The adapter's copy holds the same object
        // as accountList, so the redraw shows the new date.
        element.last_access = today();
        si.updateAccount(element);
        displayListView();

        // The id goes through a static field, not an Intent extra, so it must be assigned before
        // startActivity.
        BuildListActivity.account_id = element.id;
        startActivity(new Intent(this, BuildListActivity.class));
    }

    private static String today()
    {
        // The date is kept as display text (abbreviated month, two-digit day, four-digit year) and
        // shown as-is in each row.
        return (String) DateFormat.format("MMM dd, yyyy", Calendar.getInstance());
    }

    private void displayListView()
    {
        // A fresh adapter on every call, so each add, delete or access re-sorts the whole list.
        dataAdapter = new MyCustomAdapter(this, R.layout.activity_account_element, accountList);
        listView = (ListView) findViewById(R.id.mainListView);
        listView.setAdapter(dataAdapter);
    }

    /**
     * Draws the rows from its own copy of the accounts, sorted by Account's own ordering.
     */
    private class MyCustomAdapter extends ArrayAdapter<Account>
    {
        /**
         * The sorted copy that getView reads. The superclass keeps the list passed in, which has
         * the same accounts and the same count, so positions stay in range.
         */
        private ArrayList<Account> list;
        private int layoutID;

        public MyCustomAdapter(Context context, int layoutResourceId, ArrayList<Account> list)
        {
            super(context, layoutResourceId, list);
            this.layoutID = layoutResourceId;
            this.list = new ArrayList<Account>(list);
            Collections.sort(this.list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final Account element = list.get(position);
            // Inflates a new row on each call without using convertView, and binds that row's
            // listeners to the account at this position.
            View view = LayoutInflater.from(AccountActivity.this).inflate(layoutID, parent, false);

            ((TextView) view.findViewById(R.id.accountName)).setText(element.name);
            ((TextView) view.findViewById(R.id.accountDate)).setText("Last access " + element.last_access);
            // Tapping the row body opens the account; the delete icon has its own listener below.
            view.findViewById(R.id.accountLayout).setOnClickListener(new View.OnClickListener() {
                public void onClick(View viewIn) {
                    openAccount(element);
                }
            });
            view.findViewById(R.id.accountDelete).setOnClickListener(new View.OnClickListener() {
                public void onClick(View viewIn) {
                    // Not cancelable, so only Yes or No closes it, and only Yes deletes.
                    AlertDialog dialog = new AlertDialog.Builder(AccountActivity.this).create();
                    dialog.setTitle("Remove account");
                    dialog.setMessage("Do you really want to remove the account \'" + element.name + "\' and all its builds?");
                    dialog.setCancelable(false);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int buttonId) {
                            deleteElement(element);
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int buttonId) {
                        }
                    });
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.show();
                }
            });
            return view;
        }
    }
}
