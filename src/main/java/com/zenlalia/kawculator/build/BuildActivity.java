/*
 * Shows one configuration as a grid of 25 building tiles per land type, with three land types
 * stepped through by back and forward arrows, next to its gold cost and troop and spy statistics.
 * The configuration arrives through the static selected_configuration, which must be assigned
 * before this activity starts because onCreate reads it at once. Tapping a tile puts that tile's
 * context into SelectBuildingActivity's static fields and starts it for a result. onActivityResult
 * then applies the chosen building, rebuilds the configuration's strings and statistics, saves it
 * through StorageInterface and redraws. A toggle switches the grid between the current and base
 * lists, and the menu writes the configuration as a .kbf text file in Downloads.
 */
package com.zenlalia.kawculator.build;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenlalia.kawculator.Building;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.ExpandableHeightGridView;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class BuildActivity extends Activity {

	// Most static resources
	public final static int KBF_FILE_VERSION = 255;
	/**
	 * Shared static input; it must be set by the caller before launch, and every handler here
	 * reads and changes this same object.
	 */
	public static Configuration selected_configuration;
	/**
	 * One icon per land type, indexed by LAND (0 to 2).
	 */
	public static int[] ic_menu_icon = {R.drawable.ic_menu_left, R.drawable.ic_menu_center, R.drawable.ic_menu_right};
	/**
	 * Twenty-five labels, one per tile position of a land, handed to every ImageAdapter.
	 */
	static String[] titleText = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
								"R", "S", "T", "U", "V", "W", "X", "Y"};
	
	/**
	 * Request code matched in onActivityResult to recognise results from SelectBuildingActivity.
	 */
	public final static int REQUEST_MODIFY_SINGLE_BUILDING = 15447892;
	/**
	 * Set by drawGrid for the land being shown; getView reads it to draw every tile of that land
	 * as blocked.
	 */
	private boolean is_land_locked;
	
	// Dynamic resources
	public int LAND = 0;
	/**
	 * Tile index (0 to 24) within LAND, recorded on a tile tap and read back in onActivityResult.
	 */
	public int selected_position;
	ArrayList<Building> builds = null;

	ImageView ic_menu;
	ImageView forward;
	ImageView back;
	/**
	 * True while the grid shows baseBuildingList; tiles get no tap listener in that mode.
	 */
	private boolean are_we_showing_the_base_building;
	TextView show_base_building;
	TextView listOfBuilding;
	
	GridView gridView;
	TextView land_name;
	
	TextView costFromInitial; 
	TextView costTotal;
	
	TextView statTroopTextAttack;
	TextView statTroopTextDefense;
	TextView statTroopTextStaticDefense;
	TextView statSpyTextAttack;
	TextView statSpyTextDefense;
	TextView statSpyTextStaticDefense;
	
	LinearLayout statisticsLayout;
	
	StorageInterface si;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In a process the system started anew, nothing has handed a build over.
		if (selected_configuration == null) { finish(); return; }
		setContentView(R.layout.activity_build);
		
		setTitle(R.string.configuration);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Test ads are requested for the emulator and the listed devices.
		AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
    		.addTestDevice("105B2236F3FC3BDF05699938ED535F83")
    		.addTestDevice("0329C55DD2559D1522C69F301FDD42D9")
    		.build();
     	adView.loadAd(adRequest);
		
		si = new StorageInterface(getApplicationContext());
		
		back = (ImageView) findViewById(R.id.back);
		forward = (ImageView) findViewById(R.id.forward);
		ic_menu = (ImageView) findViewById(R.id.ic_menu);
		
		gridView = (GridView) findViewById(R.id.buildItems);
		land_name = (TextView) findViewById(R.id.land_name);
		
		statTroopTextAttack = (TextView) findViewById(R.id.statTroopTextAttack);
		statTroopTextDefense = (TextView) findViewById(R.id.statTroopTextDefense);
		statSpyTextAttack = (TextView) findViewById(R.id.statSpyTextAttack);
		statSpyTextDefense = (TextView) findViewById(R.id.statSpyTextDefense);
		statSpyTextStaticDefense = (TextView) findViewById(R.id.statSpyTextStaticDefense);
		statTroopTextStaticDefense = (TextView) findViewById(R.id.statTroopTextStaticDefense);
		
		listOfBuilding = (TextView) findViewById(R.id.list);
		show_base_building = (TextView) findViewById(R.id.show_base_building);
		statisticsLayout = (LinearLayout) findViewById(R.id.statisticsLayout);
		
		costTotal = (TextView) findViewById(R.id.statGoldAboveText);
		costFromInitial = (TextView) findViewById(R.id.statGoldBelowText);
		
		// The cast needs the layout's buildItems view to be an ExpandableHeightGridView, or
		// onCreate throws.
		ExpandableHeightGridView egv = (ExpandableHeightGridView) gridView;
		egv.setExpanded(true);
		
		// Statistics must be computed into the configuration before setValuesFromFields copies
		// them into the views.
		selected_configuration.setStatisticsInFiels();
		setValuesFromFields();
		
		drawGrid();
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows stop at land 0 and land 2 and do not wrap around.
				if (LAND > 0) {
					LAND--;
					drawGrid();
				} 
			}
		});
		
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LAND < 2) {
					LAND++;
					drawGrid();
				} 
			}
		});
		
		are_we_showing_the_base_building = false;
		// In base view the statistics and list button are hidden, since setValuesFromFields
		// computes them from the current list only.
		show_base_building.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (are_we_showing_the_base_building) {
					show_base_building.setText(R.string.show_base);
					statisticsLayout.setVisibility(View.VISIBLE);
					listOfBuilding.setVisibility(View.VISIBLE);
					are_we_showing_the_base_building = false;
					drawGrid();
				} else {
					show_base_building.setText(R.string.show_current);
					statisticsLayout.setVisibility(View.GONE);
					listOfBuilding.setVisibility(View.GONE);
					are_we_showing_the_base_building = true;
					drawGrid();
				}
			}
		});
		
		listOfBuilding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int countBuilding[] = new int[Configuration.getAvailableBuldingSize()];
				for (int i = 0; i < countBuilding.length; i++) countBuilding[i] = 0;
				
				// Walks all 75 tiles: i / 25 gives the land and i % 25 the position, so i = 57 is
				// land 2, position 7. Each building id must be below getAvailableBuldingSize() to
				// index countBuilding.
				for (int i = 0; i < Configuration.NO_OF_LANDS * Configuration.BUILD_PER_LAND; i++) {
					int land = i / Configuration.BUILD_PER_LAND;
					
					Building currentBuilding = selected_configuration.buildingList[land].get(i % Configuration.BUILD_PER_LAND); 
					countBuilding[currentBuilding.id]++;
				}
				
				ArrayList<String> listOfBuildings = new ArrayList<String>();
				
				// Ids 0 and 1 are never listed.
				for (int i = 2; i < countBuilding.length; i++) {
					if (countBuilding[i] > 0) {
						Building element = Configuration.getAvailableBuldingById(i);
						
						String featureString;
						
						// String appender
						featureString = countBuilding[i] + " x ";
						featureString += element.name;
						// Builds labels such as "3 x Name (T2 - L4)". With tier 0 and level 3 it
						// is "(L3)", and with both 0 there are no parentheses.
						if (element.tier > 0 || element.level > 0) {
							featureString += " (";
							if (element.tier > 0) featureString += "T" + element.tier;
							if (element.tier > 0 && element.level > 0) featureString += " - ";
							if (element.level > 0) featureString += "L" + element.level;
							featureString += ")";
						}
						
						listOfBuildings.add(featureString);
					}
				} 
			
				// The lines go to ListOfBuildActivity through its static field, which must be set
				// before it starts.
				ListOfBuildActivity.array = listOfBuildings.toArray(new String[0]);
				Intent mainIntent = new Intent(BuildActivity.this, ListOfBuildActivity.class);
				BuildActivity.this.startActivity(mainIntent);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, known or not, is reported as handled by returning true.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.exportBuild:
				showTextEditor();
				break;
		}
		
		return true;
	}

	private int count_total_lands() {
		return Configuration.NO_OF_LANDS * Configuration.BUILD_PER_LAND;
	}

	private int count_buildings() {
		int counter = 0;
		// Count lands holding a building
		for (int i = 0; i < Configuration.NO_OF_LANDS * Configuration.BUILD_PER_LAND; i++) {
			int land = i / Configuration.BUILD_PER_LAND;
			Building currentBuilding = selected_configuration.buildingList[land].get(i % Configuration.BUILD_PER_LAND); 
			// Families 0 and 1 are the empty kinds (the tile tap counts them as free), so only
			// family 2 and above count as buildings.
			if (currentBuilding.building_family >= 2) {
				counter++;
			}
		}
		
		return counter;
	}
	
	/**
	 * The "from initial" figure is the current cost minus the base cost, for example 12,000 -
	 * 5,000 = 7,000. It is negative when the current list costs less than the base list.
	 */
	private void setValuesFromFields() {
		long costTotalValue = Configuration.computeCost(selected_configuration.buildingList);
		long costOldValue = Configuration.computeCost(selected_configuration.baseBuildingList);
		
		costTotal.setText(NumberFormat.getInstance().format(costTotalValue));
		costFromInitial.setText(NumberFormat.getInstance().format(costTotalValue - costOldValue));
		
		statTroopTextAttack.setText(NumberFormat.getInstance().format(selected_configuration.troops_atk));
		statTroopTextDefense.setText(NumberFormat.getInstance().format(selected_configuration.troops_def));
		statSpyTextAttack.setText(NumberFormat.getInstance().format(selected_configuration.spy_atk));
		statSpyTextDefense.setText(NumberFormat.getInstance().format(selected_configuration.spy_def));
		
		statSpyTextStaticDefense.setText(NumberFormat.getInstance().format(selected_configuration.spy_def_static));
		statTroopTextStaticDefense.setText(NumberFormat.getInstance().format(selected_configuration.troop_def_static));

		
		// Shows, for example, "Show List\n40/75".
		listOfBuilding.setText("Show List\n" + (count_buildings()) +  "/" + count_total_lands());
	}
	
	/**
	 * Picks the list and the lock state for the current mode and land, then binds a new adapter
	 * over a snapshot array of that list.
	 */
	private void drawGrid() {
		if (!are_we_showing_the_base_building) {
			is_land_locked = selected_configuration.isLandTypeLocked(LAND);
			builds = selected_configuration.buildingList[LAND];
			gridView.setAdapter(new ImageAdapter(this, R.layout.build_element, builds.toArray(), titleText));
		} else {
			is_land_locked = selected_configuration.isLandTypeLockedInBaseList(LAND);
			builds = selected_configuration.baseBuildingList[LAND];
			gridView.setAdapter(new ImageAdapter(this, R.layout.build_element, builds.toArray(), titleText)); 
		}
		
		// The icon and the land name are both indexed by LAND.
		ic_menu.setImageResource(ic_menu_icon[LAND]);
		land_name.setText(Configuration.land_name[LAND]);
	}

	
	
	
	/**
	 * Reads the outer fields is_land_locked and are_we_showing_the_base_building each time getView
	 * runs, so drawGrid must set them before binding.
	 */
	public class ImageAdapter extends ArrayAdapter<Object> {
	    String TAG = "ImageAdapter";
	    private String[] mTitleText;
	    private Object[] mBldGrid;
	    private int resource;
	    
	    public ImageAdapter(Context context, int resource, Object[] buildGrid, String[] titleText) { 
	    	super(context, resource, buildGrid);
	    	this.resource = resource;  
	    	mBldGrid = buildGrid;
	        mTitleText = titleText;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	
	    	// Inflates a tile only when none is recycled. The holder caches the two child views so
	    	// findViewById runs once per tile view.
	    	if (convertView == null) {
	            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
	            convertView = layoutInflater.inflate(resource, parent, false);
	            
	            holder = new ViewHolder();
	            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            	holder.imgGrid = (ImageView) convertView.findViewById(R.id.imgGrid);
            	
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	    	
	    	// Any failure in filling a tile is printed and the tile is returned partly filled
	    	// instead of stopping the grid.
	    	try {
	    		holder.txtTitle.setText((((Building) mBldGrid[position]).symbol));
	    		
	    		// A locked land draws every tile as blocked and gives no tap listener.
	    		if (is_land_locked) {
		    		holder.imgGrid.setImageResource(R.drawable.bld_land_blocked);
	    		} else {
		    		holder.imgGrid.setImageBitmap(((Building) mBldGrid[position]).getBitmap(getResources()));
		    		final int this_final_position = position;
		    		
		    		if (!are_we_showing_the_base_building) {
			    		holder.imgGrid.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Counts tiles of family 0 or 1 in the current land as free
									// lands for the selection screen.
									int freeLands = 0;
									
									for (int i = 0; i < Configuration.BUILD_PER_LAND; i++)
										if (selected_configuration.buildingList[LAND].get(i).building_family == Building.FAMILY_LAND_EXPLORED
										|| selected_configuration.buildingList[LAND].get(i).building_family == Building.FAMILY_LAND_UNEXPLORED) {
											freeLands++;
										}
									
									// SelectBuildingActivity reads these static fields, so all of
									// them must be set before it is started.
									SelectBuildingActivity.free_lands = freeLands;
									SelectBuildingActivity.selectableBuildings = selected_configuration.getSetOfBuildings(this_final_position, LAND);
									SelectBuildingActivity.currentBuilding = (Building) mBldGrid[this_final_position]; 
									SelectBuildingActivity.LAND = LAND;
									// Remembered so onActivityResult knows which tile to replace.
									selected_position = this_final_position;
									
									Intent mainIntent = new Intent(BuildActivity.this, SelectBuildingActivity.class);
									BuildActivity.this.startActivityForResult(mainIntent, REQUEST_MODIFY_SINGLE_BUILDING);
								}
							});
		    		}
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}	
	        
	        return convertView;
	    }
	}
	
	public static class ViewHolder {
	    private ImageView imgGrid;
	    private TextView txtTitle;
	}
	
	/**
	 * Opens the filename dialog as a fragment tagged "dialog".
	 */
	private void showTextEditor() {
		TextEditorFilenameFragment textEditor = new TextEditorFilenameFragment();
		textEditor.show(getFragmentManager(), "dialog");
	}
	
	/**
	 * Does nothing for a null or empty name.
	 */
	public void exportOnFile(String filename) {
		if (filename == null || filename.equals("")) { 
			return;
		}
		
		try {
			// ".kbf" is added unless the name already ends in ".kbf" or ".KBF". A mixed-case
			// ending such as "a.Kbf" becomes "a.Kbf.kbf".
			if (!filename.endsWith(".kbf") && !filename.endsWith(".KBF")) {
				filename += ".kbf";
			}
			
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File outputfile = new File(path, filename);
	        // Opened with append false, so an existing file of the same name is overwritten.
	        OutputStream myOutput = new FileOutputStream(outputfile, false);

	       	// A JSON-style object in which every value is written as a quoted string.
	       	String expStr = "{\n";
	       	expStr += "\t\"app_version\":\"" + KBF_FILE_VERSION + "\",\n";
	       	// quote escapes the name's quotes and backslashes, so the file stays valid JSON.
	       	expStr += "\t\"name\":" + JSONObject.quote(selected_configuration.name) + ",\n";
	       	expStr += "\t\"spy_atk\":\"" + selected_configuration.spy_atk + "\",\n";
	       	expStr += "\t\"spy_def\":\"" + selected_configuration.spy_def + "\",\n";
	       	expStr += "\t\"spy_def_static\":\"" + selected_configuration.spy_def_static + "\",\n";
	       	expStr += "\t\"troop_atk\":\"" + selected_configuration.troops_atk + "\",\n";
	       	expStr += "\t\"troop_def\":\"" + selected_configuration.troops_def + "\",\n";
	       	expStr += "\t\"troop_def_static\":\"" + selected_configuration.troop_def_static + "\",\n";
	       	// Costs are read back from the formatted views with every grouping character removed,
	       	// so "1,234,567" or "1 234 567" becomes "1234567".
	       	expStr += "\t\"total_cost\":\"" + (costTotal.getText().toString().replaceAll("[^0-9-]", "")) + "\",\n";
	       	expStr += "\t\"cost_from_initial\":\"" + (costFromInitial.getText().toString().replaceAll("[^0-9-]", "")) + "\",\n";
	       	// Drops the last character of each building string, so both strings must be non-empty.
	       	expStr += "\t\"buildings\":\"" + selected_configuration.buildings.substring(0, selected_configuration.buildings.length() - 1) + "\",\n";
	       	expStr += "\t\"base_buildings\":\"" + selected_configuration.base_buildings.substring(0, selected_configuration.base_buildings.length() - 1) + "\",\n";
	       	// toHexString gives eight digits for an opaque ARGB colour, and substring(2) drops the
	       	// alpha pair: 0xFF754C8E gives "ff754c8e", written as "#754c8e".
	       	expStr += "\t\"user_color\":\"#" + Integer.toHexString(selected_configuration.color).substring(2) + "\"\n";
	       	expStr += "}";	
	       	
	       	System.out.println("EXPORT STRING: " + expStr);
	       	
	        // Bytes come from getBytes() in the platform default charset.
	        byte[] buffer = expStr.getBytes();
	        
	        // The stream is closed even when writing or flushing fails.
	        try (myOutput) {
	        	myOutput.write(buffer, 0, buffer.length);
	        	myOutput.flush();
	        }
	        Toast.makeText(getApplicationContext(), "File \"" + filename + "\" successfully saved in \"Download\" folder.", Toast.LENGTH_LONG).show();	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "File \"" + filename + "\" could not be saved in \"Download\" folder.", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "File \"" + filename + "\" could not be saved in \"Download\" folder.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	    
		// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.build_menu, menu);
        return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  switch (requestCode) {
		    case REQUEST_MODIFY_SINGLE_BUILDING:
		    	if(resultCode == RESULT_OK) {
		    		// Get the chosen building id
		    		int selected_building_id = data.getIntExtra("building_id", -1);
		    		
		    		// Choosing the building already on the tile returns at once, with no save or
		    		// redraw.
		    		if (selected_building_id == selected_configuration.buildingList[LAND].get(selected_position).id)
		    			return;
		    		
		    		// ID_EXPLORE_ALL_LANDS asks to explore every unexplored land of this type
		    		if (selected_building_id == Building.ID_EXPLORE_ALL_LANDS) {
		    			// The special id explores every unexplored land of the current type
		    			// instead of placing a building.
		    			selected_configuration.exploreAllUnexploredLands(LAND);
		    		} else if (SelectBuildingActivity.numBuildings > 1
		    				&& Configuration.getAvailableBuldingById(selected_building_id).building_family > 2) {
		    			// For a multiple placement the chosen tile is filled first. Then family-1
		    			// tiles and then family-0 tiles are filled in index order until
		    			// numBuildings copies are placed. With 3 copies: the tapped tile, then the
		    			// first two free tiles found. Copies that do not fit are dropped.
		    			int buildYetToPlace = SelectBuildingActivity.numBuildings;
		    			
		    			// Put the current building in the selected position
		    			selected_configuration.buildingList[LAND].set(selected_position, Configuration.getAvailableBuldingById(selected_building_id));
		    			buildYetToPlace--;
		    			
		    			// Fill the current buildings in the free lands
		    			for (int i = 0; i < Configuration.BUILD_PER_LAND && buildYetToPlace > 0; i++)
		    				if (selected_configuration.buildingList[LAND].get(i).building_family == Building.FAMILY_LAND_EXPLORED) {
		    					selected_configuration.buildingList[LAND].set(i, Configuration.getAvailableBuldingById(selected_building_id));
		    					buildYetToPlace--;
		    				}
		    			
		    			// Pack the remaining where there are spaces
		    			for (int i = 0; i < Configuration.BUILD_PER_LAND && buildYetToPlace > 0; i++)
		    				if (selected_configuration.buildingList[LAND].get(i).building_family == Building.FAMILY_LAND_UNEXPLORED) {
		    					selected_configuration.buildingList[LAND].set(i, Configuration.getAvailableBuldingById(selected_building_id));
		    					buildYetToPlace--;
		    				}
		    		} else {
		    			// Otherwise only the tapped tile is replaced.
		    			selected_configuration.buildingList[LAND].set(selected_position, Configuration.getAvailableBuldingById(selected_building_id));
		    		}
		    		
		    		// Change date
		    		Calendar nowDate = Calendar.getInstance();
		    		// Stored like "Jan 05, 2024" through the "MMM dd, yyyy" pattern.
		    		String dateString = (String) DateFormat.format("MMM dd, yyyy", nowDate);
		    		selected_configuration.last_modified = dateString;
		    		
		    		// Strings and statistics are rebuilt before saving so the stored configuration
		    		// matches the edited lists. The views are refreshed last, from those new
		    		// values.
		    		selected_configuration.setBuildingListStringFromArray();
		    		selected_configuration.setStatisticsInFiels();
		    		
		    		// Save the configuration
		    		si.updateConfiguration(selected_configuration);
		    		
		    		setValuesFromFields();
		    		drawGrid();
		        }
		    	break;
		  }
	}
}
