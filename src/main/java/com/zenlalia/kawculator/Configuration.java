/*
 * Holds one saved layout of buildings over three lands of 25 slots each, plus its summed
 * statistics and cost. The layout is stored as semicolon-separated id strings in buildings and
 * base_buildings. setBuildingArrays turns these into per-land lists of shared Building objects
 * from the static availableBuildingsArray, and setBuildingListStringFromArray writes buildingList
 * back. Several methods expect that catalogue filled and each land list to hold 25 non-null
 * entries. getSetOfBuildings and landCanBeUnexplored decide which replacements a slot may take,
 * using explored-slot counts per land.
 */
package com.zenlalia.kawculator;

import android.content.res.Resources;
import android.graphics.Color;

import java.util.ArrayList;

public class Configuration implements Comparable<Configuration> {
	public static final int NO_OF_LANDS = 3;
	public static final int BUILD_PER_LAND = 25;
	public static final String BASE_CONFIGURATION_LANDS = "0;0;0;0;0;0;0;0;0;0;0;0;2;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;";
	public static final String BASE_CONFIGURATION_LANDS_FOR_T6HFBC = "0;0;0;0;0;0;0;0;0;0;0;0;4;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0";
	/**
	 * land_cost[l][n] is the amount computeCost adds for n explored slots on land l; unset entries
	 * stay 0, e.g. land 0 with 12 explored adds 13737000.
	 */
	public static final long[][] land_cost;
	public final static int default_color = Color.parseColor("#A833B4");
	public int id;
	public String name;
	public String last_modified;
	public int account_id;
	public String buildings;
	public int sorting;
	public int color = default_color;
	public long troops_atk;
	public long troops_def;
	public long spy_atk;
	public long spy_def;
	public long atk_static;
	public long def_static;
	public long spy_def_static;
	public long troop_def_static;
	public boolean is_checked = false;
	public String base_buildings;
	
	/**
	 * Per-land lists indexed 0 to 2; null until setBuildingArrays runs, and clone leaves them
	 * null.
	 */
	public ArrayList<Building>[] buildingList = null;
	public ArrayList<Building>[] baseBuildingList = null;
	public static String[] land_name = new String[] {"Lowlands", "Highlands", "Hoarfrosts"};
	/**
	 * Catalogue shared by every Configuration; it must be filled before any lookup, and lookups
	 * scan it linearly.
	 */
	public static ArrayList<Building> availableBuildingsArray;

