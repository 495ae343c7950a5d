/*
 * Shows the account's saved configurations as a single-choice list and returns the id of the
 * picked one to the calling activity. onCreate loads configurations from StorageInterface for
 * BuildListActivity.account_id. displayListView then clears every is_checked flag, builds the
 * adapter and installs a click listener that marks one row and records its id. The options menu
 * hides the create and edit entries, and the done entry puts configuration_id into the result
 * intent before finishing. The list, the adapter and the listener all hold the same Configuration
 * objects, so flag changes show up after notifyDataSetChanged.
 */
package com.zenlalia.kawculator.build;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.ImageManager;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;

import java.util.ArrayList;
import java.util.Collections;

public class CopyBuildActivity extends Activity {
	
	private Menu buildListMenu = null;
	/**
	 * Holds the loaded configurations; the adapter keeps its own sorted list of the same objects.
	 */
	private ArrayList<Configuration> configurationList = new ArrayList<Configuration>();
	MyCustomAdapter dataAdapter;
	ListView listView;
	/**
	 * Id sent back on done: the first row's, which the adapter shows checked, until a row is
	 * clicked.
	 */
	private int configuration_id;
	StorageInterface si;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_list);
		this.setTitle(R.string.existing_builds);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		si = new StorageInterface(this.getApplicationContext());

		// Reads the static account id of BuildListActivity, so that id must be set before this
		// activity starts.
		configurationList.addAll(si.getConfigurations(BuildListActivity.account_id));
		
		displayListView();
	}
	
	
	// Menu for when we are editing
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.build_list_menu, menu);
		buildListMenu = menu;
		
		buildListMenu.findItem(R.id.newBuild).setVisible(false);
		buildListMenu.findItem(R.id.editBuild).setVisible(false);
		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
		        finish();
		        break;
		    // Restores the create and edit items, then returns configuration_id with RESULT_OK so
		    // the caller can read it under the "configuration_id" key.
		    case R.id.doneBuild:
		    	// Back to the first menu which allows creating & managing a build list
				buildListMenu.findItem(R.id.newBuild).setVisible(true);
				buildListMenu.findItem(R.id.editBuild).setVisible(true);
				buildListMenu.findItem(R.id.doneBuild).setVisible(false);
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("configuration_id", configuration_id);
				setResult(RESULT_OK, returnIntent);
				finish();
				
		    default :
		    	break;
		}
		return true;
	}

	private void displayListView() {
		// ArrayAdapter to manage the views for each row
		// The true data source is an ArrayList of Configuration objects
		for (int i=0; i< configurationList.size(); i++){
			configurationList.get(i).is_checked = false;
		}
		dataAdapter = new MyCustomAdapter(this, R.layout.activity_copy_build_list_element, configurationList);

		// Define listview to manage rows
		listView = (ListView) findViewById(R.id.mainListView);

		// Set up the adaptater for listViews
		listView.setAdapter(dataAdapter);

		// set up the click listener
		// When the row is being clicked, we deselect all other rows
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Configuration element = (Configuration) parent.getItemAtPosition(position);
				
				// Keeps the id of the tapped row for the done action, then sets is_checked on
				// exactly one index and clears all others, which keeps the list single-choice.
				configuration_id = element.id;			
				for (int i=0; i< configurationList.size(); i++){

					if (i == position){
						CopyBuildActivity.this.configurationList.get(i).is_checked = true;
					}else{
						CopyBuildActivity.this.configurationList.get(i).is_checked = false;
					}
				}
				// Automatically refresh the list of existing builds
				dataAdapter.notifyDataSetChanged();

				
			}
		});

	}	
	
	/**
	 * Holds a sorted copy of the list and draws each row with its name, last-update text, a tinted
	 * build icon and an optional checkmark.
	 */
	private class MyCustomAdapter extends ArrayAdapter<Configuration> {

		private ArrayList<Configuration> list;
		private int layoutID;
		public MyCustomAdapter(Context context, int layoutResourceId, ArrayList<Configuration> list ) {
			super(context, layoutResourceId, list);
			layoutID = layoutResourceId;
			this.list = new ArrayList<Configuration>();
			// Copies the references before sorting, so Collections.sort reorders only the
			// adapter's list, by Configuration's natural order, while the objects themselves stay
			// shared.
			this.list.addAll(list);
			// Sorting list to be displayed correctly
			Collections.sort(this.list);
			// Check the first element, if there is one
			if (!this.list.isEmpty()) {
				this.list.get(0).is_checked = true;
				configuration_id = this.list.get(0).id;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Something to adapt for every row
			// Inflates a fresh row on every call instead of reusing convertView, so each row is
			// built from the element's current state.
			Configuration element = list.get(position);
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(layoutID, null);
				//	 Get the row changeable elements
				ViewHolder holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.buildImage);
				holder.name = (TextView) convertView.findViewById(R.id.buildName);
				holder.buildDate = (TextView) convertView.findViewById(R.id.buildDate);
				holder.imageChecked = (ImageView) convertView.findViewById(R.id.imageChecked);
				// Store changeable elements in the View (view lastly defined)
				convertView.setTag(holder);

			holder.name.setText(element.name);
			holder.buildDate.setText("Last update " + element.last_modified);
			// Tints the build drawable with the configuration's color through ImageManager.
			holder.image.setImageBitmap(ImageManager.get_colored_mask(CopyBuildActivity.this.getResources(), R.drawable.build, element.color));
			// activating the checkmarks on selection
			if (element.is_checked){
				holder.imageChecked.setVisibility(android.view.View.VISIBLE);
				
			}
			else{ 
				holder.imageChecked.setVisibility(android.view.View.GONE);
			}
			// return the current view entry
			return convertView;
		}

		// Class to associate columns entry to android elements
		private class ViewHolder {
			ImageView image;
			TextView name;
			ImageView imageChecked;
			TextView buildDate;
		}

	}

}
