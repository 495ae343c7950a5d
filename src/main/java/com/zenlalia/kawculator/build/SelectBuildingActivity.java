/*
 * Lets the user pick one building, land or explore-all entry from a list grouped under header
 * rows, and returns its id. Other code fills the static selectableBuildings, currentBuilding,
 * free_lands and LAND before the activity starts. displayListView builds listToDisplay from a
 * "Current Selection" header with currentBuilding pre-checked, then an optional explore-all
 * section, then each building preceded by a header whenever its type changes. Tapping a row checks
 * it, records building_id and, for some combinations, opens NumberOfBuildingSelector, whose answer
 * arrives through setNumBuildings and appears as a count on the checked row. The save menu item
 * returns building_id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.zenlalia.kawculator.Building;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.R;

import java.text.NumberFormat;
import java.util.ArrayList;

public class SelectBuildingActivity extends Activity {

	MyCustomAdapter dataAdapter;
	ListView listView;
	/**
	 * Id returned on save; it starts as currentBuilding's id, so saving without a tap returns the
	 * current selection.
	 */
	public int building_id;
	/**
	 * Source list, expected to be ordered by building_type so that each type gets a single header.
	 */
	public static ArrayList<Building> selectableBuildings;
	public static Building currentBuilding;
	/**
	 * Upper bound for the count dialog; each tap overwrites it with free_lands.
	 */
	public int maxBuildings = 10;
	/**
	 * Shown in the dialog title; each tap overwrites these initial values before the dialog can
	 * open.
	 */
	public String buildingName = "War Cathedral - fanatic";
	public String landName = "Lowlands";
	/**
	 * Static count of copies for the checked row; 0 and 1 both show no number.
	 */
	public static int numBuildings = 0;
	public static int free_lands = 0;
	/**
	 * Index into Configuration.land_name, used for the explore-all label and the dialog title.
	 */
	public static int LAND = 0;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In a process the system started anew, nothing has handed a tile over.
		if (currentBuilding == null) { finish(); return; }
		setContentView(R.layout.activity_select_building);
		this.setTitle(R.string.select_building);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		// Clears any count left from an earlier run, since the field is static and outlives the
		// activity.
		numBuildings = 0;

		
		// currentBuilding must be non-null here.
		this.building_id = currentBuilding.id;

		displayListView();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.select_building_menu, menu);
		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
		        finish();
		        break;
		    // Hands building_id back under the "building_id" key with RESULT_OK.
		    case R.id.saveSelectedBuilding:
		    	Intent returnIntent = new Intent();
				returnIntent.putExtra("building_id", building_id);
				setResult(RESULT_OK, returnIntent);
				finish();
		    	break;
		    	
		    default :
		    	break;
		}
		return true;
	}
	
	private void displayListView() {
		// Array adapter to manage the views for each row
		// The true data source is an ArrayList of Building objects
		int k;
		for (int i=0; i< selectableBuildings.size(); i++){
			selectableBuildings.get(i).is_checked = false;
		}
		
		ArrayList<Building> listToDisplay = new ArrayList<Building>();
	    // Display current selection at the beginning
		Building first_separator = new Building();
		first_separator.is_separator = true;
		first_separator.name = "Current Selection";
		listToDisplay.add(first_separator);
		
		// The current building is shown first and checked, matching the building_id set in
		// onCreate.
		SelectBuildingActivity.currentBuilding.is_checked = true;
		listToDisplay.add(SelectBuildingActivity.currentBuilding);
		// Add explore_all only for lands
		if (selectableBuildings != null && selectableBuildings.size() > 0 && SelectBuildingActivity.currentBuilding.id == 0){
			Building second_separator = new Building();
			second_separator.is_separator = true;
			second_separator.is_explore_all_lands = true;
			second_separator.name = "Automatic Exploration";
			listToDisplay.add(second_separator);
			// Add separator and special element explore all rate of lands
			Building explore_all_lands_building = new Building();
			explore_all_lands_building.id = Building.ID_EXPLORE_ALL_LANDS;
			explore_all_lands_building.name = getString(R.string.explore_all_lands) + " " + Configuration.land_name[LAND];
			explore_all_lands_building.is_explore_all_lands = true;
			listToDisplay.add(explore_all_lands_building);
		
		}
		
		// -1 matches no real type, so the first building always gets a header. Types 0, 0, 2 give
		// "Available Lands", two rows, "Available Attack Buildings", one row; unordered types such
		// as 0, 2, 0 would repeat the Lands header.
		int previous_building_type = -1;
		for (k =0; k< selectableBuildings.size(); k++){
			if (selectableBuildings.get(k).building_type != previous_building_type ){
				previous_building_type = selectableBuildings.get(k).building_type;
				// Add separator for each building type
				Building a_separator = new Building();
				a_separator.is_separator = true;
				a_separator.building_type = previous_building_type;
				// Types 0 to 5 get named headers; any other value falls back to "Available
				// Buildings".
				switch (a_separator.building_type){
					case 0:
						a_separator.name = "Available Lands";
						break;
					case 1: 
						a_separator.name = "Available Castles";
						break;
					case 2:	
						a_separator.name = "Available Attack Buildings";
						break;
					case 3:
						a_separator.name = "Available Spy Buildings";
						break;
					case 4:
						a_separator.name = "Available Troop Defense Towers";
						break;
					case 5:
						a_separator.name = "Available Spy Defense Towers";
						break;
					default : 
						a_separator.name = "Available Buildings";
						break;
				}
				listToDisplay.add(a_separator);
			}
			listToDisplay.add(selectableBuildings.get(k));
		}
		
		// The adapter copies listToDisplay's references, so is_checked changes the listener makes
		// through listToDisplay show up in the adapter's rows.
		dataAdapter = new MyCustomAdapter(this, R.layout.select_building_element, listToDisplay);

		// Define listview to manage rows
		listView = (ListView) findViewById(R.id.mainListView);

		// Set up the adapter for listViews
		listView.setAdapter(dataAdapter);
		// set up the click listener
		// When the row is clicked, we deselect all other rows
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// position counts header rows too, so it matches indexes in listToDisplay.
				Building element = (Building) parent.getItemAtPosition(position);
				// Header rows are no choice: the current one stays checked.
				if (element.is_separator)
					return;
				
				SelectBuildingActivity.this.building_id = element.id;
			
				for (int i=0; i< listToDisplay.size(); i++){

					if (i == position){
						listToDisplay.get(i).is_checked = true;
					}else{
						listToDisplay.get(i).is_checked = false;
					}
				}
				
				// Any count from an earlier pick is dropped before the new choice is evaluated.
				numBuildings = 0;
				SelectBuildingActivity.this.landName = Configuration.land_name[LAND];
				String nameToDisplay = element.name;
				// Same suffix rule as the adapter: trains wins over name_special, and only
				// non-empty values are appended.
				if (element.trains != null && ! element.trains.equals("")){
					nameToDisplay = nameToDisplay + " - " + element.trains;
				}else if (element.name_special != null && !element.name_special.equals("")){
					nameToDisplay = nameToDisplay + " - " + element.name_special;
				}
				SelectBuildingActivity.this.buildingName = nameToDisplay;
				// The number of free lands becomes the dialog's maximum.
				SelectBuildingActivity.this.maxBuildings = free_lands;
				
                // The count dialog opens only when more than one copy fits, currentBuilding has
                // building_family 1 and the tapped element's building_family is above 2; otherwise
                // the count stays 0. For example, free_lands 5 with families 1 and 3 opens the
                // picker with range 1 to 5.
                if (maxBuildings >1){
                	if (SelectBuildingActivity.currentBuilding.building_family == Building.FAMILY_LAND_EXPLORED && element.building_family > 2){
                		NumberOfBuildingSelector nbs = new NumberOfBuildingSelector();
                		nbs.show(getFragmentManager(),"dialog");
                	}else{
                		numBuildings = 0;
        			}
                }else{
                	numBuildings = 0;
                }
						
				// Automatically refresh the list of buildings
				dataAdapter.notifyDataSetChanged();

				
			}
		});

	}

	
	/**
	 * Callback from NumberOfBuildingSelector; stores the chosen count and redraws so the checked
	 * row shows it when it is above 1.
	 */
	public void setNumBuildings(int num) {
		SelectBuildingActivity.numBuildings = num;
		// Automatically refresh the list of buildings
        dataAdapter.notifyDataSetChanged();
	}

	/**
	 * Draws building rows and header rows from its own copy of the list, inflating a new view on
	 * every call.
	 */
	private class MyCustomAdapter extends ArrayAdapter<Building> {

		private ArrayList<Building> list = new ArrayList<Building>();

		public MyCustomAdapter(Context context, int layoutResourceId, ArrayList<Building> list ) {
			super(context, layoutResourceId, list);
			this.list.addAll(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Something to adapt for every row
			Building element = list.get(position);
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = new ViewHolder();
			// Headers use the separator layout and show only their name; all other rows get the
			// full building layout.
			if (element.is_separator == false){
				convertView = vi.inflate(R.layout.select_building_element, null);
				// Get the row changeable elements
				
				holder.availableBuildingRelative = (RelativeLayout) convertView.findViewById(R.id.availableBuildingRelative);
				holder.availableBuildingImage = (ImageView) convertView.findViewById(R.id.availableBuildingImage);
				holder.availableBuildingText = (TextView) convertView.findViewById(R.id.availableBuildingText);
				holder.availableBuildingFeature = (TextView) convertView.findViewById(R.id.availableBuildingFeature);
				holder.availableBuildingFeatureTroop = (TextView) convertView.findViewById(R.id.availableBuildingFeatureTroop);
				holder.availableBuildingFeatureSpy = (TextView) convertView.findViewById(R.id.availableBuildingFeatureSpy);
				holder.availableBuildingFeatureCapacity = (TextView) convertView.findViewById(R.id.availableBuildingFeatureCapacity);
				holder.availableBuildingNumber = (TextView) convertView.findViewById(R.id.availableBuildingNumber);
				holder.availableBuildingChecked = (ImageView) convertView.findViewById(R.id.availableBuildingChecked);
			
				// Display information on Views
				holder.availableBuildingImage.setImageBitmap(element.getBitmap(SelectBuildingActivity.this.getResources()));
			
				String nameToDisplay =element.name;
				if (element.trains != null && ! element.trains.equals("")){
					nameToDisplay = nameToDisplay + " - " + element.trains;
				}else if (element.name_special != null && !element.name_special.equals("")){
					nameToDisplay = nameToDisplay + " - " + element.name_special;
				}
				holder.availableBuildingText.setText(nameToDisplay);
				
				String featureString = "";
				// Builds text such as "Level 3 (Tier 2) - Cost: 1,500" from the positive fields
				// only; digit grouping follows the default locale.
				if (element.level >0){
					featureString = featureString + "Level " + element.level;
				}
				if(element.tier > 0){
					featureString = featureString + " (Tier " + element.tier + ")";
				}
				if(element.cost_upgrade > 0){
					featureString = featureString + " - Cost: " + NumberFormat.getInstance().format(element.cost_upgrade);
				}
				holder.availableBuildingFeature.setText(featureString);
				// Attack and defense values are shown divided by 50 with integer division, so 1234
				// displays as 24.
				holder.availableBuildingFeatureTroop.setText("Troop A: "+ NumberFormat.getInstance().format(element.troops_atk/50)  + " - D: " + NumberFormat.getInstance().format(element.troops_def/50));
				holder.availableBuildingFeatureSpy.setText("Spy A: "+ NumberFormat.getInstance().format(element.spy_atk/50) + " - D: " + NumberFormat.getInstance().format(element.spy_def/50));
				if (element.capacity > 0){
					holder.availableBuildingFeatureCapacity.setText("Capacity: " + NumberFormat.getInstance().format(element.capacity) + " " + element.trains);
				}else{
					holder.availableBuildingFeatureCapacity.setVisibility(android.view.View.GONE);
				}
				// When no level, tier or cost is set, all feature lines are hidden, leaving only
				// the image and the name.
				if (featureString.equals("")){
					holder.availableBuildingFeature.setVisibility(android.view.View.GONE);
					holder.availableBuildingFeatureTroop.setVisibility(android.view.View.GONE);
					holder.availableBuildingFeatureSpy.setVisibility(android.view.View.GONE);
					holder.availableBuildingFeatureCapacity.setVisibility(android.view.View.GONE);
				}
			
					// activating the checkmarks on selection
				if (element.is_checked){
						holder.availableBuildingChecked.setVisibility(android.view.View.VISIBLE);
						// A count appears only on the checked row and only when numBuildings
						// exceeds 1.
						if(SelectBuildingActivity.numBuildings > 1){
							holder.availableBuildingNumber.setText("" + SelectBuildingActivity.numBuildings);
							holder.availableBuildingNumber.setVisibility(android.view.View.VISIBLE);
						}else{
							holder.availableBuildingNumber.setVisibility(android.view.View.GONE);
						}
				}
				else{
					holder.availableBuildingNumber.setVisibility(android.view.View.GONE);
					holder.availableBuildingChecked.setVisibility(android.view.View.GONE);
				}
			}else{
				
				convertView = vi.inflate(R.layout.select_building_separator, null);
				holder.separationBarText = (TextView) convertView.findViewById(R.id.separationBarText);
				holder.separationBarText.setText(element.name);
			}
			convertView.setTag(holder);
			
			return convertView;

		}

		private class ViewHolder {
			RelativeLayout availableBuildingRelative;
			ImageView availableBuildingImage;
			TextView availableBuildingText;
			TextView availableBuildingFeature;
			TextView availableBuildingFeatureTroop;
			TextView availableBuildingFeatureSpy;
			TextView availableBuildingFeatureCapacity;
			TextView availableBuildingNumber;
			ImageView availableBuildingChecked;
			TextView separationBarText;
		}

	}


}