	static{
		land_cost = new long[NO_OF_LANDS][];
		land_cost[0] = new long[BUILD_PER_LAND + 1];
		land_cost[0][2] = 1000L;
		land_cost[0][3] = 2000L;
		land_cost[0][4] = 7000L;
		land_cost[0][5] = 37000L;
		land_cost[0][6] = 187000L;
		land_cost[0][7] = 487000L;
		land_cost[0][8] = 1237000L;
		land_cost[0][9] = 2737000L;
		land_cost[0][10] = 5237000L;
		land_cost[0][11] = 8737000L;
		land_cost[0][12] = 13737000L;
		land_cost[0][13] = 23737000L;
		land_cost[0][14] = 43737000L;
		land_cost[0][15] = 103737000L;
		land_cost[0][16] = 203737000L;
		land_cost[0][17] = 403737000L;
		land_cost[0][18] = 703737000L;
		land_cost[0][19] = 1303737000L;
		land_cost[0][20] = 2203737000L;
		land_cost[0][21] = 3403737000L;
		land_cost[0][22] = 4903737000L;
		land_cost[0][23] = 6703737000L;
		land_cost[0][24] = 8803737000L;
		land_cost[0][25] = 11803737000L;
		land_cost[1] = new long[BUILD_PER_LAND + 1];
		land_cost[1][1] = 3000000000L;
		land_cost[1][2] = 6500000000L;
		land_cost[1][3] = 10500000000L;
		land_cost[1][4] = 15000000000L;
		land_cost[1][5] = 24000000000L;
		land_cost[1][6] = 35000000000L;
		land_cost[1][7] = 48000000000L;
		land_cost[1][8] = 63000000000L;
		land_cost[1][9] = 80000000000L;
		land_cost[1][10] = 100000000000L;
		land_cost[1][11] = 125000000000L;
		land_cost[1][12] = 155000000000L;
		land_cost[1][13] = 195000000000L;
		land_cost[1][14] = 265000000000L;
		land_cost[1][15] = 345000000000L;
		land_cost[1][16] = 435000000000L;
		land_cost[1][17] = 545000000000L;
		land_cost[1][18] = 660000000000L;
		land_cost[1][19] = 780000000000L;
		land_cost[1][20] = 920000000000L;
		land_cost[1][21] = 1080000000000L;
		land_cost[1][22] = 1250000000000L;
		land_cost[1][23] = 1460000000000L;
		land_cost[1][24] = 1710000000000L;
		land_cost[1][25] = 2010000000000L;
		land_cost[2] = new long[BUILD_PER_LAND + 1];
		land_cost[2][1] = 5000000000L;
		land_cost[2][2] = 11250000000L;
		land_cost[2][3] = 19050000000L;
		land_cost[2][4] = 29050000000L;
		land_cost[2][5] = 41550000000L;
		land_cost[2][6] = 56550000000L;
		land_cost[2][7] = 76550000000L;
		land_cost[2][8] = 101550000000L;
		land_cost[2][9] = 131550000000L;
		land_cost[2][10] = 169050000000L;
		land_cost[2][11] = 214050000000L;
		land_cost[2][12] = 274050000000L;
		land_cost[2][13] = 349050000000L;
		land_cost[2][14] = 439050000000L;
		land_cost[2][15] = 554050000000L;
		land_cost[2][16] = 699050000000L;
		land_cost[2][17] = 884050000000L;
		land_cost[2][18] = 1104050000000L;
		land_cost[2][19] = 1379050000000L;
		land_cost[2][20] = 1729050000000L;
		land_cost[2][21] = 2179050000000L;
		land_cost[2][22] = 2729050000000L;
		land_cost[2][23] = 3404050000000L;
		land_cost[2][24] = 4254050000000L;
		land_cost[2][25] = 5254050000000L;
	}
	/**
	 * The first entry with a matching id wins; returns null when none matches.
	 */
	public static Building getAvailableBuldingById(int id){
		for (int i = 0; i < availableBuildingsArray.size(); i++){
			if (availableBuildingsArray.get(i).id == id)
				return availableBuildingsArray.get(i);
		}
		return null;
	}
	public static int getAvailableBuldingSize(){
		return availableBuildingsArray.size();
	}
	
	public void setBuildingArrays(){
		buildingList = new ArrayList[NO_OF_LANDS];
		baseBuildingList = new ArrayList[NO_OF_LANDS];
		for (int j = 0; j < NO_OF_LANDS; j++){
			buildingList[j] = new ArrayList<Building>();
			baseBuildingList[j] = new ArrayList<Building>();
		}
		
		// String.split drops trailing empty strings, so a string ending in ';' parses cleanly; a
		// non-numeric entry makes Integer.parseInt throw NumberFormatException.
		String[] ids = buildings.split(";");
		int l = 0;
		int id = 0;
		// Slot i goes to land i/25, e.g. i=30 is land 1; entries past 75 are ignored, and a
		// shorter string leaves later lands short.
		for (int i = 0; i<ids.length && i<BUILD_PER_LAND*NO_OF_LANDS; i++){
			l = i/BUILD_PER_LAND;
			id = Integer.parseInt(ids[i]);
			buildingList[l].add(getAvailableBuldingById(id));
		}
		
		ids = base_buildings.split(";");
		for (int i = 0; i<ids.length && i< BUILD_PER_LAND * NO_OF_LANDS; i++){
			l = i/BUILD_PER_LAND;
			id = Integer.parseInt(ids[i]);
			baseBuildingList[l].add(getAvailableBuldingById(id));
		}
		
	}

