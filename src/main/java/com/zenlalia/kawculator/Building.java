/*
 * Describes one building type with its stats, and draws and caches its icon. The colours are
 * static fields shared by every instance. loadColors fills them from a semicolon-separated
 * preference string, saveColors writes them back in the same order, and resetColors restores the
 * defaults. getBitmap picks a mask by building_type and colours it by tier and level through
 * ImageManager. It keeps the result until resetBitmap is called, so colour changes show only after
 * a reset.
 */
package com.zenlalia.kawculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class Building {
	public int id;
	public String name;
	public String symbol;
	public String type;
	public String subtype;
	public int tier;
	public String trains;
	public int capacity;
	public int level;
	public String name_special;
	public long cost_upgrade;
	public long return_sell;
	public int build_land;
	public int building_type;
	public int building_family;
	public int lands_unlock;
	public long troops_atk;
	public long troops_def;
	public long spy_atk;
	public long spy_def;
	public long sta_troops_atk;
	public long sta_troops_def;
	public long sta_spy_atk;
	public long sta_spy_def;
	public int unit_troop_atk;
	public int unit_troop_def;
	public int unit_spy_atk;
	public int unit_spy_def;
	public long dyn_troops_atk;
	public long dyn_troops_def;
	public long dyn_spy_atk;
	public long dyn_spy_def;
	
	
	/**
	 * When set, getBitmap draws the all-lands image and ignores building_type.
	 */
	public boolean is_separator = false;
	public boolean is_checked = false;
	public boolean is_explore_all_lands = false;
	public static final int FAMILY_LAND_EXPLORED = 1;
	public static final int FAMILY_LAND_UNEXPLORED = 0;
	public static final int ID_EXPLORE_ALL_LANDS = -777;
	static final int TYPE_LAND = 0; 
	static final int TYPE_CASTLE = 1;
	static final int TYPE_TRP_ATK = 2;
	static final int TYPE_SPY_ATK = 3;
	static final int TYPE_TRP_DEF = 4;
	static final int TYPE_SPY_DEF = 5;
	
	/**
	 * Preference key under which saveColors stores and loadColors reads the colour string.
	 */
	static final String colorKey = "colors_v2";
	public static int DEFAULT_COLOR_LAND_UNEXPLORED = Color.parseColor("#C4C4C4");
	public static int DEFAULT_COLOR_LAND_EXPLORED = Color.parseColor("#6B6B6B");
	/**
	 * Index 0 is the fallback colour getBitmap uses when tier is outside 1 to 6; indexes 1 to 6
	 * match tiers.
	 */
	public static int[] defaultTierColor = new int[] {	Color.parseColor("#000000"), 
														Color.parseColor("#A833B4"), 
														Color.parseColor("#6D3EB6"), 
														Color.parseColor("#4A45B8"), 
														Color.parseColor("#330C6D"), 
														Color.parseColor("#56066A"), 
														Color.parseColor ("#8C0434")
														};
	/**
	 * Index 0 is the fallback when level is outside 1 to 5; the rest match levels, e.g. level 3
	 * uses index 3.
	 */
	public static int[] defaultLevelColor = new int[] {	0xFF000000, 
														Color.parseColor("#00B358"),
														Color.parseColor("#0969A2"),
														Color.parseColor("#FF8C00"),
														Color.parseColor("#FF3D00"),
														0xFF000000
														};
	/**
	 * Working copies that loadColors overwrites; cloning keeps the default arrays unchanged when
	 * entries are edited.
	 */
	public static int tierColor[] = defaultTierColor.clone();
	public static int levelColor[] = defaultLevelColor.clone();
	public static int COLOR_LAND_UNEXPLORED = DEFAULT_COLOR_LAND_UNEXPLORED;
	public static int COLOR_LAND_EXPLORED = DEFAULT_COLOR_LAND_EXPLORED;
	
public static void loadColors(Context context){
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String s = prefs.getString(colorKey, "");
		if (s.equals("")){
			saveColors(context);
		}else{
		
			// The expected layout is unexplored, explored, then seven tier colours and six level
			// colours, fifteen values in the order saveColors writes them; extra entries are
			// ignored.
			String[] colors = s.split(";");
			int i = 0;
			try{
				COLOR_LAND_UNEXPLORED = Integer.parseInt(colors[i++]);
				COLOR_LAND_EXPLORED = Integer.parseInt(colors[i++]);
				
				for (int l = 0; l < tierColor.length; l++){
					tierColor[l] = Integer.parseInt(colors[i++]);
				}
				for (int l = 0; l < levelColor.length; l++){
					levelColor[l] = Integer.parseInt(colors[i++]);
				}
			}catch (ArrayIndexOutOfBoundsException e){
				resetColors(context);
			}
			// Rewrites the string even after a good parse, so the stored form matches the current
			// arrays.
			saveColors(context);
		}
	}
	/**
	 * Restores the default land, tier and level colours and saves them at once, so the next
	 * loadColors reads defaults too.
	 */
	public static void resetColors(Context context){
		COLOR_LAND_UNEXPLORED = DEFAULT_COLOR_LAND_UNEXPLORED;
		COLOR_LAND_EXPLORED = DEFAULT_COLOR_LAND_EXPLORED;
		tierColor = defaultTierColor.clone();
		levelColor = defaultLevelColor.clone();
		saveColors(context);
	}
	public static void saveColors(Context context){
		String s;
		// Values are written in decimal, so opaque ARGB colours appear as negative numbers, which
		// Integer.parseInt reads back unchanged.
		s = String.valueOf(COLOR_LAND_UNEXPLORED);
		s += ";" + String.valueOf(COLOR_LAND_EXPLORED);
		for (int i = 0; i < tierColor.length; i++)
			s += ";" + tierColor[i];
		for (int i = 0; i < levelColor.length; i++)
			s += ";" + levelColor[i];
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(colorKey, s);
		// commit writes synchronously and returns only after the preference is stored.
		editor.commit();
	}
	
	/**
	 * Cached icon; null until the first getBitmap call and again after resetBitmap.
	 */
	private Bitmap savedBitmap = null;
	public void resetBitmap(){
		savedBitmap = null;
	}
	
	/**
	 * Builds the icon once and returns the cached copy afterwards; colours are read at build time,
	 * so a cached icon keeps old colours until resetBitmap.
	 */
	public Bitmap getBitmap(Resources res){
		if (savedBitmap == null){
			if (is_explore_all_lands){
				savedBitmap = ImageManager.get_colored_mask(res, R.drawable.bld_all_lands, COLOR_LAND_EXPLORED);
				return savedBitmap;
			}else{
				int ringColor;
				int mask_image;
				switch(building_type){
					case TYPE_LAND:
						// Every family but FAMILY_LAND_EXPLORED is drawn as unexplored.
						if (building_family == FAMILY_LAND_EXPLORED) ringColor = COLOR_LAND_EXPLORED;
						else ringColor = COLOR_LAND_UNEXPLORED;
						// Land uses the ring mask with one colour and returns early, skipping tier
						// and level colouring.
						savedBitmap = ImageManager.get_colored_mask(res, R.drawable.bld_ring, ringColor);
						return savedBitmap;
					case TYPE_CASTLE:
						mask_image = R.drawable.bld_castle;
						break;
					case TYPE_TRP_ATK:
						mask_image = R.drawable.bld_trp_atk;
						break;
					case TYPE_SPY_ATK:
						mask_image = R.drawable.bld_spy_atk;
						break;
					case TYPE_TRP_DEF:
						mask_image = R.drawable.bld_trp_def;
						break;
					case TYPE_SPY_DEF:
						mask_image = R.drawable.bld_spy_def;
						break;
					// Unknown types return null and cache nothing, so each later call tries again.
					default:
						return null;
				}
				int build_color;
				int border_color;
				
				// Example: tier 7 is past the last index 6 and tier 0 fails the first test, so
				// both use tierColor[0].
				if ( (tier > 0) && (tier < tierColor.length)){
					build_color = tierColor[tier];
				}else{
					build_color = tierColor[0];
				}
				
				if ( (level > 0) && (level < levelColor.length)){
					border_color = levelColor[level];
				}else{
					border_color = levelColor[0];
				}
				
				// Passes the tier colour and the level colour as build and border colour.
				savedBitmap = ImageManager.getColoredBuild(res, mask_image, build_color, border_color);
				return savedBitmap;
			}
		}else
			return savedBitmap;
	}

	
	
}
