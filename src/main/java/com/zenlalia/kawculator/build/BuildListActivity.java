/*
 * Lists the saved build configurations of the account in account_id and lets the user open,
 * create, copy, import, edit, reorder and delete them. configurationList is the activity's working
 * copy: every change is applied to it, written through StorageInterface, and then shown by
 * building a fresh adapter in either the normal or the edit row layout, which the menu switches
 * between. A new build starts in a name dialog that leads to setSelectedBuildName. That method
 * either asks CopyBuildActivity for a source id, which comes back through onActivityResult, or
 * creates a fresh configuration. Data passes to and from other screens through static fields,
 * including t6hfbc_configuration, which is used once as the buildings of the next new
 * configuration.
 */
package com.zenlalia.kawculator.build;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.ImageManager;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;
import com.zenlalia.kawculator.about.HelpFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildListActivity extends Activity
{
    /**
     * Set by setSelectedBuildName and read by both create methods, which do nothing when it is the
     * empty string.
     */
    private String newConfigurationName = null;
    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can switch item visibility; it stays
     * null until the menu has been created.
     */
    private Menu buildListMenu = null;
    MyCustomAdapter dataAdapter;
    ListView listView;
    StorageInterface si;
    /**
     * Static and read in onCreate to load the list, and stamped on new and imported
     * configurations, so it must hold the wanted account before this activity is created.
     */
    public static int account_id = 0;
    /**
     * The three request codes differ so onActivityResult can tell the replies apart;
     * REQUEST_MODIFY_CONFIGURATION_BUILDINGS has no case there, so a reply from BuildActivity
     * changes nothing here.
     */
    public static final int REQUEST_EDIT_CONFIGURATION = 32147451;
    public static final int REQUEST_MODIFY_CONFIGURATION_BUILDINGS = 32147452;
    public static final int REQUEST_COPY_CONFIGURATION = 32147453;
    /**
     * Preference key for the help bar; a missing value reads as true, so the bar shows until it is
     * dismissed.
     */
    public static final String helpKey = "showHelp_BuildListActivity";
    /**
     * Static buildings string handed over by another screen. While it is non-null, onResume opens
     * the name dialog, setSelectedBuildName skips the copy question, and createNewConfiguration
     * uses it as the buildings and then clears it.
     */
    public static String t6hfbc_configuration = null;
    private ArrayList<Configuration> configurationList = new ArrayList<>();
    public static boolean showHelp;
    
    
    
    /**
     * When another screen has left a t6hfbc_configuration string, returning here asks for a name
     * at once so it can be saved as a new build.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if( t6hfbc_configuration != null )
            showTextEditor();
    }
    
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_list);
        setTitle(R.string.builds);
        // The field is static and can outlive an earlier instance; clearing it before onResume
        // runs keeps a fresh start from opening the name dialog. A screen that the system
        // re-creates keeps it, so a build designed meanwhile still gets its name.
        if( savedInstanceState == null )
            t6hfbc_configuration = null;
        
        RelativeLayout helpBar = (RelativeLayout) findViewById(R.id.helpBar);
        showHelp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(helpKey, true);
        if( ! showHelp )
        {
            helpBar.setVisibility(View.GONE);
        }
            
        if( showHelp )
        {
            TextView helpText = (TextView) findViewById(R.id.helpBarText);
            helpText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View viewIn) {
                    showHelpViewer();
                }
            });
            
            ImageView closeHelp = (ImageView) findViewById(R.id.closeHelpBar);
            closeHelp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View viewIn) {
                    // Dismissing hides the bar for now and stores false, so the next onCreate
                    // starts with the bar gone; commit writes the value synchronously.
                    helpBar.setVisibility(View.GONE);
                    showHelp = false;
    
                    // write values to preference store
                    SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putBoolean(helpKey, false);
                    editor.commit();
                    
                    Toast.makeText(getApplicationContext(), "You can restore the tutorial from the CONFIG menu in the account screen.", Toast.LENGTH_LONG).show();
                }
            });
        }
        
        // This bar opens T6hfbcBuildDesignActivity whether or not help is shown.
        RelativeLayout t6hfbcBar = (RelativeLayout) findViewById(R.id.t6HfbcBar);
        t6hfbcBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewIn) {
                Intent mainIntent = new Intent(BuildListActivity.this, T6hfbcBuildDesignActivity.class);
                BuildListActivity.this.startActivity(mainIntent);
            }
        });

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        si = new StorageInterface(getApplicationContext());

        // The list is filled only here; later changes are made to both the list and storage rather
        // than by reloading.
        configurationList.addAll( si.getConfigurations(account_id) );

        displayListView();

    }
    

    
	/**
	 * doneBuild is hidden at first because the list starts in the normal layout, not the edit one.
	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.build_list_menu, menu);
        buildListMenu = menu;
        buildListMenu.findItem(R.id.doneBuild).setVisible(false);
        return true;
	}
    
    
    
    /**
     * Removes the entry from memory and storage, then redraws in the edit layout, since delete
     * buttons only exist on edit rows.
     */
    void deleteElement(Configuration element) {
        configurationList.remove(element);
        si.deleteConfiguration(element);
        displayListViewEdit();
    }

    
    
    /**
     * Home closes the screen, while edit and done switch layouts and swap menu items so that only
     * done shows in edit mode. It always returns true, so even unmatched items count as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.newBuild:
                showTextEditor();
                break;
            case R.id.importBuild:
                showTextEditorForImport();
                break;
            case R.id.editBuild:
            {
                displayListViewEdit();
                buildListMenu.findItem(R.id.newBuild).setVisible(false);
                buildListMenu.findItem(R.id.importBuild).setVisible(false);
                buildListMenu.findItem(R.id.editBuild).setVisible(false);
                buildListMenu.findItem(R.id.doneBuild).setVisible(true);
                break;
            }
            case R.id.doneBuild:
            {
                displayListView();
                buildListMenu.findItem(R.id.newBuild).setVisible(true);
                buildListMenu.findItem(R.id.importBuild).setVisible(true);
                buildListMenu.findItem(R.id.editBuild).setVisible(true);
                buildListMenu.findItem(R.id.doneBuild).setVisible(false);
                break;
            }
            default:
                break;
        }
        return true;
    }
    
    
    
    /**
     * Receives the name typed for a new build; an empty name does nothing. The copy question
     * appears only when at least one configuration exists and no t6hfbc_configuration string is
     * pending; otherwise a configuration is created directly. The dialog cannot be cancelled, so
     * the user has to choose.
     */
    public void setSelectedBuildName(String text)
    {
        newConfigurationName = text;
        if( !newConfigurationName.equals("") )
        {
            if( configurationList.size() > 0 && t6hfbc_configuration == null )
            {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("Copy build?");
                dialog.setMessage("Do you want to copy an existing configuration or to create a new one?");
                dialog.setCancelable(false);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Copy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonId) {
                        Intent mainIntent = new Intent(BuildListActivity.this, CopyBuildActivity.class);
                        // The chosen id returns through onActivityResult under
                        // REQUEST_COPY_CONFIGURATION, which then calls createCopyConfiguration
                        // with the name stored above.
                        BuildListActivity.this.startActivityForResult(mainIntent, REQUEST_COPY_CONFIGURATION);
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "New", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonId) {
                        createNewConfiguration();
                    }
                });
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.show();
                
            }
            else
            {
                createNewConfiguration();
            }
        }
    }
    
    
    
    /**
     * Looks up the source configuration by id in configurationList and clones it under the new
     * name, today's date and a sorting one above the current maximum. If no entry has that id,
     * nothing is created or stored.
     */
    private void createCopyConfiguration( int selected_configuration_id )
    {
        if( !newConfigurationName.equals("") )
        {
            // Finds the highest sorting so the new build goes last, for example sortings 0, 3 and
            // 1 give 3 and the copy gets 4; an empty list leaves -1, so the first build gets 0.
            int last_sorting = -1;
            for( int i = 0; i < configurationList.size(); ++i )
            {
                if( last_sorting < configurationList.get(i).sorting )
                    last_sorting = configurationList.get(i).sorting;
            }
            Calendar nowDate = Calendar.getInstance();
            String dateString = (String) DateFormat.format("MMM dd, yyyy", nowDate);
            
            Configuration oldConfiguration = null;
            for( int i = 0; i < configurationList.size(); ++i )
            {
                if( configurationList.get(i).id == selected_configuration_id )
                    oldConfiguration = configurationList.get(i);
            }
            if( oldConfiguration == null )
                return;

            Configuration newConfiguration = (Configuration) oldConfiguration.clone();
            newConfiguration.last_modified = dateString;
            newConfiguration.name = newConfigurationName;
            newConfiguration.buildings = oldConfiguration.buildings;
            newConfiguration.base_buildings = oldConfiguration.buildings;
            newConfiguration.sorting = last_sorting+1;
            // Called after the strings are assigned so it works from the final values.
            newConfiguration.setBuildingArrays();
            configurationList.add(newConfiguration);
            
            // Stored first and then redrawn in the normal layout, which also re-sorts the rows.
            si.storeConfiguration( newConfiguration );
            
            displayListView();
        }
    }
    
    
    
    /**
     * Builds a configuration for the current account. The buildings come from the pending
     * t6hfbc_configuration string, which is cleared so it is used only once, or else from the
     * default string; base_buildings is always the default string. The colour is the first entry
     * of BuildEditActivity.defaultConfigurationColor.
     */
    private void createNewConfiguration()
    {
        if( ! newConfigurationName.equals("") )
        {
            // Same maximum scan as in createCopyConfiguration, so new builds always sort after
            // every existing one.
            int last_sorting = -1;
            for( int i = 0; i < configurationList.size(); ++i )
            {
                if( last_sorting < configurationList.get(i).sorting )
                    last_sorting = configurationList.get(i).sorting;
            }
            Calendar nowDate = Calendar.getInstance();
            String dateString = (String) DateFormat.format("MMM dd, yyyy", nowDate);
            
            Configuration newConfiguration = new Configuration();
            newConfiguration.account_id = account_id;
            newConfiguration.last_modified = dateString;
            newConfiguration.name = newConfigurationName;
            if( t6hfbc_configuration != null )
            {
                newConfiguration.buildings = t6hfbc_configuration;
                t6hfbc_configuration = null;
            }
            else
            {
                newConfiguration.buildings = Configuration.BASE_CONFIGURATION_LANDS;
            }
            newConfiguration.base_buildings = Configuration.BASE_CONFIGURATION_LANDS;
            newConfiguration.sorting = last_sorting+1;
            newConfiguration.color = BuildEditActivity.defaultConfigurationColor[0];
            newConfiguration.setBuildingArrays();
            configurationList.add(newConfiguration);
            
            si.storeConfiguration( newConfiguration );
            
            displayListView();
        }
    }

    
    
    /**
     * Opens the name dialog for a new build.
     */
    private void showTextEditor()
    {
        TextEditorFragment textEditor = new TextEditorFragment();
        textEditor.show(getFragmentManager(), "dialog");
    }
    
    
    
    /**
     * Opens the dialog that asks for the name of the file to import.
     */
    private void showTextEditorForImport()
    {
        TextEditorFilenameForImportFragment textEditor = new TextEditorFilenameForImportFragment();
        textEditor.show(getFragmentManager(), "dialog");
    }
    
    
    
    /**
     * Returns a fixed prompt text for the name dialog.
     */
    public String getTitleNewConf() {
        return "Insert build name";
    }



    /**
     * Each call builds a new adapter from configurationList, which sorts again, so redrawing is
     * how a changed sorting shows up; this layout adds delete, up, down and edit controls.
     */
    private void displayListViewEdit() {
        dataAdapter = new MyCustomAdapter(this, R.layout.activity_build_lists_element_edit, configurationList);
        listView = (ListView) findViewById(R.id.mainListView);
        listView.setAdapter(dataAdapter);
    }



    /**
     * Same as displayListViewEdit, but with the plain row layout, in which tapping a row opens the
     * build.
     */
    private void displayListView() {
        dataAdapter = new MyCustomAdapter(this, R.layout.activity_build_list_element, configurationList);
        listView = (ListView) findViewById(R.id.mainListView);
        listView.setAdapter(dataAdapter);
    }
    
    

    /**
     * Keeps its own sorted copy in list and draws rows from it, while the superclass receives the
     * unsorted list. Row order follows Configuration's own ordering through Collections.sort.
     */
    private class MyCustomAdapter extends ArrayAdapter<Configuration> {
        private ArrayList<Configuration> list;
        private int layoutID = 0;
        
        public MyCustomAdapter(Context context, int layoutResourceId, ArrayList<Configuration> list)
        {
            super(context, layoutResourceId, list);
            this.layoutID = layoutResourceId;
            this.list = new ArrayList<Configuration>();
            this.list.addAll(list);
            // Sorting the copy leaves configurationList in the order entries were added.
            Collections.sort(this.list);
        }

        /**
         * prev_configuration and next_configuration are the row's neighbours in sorted order,
         * captured when the row is built, so the up and down buttons know whose sorting to swap
         * with.
         */
        private class ViewHolder
        {
            RelativeLayout layout;
            ImageView image;
            ImageView buildDelete;
            TextView name;
            TextView buildDate;
            Button buttonUp;
            Button buttonDown;
            Button buttonEdit;
            Configuration prev_configuration = null;
            Configuration next_configuration = null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final Configuration element = list.get(position);
            
            LayoutInflater vi = (LayoutInflater)BuildListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated on every call, so the looked-up views always match the
            // current layoutID.
            View view = vi.inflate(layoutID, null);

            final ViewHolder holder = new ViewHolder();
            // The first row gets no previous neighbour and the last gets no next one, so up on the
            // first row or down on the last does nothing.
            if( list.size() > position + 1 )
                holder.next_configuration = list.get( position + 1 );
            if( position > 0 )
                holder.prev_configuration = list.get( position - 1 );
            holder.layout = (RelativeLayout) view.findViewById(R.id.buildLayout);
            holder.image = (ImageView) view.findViewById(R.id.buildImage);
            holder.name = (TextView) view.findViewById(R.id.buildName);
            holder.buildDate = (TextView) view.findViewById(R.id.buildDate);
            // Delete, up, down and edit views are looked up only for the edit layout; the normal
            // layout never touches them.
            if(layoutID == R.layout.activity_build_lists_element_edit)
            {
                holder.buildDelete  = (ImageView) view.findViewById(R.id.buildDelete);
                holder.buttonUp = (Button) view.findViewById(R.id.buttonUp);
                holder.buttonDown = (Button) view.findViewById(R.id.buttonDown);
                holder.buttonEdit = (Button) view.findViewById(R.id.buttonEdit);
            }
            view.setTag(holder);
            
            holder.name.setText(element.name);
            if( layoutID != R.layout.activity_build_lists_element_edit )
            {
                ///////// actual build layout //////////
                holder.buildDate.setText("Last update " + element.last_modified);
                // The normal layout uses the large build image tinted with the configuration
                // colour, and the edit layout uses the small one.
                holder.image.setImageBitmap(ImageManager.get_colored_mask(getResources(), R.drawable.build, element.color));
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View viewIn) {
                        // BuildActivity finds its configuration through this static field, so it
                        // has to be set before the activity starts.
                        BuildActivity.selected_configuration = element;
                        
                        Intent mainIntent = new Intent(BuildListActivity.this, BuildActivity.class);
                        BuildListActivity.this.startActivityForResult(mainIntent, REQUEST_MODIFY_CONFIGURATION_BUILDINGS);
                    }
                });
            }
            if( layoutID == R.layout.activity_build_lists_element_edit )
            {
                holder.buildDate.setText(element.last_modified);
                holder.image.setImageBitmap(ImageManager.get_colored_mask(getResources(),R.drawable.build_small, element.color));
                
                holder.buildDelete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View viewIn) {
                        AlertDialog dialog = new AlertDialog.Builder(BuildListActivity.this).create();
                        dialog.setTitle("Remove build");
                        dialog.setMessage("Do you really want to remove the build \'"+element.name+"\'?");
                        dialog.setCancelable(false);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int buttonId) {
                                BuildListActivity.this.deleteElement(element);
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
                holder.buttonEdit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View viewIn) {
                        // BuildEditActivity reads the configuration from this static field, and
                        // its RESULT_OK reply redraws the edit list.
                        BuildEditActivity.config_to_be_modified = element;
                        
                        Intent mainIntent = new Intent(BuildListActivity.this, BuildEditActivity.class);
                        BuildListActivity.this.startActivityForResult(mainIntent, REQUEST_EDIT_CONFIGURATION);
                    }
                });
                holder.buttonUp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View viewIn) {
                        // Swaps sorting values with the row above, for example 5 and 2 become 2
                        // and 5. Then the list is rebuilt so the new order shows, and both entries
                        // are saved.
                        if( holder.prev_configuration != null )
                        {
                            int thisSorting = element.sorting;
                            element.sorting = holder.prev_configuration.sorting;
                            holder.prev_configuration.sorting = thisSorting;
                            
                            displayListViewEdit();
                            si.updateConfiguration(element);
                            si.updateConfiguration(holder.prev_configuration);
                        }
                    }
                });
                holder.buttonDown.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View viewIn) {
                        // The mirror of the up button: it swaps with the row below, rebuilds, then
                        // saves both entries.
                        if( holder.next_configuration != null )
                        {
                            int thisSorting = element.sorting;
                            element.sorting = holder.next_configuration.sorting;
                            holder.next_configuration.sorting = thisSorting;
                            
                            displayListViewEdit();
                            si.updateConfiguration(element);
                            si.updateConfiguration(holder.next_configuration);
                        }
                    }
                });
            }

            return view;
        }
    }
    
    
    
    /**
     * Only RESULT_OK replies are acted on. An edit reply redraws the edit rows to show changed
     * names or colours. A copy reply reads configuration_id, whose default of -1 and any other
     * negative value are ignored.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if( resultCode == RESULT_OK )
        {
            switch( requestCode )
            {
                case REQUEST_EDIT_CONFIGURATION:
                {
                    displayListViewEdit();
                    break;
                }
                case REQUEST_COPY_CONFIGURATION:
                {
                    int selected_configuration_id = data.getIntExtra("configuration_id", -1);
                    if( selected_configuration_id >= 0 )
                    {
                        createCopyConfiguration( selected_configuration_id );
                    }
                    break;
                }
            }
        }
    }
    
    
    
    /**
     * Reads a build file from the public Downloads folder. It appends ".kbf" if the extension is
     * missing, and if that file does not exist it tries the lower-case name, so "MyBuild" tries
     * "MyBuild.kbf" and then "mybuild.kbf". The text is parsed as JSON that needs name, buildings,
     * base_buildings, user_color and app_version, and the result is saved as a new configuration
     * placed last.
     */
    public void importFromFile(String filename)
    {
        if( filename != null && filename.length() > 0 )
        {
            // locate file in the Download folder
            if( ! filename.endsWith(".kbf") )
                filename += ".kbf";
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(path, filename);
            if( ! file.exists() )
            {
                filename = filename.toLowerCase();
                file = new File(path, filename);
            }
            
            // read file
            StringBuilder text = new StringBuilder();
            String jsonFromFile = null;
            // The reader is closed even when reading fails.
            try (BufferedReader br = new BufferedReader(new FileReader(file)))
            {
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    // A space stands in for each line break so that text on adjacent lines does
                    // not run together; JSON ignores the extra whitespace.
                    text.append(' ');
                }
                jsonFromFile = text.toString();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "File not found in \"Download\" folder.", Toast.LENGTH_LONG).show();
            }

            if( jsonFromFile != null && ! jsonFromFile.equals("") ) {
                try {
                    JSONObject json = new JSONObject(jsonFromFile);

                    int last_sorting = -1;
                    for (int i = 0; i < configurationList.size(); ++i) {
                        if (last_sorting < configurationList.get(i).sorting)
                            last_sorting = configurationList.get(i).sorting;
                    }
                    Calendar nowDate = Calendar.getInstance();
                    String dateString = (String) DateFormat.format("MMM dd, yyyy", nowDate);


                    Configuration newConfiguration = new Configuration();
                    // Files whose app_version is above 255 are refused with a toast and nothing is
                    // stored.
                    if( json.getInt("app_version") <= BuildActivity.KBF_FILE_VERSION )
                    {
                        newConfiguration.account_id = account_id;
                        newConfiguration.last_modified = dateString;
                        newConfiguration.name = json.getString("name");
                        newConfiguration.sorting = last_sorting + 1;
                        // A trailing ";" is added so the strings end the same way as the defaults
                        // in createNewConfiguration, for example "0;1;2" becomes "0;1;2;".
                        newConfiguration.buildings = json.getString("buildings")+";";
                        newConfiguration.base_buildings = json.getString("base_buildings")+";";
                        // Color.parseColor takes text such as "#RRGGBB" or "#AARRGGBB".
                        newConfiguration.color = Color.parseColor(json.getString("user_color"));
                        newConfiguration.setBuildingArrays();
                        configurationList.add(newConfiguration);

                        si.storeConfiguration(newConfiguration);

                        displayListView();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "This build has been created with a newer version of KaWculator. Please update.", Toast.LENGTH_LONG).show();
                    }
                }
                catch (IllegalArgumentException e) {
                    // A bad number, or a colour that Color.parseColor does not know
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "File does not contain a valid build.", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "File does not contain a valid build.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    
    /**
     * Opened by tapping the help bar text.
     */
    private void showHelpViewer()
    {
        HelpFragment help = new HelpFragment();
        help.show(getFragmentManager(), "dialog");
    }
    
}