	/**
	 * Drops and rebuilds every catalogue icon so new colours in Building's static fields take
	 * effect; layouts hold these same instances, so their icons change too.
	 */
	public static void resetBitmapsOfBuildings(Resources resources) {
		Building building;
		for (int j = 0; j < getAvailableBuldingSize(); j++){
			building = availableBuildingsArray.get(j);
			building.resetBitmap();
			building.getBitmap(resources);
		}
		
	}

	/**
	 * Matches on building_family only, so the result keeps catalogue order.
	 */
	public static ArrayList<Building> getBuildingOfFamily(int family) {
		ArrayList<Building> building = new ArrayList<Building>();
		for (int i = 0; i < getAvailableBuldingSize(); i++){
			if (availableBuildingsArray.get(i).building_family == family)
				building.add(availableBuildingsArray.get(i));
		}
		return building;
	}

	/**
	 * Sums attack and defence values over all 75 slots, then divides each total by 50; atk_static
	 * and def_static are left unchanged.
	 */
	public void setStatisticsInFiels() {
		troops_atk = 0;
		troops_def = 0;
		spy_atk = 0;
		spy_def = 0;
		troop_def_static = 0;
		spy_def_static = 0;
		Building c;
		int l;
		for (int i = 0; i < NO_OF_LANDS * BUILD_PER_LAND; i++){
			l = i/BUILD_PER_LAND;
			c = buildingList[l].get(i % BUILD_PER_LAND);
			troops_atk += c.troops_atk;
			troops_def += c.troops_def;
			spy_atk += c.spy_atk;
			spy_def += c.spy_def;
			troop_def_static += c.sta_troops_def;
			spy_def_static += c.sta_spy_def;
		}
		// Integer division truncates, e.g. a summed troops_atk of 149 becomes 2.
		troops_atk /= 50;
		troops_def /= 50;
		spy_atk /= 50;
		spy_def /= 50;
		troop_def_static /= 50;
		spy_def_static /= 50;
	}
	
	/**
	 * For each slot, adds the cost_upgrade of every catalogue building of the same family whose
	 * level is at most the slot's level, then adds land_cost for each land's explored count.
	 * Example: a slot at level 3 in a family with levels 1 to 4 adds the costs of levels 1, 2 and
	 * 3.
	 */
	public static long computeCost(ArrayList<Building>[] buildingList){
		long cost = 0;
		Building c;
		int family;
		for (int i = 0; i < NO_OF_LANDS * BUILD_PER_LAND; i++){
			int l = i/BUILD_PER_LAND;
			c = buildingList[l].get(i % BUILD_PER_LAND);
			family = c.building_family;
			// getBuildingOfFamily scans the whole catalogue, once per slot.
			ArrayList<Building> allBuildingWithGivenFamily = getBuildingOfFamily(family);
			for (int j = 0; j < allBuildingWithGivenFamily.size(); j++){
				if (allBuildingWithGivenFamily.get(j).level <= c.level){
					cost += allBuildingWithGivenFamily.get(j).cost_upgrade;
				}
			}
		}
		// The index is that land's explored count, 0 to 25, matching the 26-entry rows.
		cost += land_cost[0][getExploredLandsNumber(buildingList, 0)];
		cost += land_cost[1][getExploredLandsNumber(buildingList, 1)];
		cost += land_cost[2][getExploredLandsNumber(buildingList, 2)];
		
		return cost;
	}
	
	/**
	 * Orders ascending by sorting.
	 */
	@Override
	public int compareTo(Configuration another) {
		return this.sorting - another.sorting;
	}

	/**
	 * Writes the ids of all 75 slots, each followed by ';', in the form setBuildingArrays reads
	 * back.
	 */
	public void setBuildingListStringFromArray() {
		String buildingListString = "";
		int l;
		for (int i = 0; i < (NO_OF_LANDS * BUILD_PER_LAND); i++){
			l = i / BUILD_PER_LAND;
			buildingListString += buildingList[l].get(i % BUILD_PER_LAND).id + ";";
		}
		this.buildings = buildingListString;
	}
	
	/**
	 * Counts slots on all lands whose family differs from FAMILY_LAND_UNEXPLORED, so any slot with
	 * another family counts, not only explored land.
	 */
	public static int getExploredLandsNumber(ArrayList<Building>[] buildingList){
		int count = 0;
		for (int i = 0; i < NO_OF_LANDS * BUILD_PER_LAND; i++){
			int l = i/BUILD_PER_LAND;
			Building b = buildingList[l].get(i % BUILD_PER_LAND);
			if (b.building_family != Building.FAMILY_LAND_UNEXPLORED){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Applies the same test to one land, over however many entries its list holds.
	 */
	public static int getExploredLandsNumber(ArrayList<Building>[] buildingList, int land){
		int count = 0;
		for (int i = 0; i < buildingList[land].size(); i++){
			Building b = buildingList[land].get(i);
			if (b.building_family != Building.FAMILY_LAND_UNEXPLORED){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Land 0 is never locked; land 1 unlocks once all 25 slots of land 0 are explored, and land 2
	 * once land 1 has at least 15.
	 */
	public boolean isLandTypeLocked(int land){
		return (
					(land == 1 && getExploredLandsNumber(buildingList, 0) < BUILD_PER_LAND) 
				|| 
					(land == 2 && getExploredLandsNumber(buildingList, 1) < 15)
			);
	
	}
	
	/**
	 * Applies the same rule to baseBuildingList.
	 */
	public boolean isLandTypeLockedInBaseList(int land){
		return (
					(land == 1 && getExploredLandsNumber(baseBuildingList, 0) < BUILD_PER_LAND) 
				|| 
					(land == 2 && getExploredLandsNumber(baseBuildingList, 1) < 15)
			);
	
	}


	/**
	 * Replaces each unexplored slot of the land with catalogue id 1 and keeps the other slots.
	 */
	public void exploreAllUnexploredLands(int land) {
		for (int i = 0; i < buildingList[land].size(); i++){
			if (buildingList[land].get(i).building_family == Building.FAMILY_LAND_UNEXPLORED){
				buildingList[land].set(i, getAvailableBuldingById(1));
			}
		}
	}

	/**
	 * Returns the buildings a slot may change into. A castle may rise to any higher-level castle
	 * whose lands_unlock is met by the explored count over all lands. Troop and spy slots offer id
	 * 1 first, then higher levels of the same family; other types give an empty list.
	 */
	public ArrayList<Building> getSetOfBuildings(int position, int land) {
		ArrayList<Building> set = new ArrayList<Building>();
		Building currentBuilding = buildingList[land].get(position);
		int exploredLands = getExploredLandsNumber(buildingList);
		switch(currentBuilding.building_type){
		case Building.TYPE_CASTLE:
			for (int i = 0; i < getAvailableBuldingSize(); i++){
				Building b = availableBuildingsArray.get(i);
				if (	(b.building_type == Building.TYPE_CASTLE) 
						&& exploredLands >= b.lands_unlock
						&& (b.level > currentBuilding.level)
					){
					set.add(b);
				}
			}
			break;
		case Building.TYPE_TRP_ATK:
		case Building.TYPE_TRP_DEF:
		case Building.TYPE_SPY_ATK:
		case Building.TYPE_SPY_DEF:
			set.add(getAvailableBuldingById(1));
			for (int i = 0; i < getAvailableBuldingSize(); i++){
				Building b = availableBuildingsArray.get(i);
				if (	(b.building_family == currentBuilding.building_family)
						&& (b.level > currentBuilding.level) 
					){
					set.add(b);
				}
			}
			break;
		case Building.TYPE_LAND:
			// An unexplored slot can only become id 1, the entry exploreAllUnexploredLands also
			// uses.
			if (currentBuilding.building_family == Building.FAMILY_LAND_UNEXPLORED){
				set.add(getAvailableBuldingById(1));
				break;
			}
			// id 0 is offered only when landCanBeUnexplored allows this land's explored count to
			// shrink.
			if (landCanBeUnexplored(position, land)){
				set.add(getAvailableBuldingById(0));
			}
			// Each land accepts its own build_land codes: 1 or 3 on land 0, 2 or 3 on land 1, 4 on
			// land 2. Only land 0 also checks lands_unlock, against its own explored count.
			if (land == 0){
				for (int i = 0; i < getAvailableBuldingSize(); i++){
					Building b = availableBuildingsArray.get(i);
					if (	((b.build_land == 1) || (b.build_land == 3)) &&
							((b.building_type == Building.TYPE_SPY_ATK) || 
							 (b.building_type == Building.TYPE_SPY_DEF) ||
							 (b.building_type == Building.TYPE_TRP_ATK) ||
							 (b.building_type == Building.TYPE_TRP_DEF)) &&
							getExploredLandsNumber(buildingList, land) >= b.lands_unlock
						){
						set.add(b);
					}
				}
			}else if (land == 1){
				for (int i = 0; i < getAvailableBuldingSize(); i++){
					Building b = availableBuildingsArray.get(i);
					if (	((b.build_land == 2) || (b.build_land == 3)) &&
							((b.building_type == Building.TYPE_SPY_ATK) || 
							 (b.building_type == Building.TYPE_SPY_DEF) ||
							 (b.building_type == Building.TYPE_TRP_ATK) ||
							 (b.building_type == Building.TYPE_TRP_DEF))
						){
						set.add(b);
					}
				}
				break;
			}else{
				for (int i = 0; i < getAvailableBuldingSize(); i++){
					Building b = availableBuildingsArray.get(i);
					if (	(b.build_land == 4) &&
							((b.building_type == Building.TYPE_SPY_ATK) || 
							 (b.building_type == Building.TYPE_SPY_DEF) ||
							 (b.building_type == Building.TYPE_TRP_ATK) ||
							 (b.building_type == Building.TYPE_TRP_DEF))
						){
						set.add(b);
					}
				}
			}
		}
		return set;
	}
	
	/**
	 * Decides whether an explored slot of the land may revert. Land 0 is refused once land 1 has
	 * any explored slot, or when a building on land 0 needs more explored slots than would remain;
	 * e.g. with 10 explored, lands_unlock 10 blocks it since 10 > 9. Land 1 is refused at exactly
	 * 15 explored or once land 2 has any; land 2 is allowed.
	 */
	boolean landCanBeUnexplored(int position, int land) {
		switch(land){
		case 0:
			if (getExploredLandsNumber(buildingList, 1) > 0) return false;
			for (int i = 0; i < buildingList[land].size(); i++){
				if (buildingList[land].get(i).lands_unlock > (getExploredLandsNumber(buildingList, 0) - 1)) return false;
			}
			break;
		case 1:
			if (getExploredLandsNumber(buildingList, 1) == 15) return false;
			if (getExploredLandsNumber(buildingList, 2) > 0) return false;
			break;
		}
		return true;
	}	
	
	
	/**
	 * Copies the stored fields into a new Configuration; its building lists stay null, so
	 * setBuildingArrays is needed before list methods on the copy.
	 */
	public Object clone(){
        Configuration newClone = new Configuration();
        newClone.account_id = this.account_id;
        newClone.atk_static = this.atk_static;
        newClone.last_modified = this.last_modified;
        newClone.name = this.name;
        newClone.buildings = this.buildings;
        newClone.base_buildings = this.base_buildings;
        newClone.troops_def = this.troops_def;
        newClone.troops_atk = this.troops_atk;
        newClone.spy_def = this.spy_def;
        newClone.spy_atk = this.spy_atk;
        newClone.def_static = this.def_static;
        newClone.sorting = this.sorting;
        newClone.color = this.color;
        return newClone;
    }

}
