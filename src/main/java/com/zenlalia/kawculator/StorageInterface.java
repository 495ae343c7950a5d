/*
 * Keeps the app's SQLite data (accounts and their configurations) in a database file that ships as
 * an asset and is copied into place. The constructor deletes the stored file the first time each
 * DB_VERSION runs. On first use, createDataBase copies the asset to the database path when the
 * file can't be opened, and openDataBase opens it read-write into a static handle that every
 * instance shares. Each data method opens that handle lazily when it is null, then queries,
 * inserts, updates or deletes rows and maps them to or from Account and Configuration objects.
 * close releases the handle, so the next data call copies (if needed) and reopens.
 */
package com.zenlalia.kawculator;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class StorageInterface extends SQLiteOpenHelper
{
	/**
	 * Matches the -1 that SQLiteDatabase.insert returns when a row could not be inserted.
	 */
	public static final int INSERT_ERROR = -1;
	
	public static final String TABLE_ACCOUNT = "account";
	private static final String ACCOUNT_ID = "id";
	private static final String ACCOUNT_NAME = "name";
	private static final String ACCOUNT_SORTING = "sorting";
	private static final String ACCOUNT_LAST_ACCESS = "last_access";
	
	public static final String TABLE_CONFIGURATION = "configuration";
	private static final String CONFIGURATION_ID = "id";
	private static final String CONFIGURATION_ACCOUNT_ID = "account_id";
	private static final String CONFIGURATION_NAME = "name";
	private static final String CONFIGURATION_SORTING = "sorting";
	private static final String CONFIGURATION_BUILDINGS = "buildings";
	private static final String CONFIGURATION_BASE_BUILDINGS = "base_buildings";
	private static final String CONFIGURATION_LAST_MODIFIED = "last_modified";
	private static final String CONFIGURATION_TROOPS_DEF = "troops_def";
	private static final String CONFIGURATION_TROOPS_ATK = "troops_atk";
	private static final String CONFIGURATION_SPY_DEF = "spy_def";
	private static final String CONFIGURATION_SPY_ATK = "spy_atk";
	private static final String CONFIGURATION_COLOR = "color";
	private static final String CONFIGURATION_ATK_STATIC = "atk_static";
	private static final String CONFIGURATION_DEF_STATIC = "def_static";
	
	public static final String TABLE_BUILDING = "building";
	private static final String BUILDING_ID = "id";
	private static final String BUILDING_NAME = "name";
	private static final String BUILDING_NAME_SPECIAL = "name_special";
	private static final String BUILDING_TYPE = "type";
	private static final String BUILDING_SUBTYPE = "subtype";
	private static final String BUILDING_LEVEL = "level";
	private static final String BUILDING_BUILD_LAND = "build_land";
	private static final String BUILDING_TIER = "tier";
	private static final String BUILDING_TRAINS = "trains";
	private static final String BUILDING_SPY_ATK = "spy_atk";
	private static final String BUILDING_SPY_DEF = "spy_def";
	private static final String BUILDING_TROOPS_ATK = "troops_atk";
	private static final String BUILDING_TROOPS_DEF = "troops_def";
	private static final String BUILDING_UNIT_SPY_ATK = "unit_spy_atk";
	private static final String BUILDING_UNIT_SPY_DEF = "unit_spy_def";
	private static final String BUILDING_UNIT_TROOP_ATK = "unit_troop_atk";
	private static final String BUILDING_UNIT_TROOP_DEF = "unit_troop_def";
	private static final String BUILDING_LANDS_UNLOCK = "lands_unlock";
	private static final String BUILDING_CAPACITY = "capacity";
	private static final String BUILDING_SYMBOL = "symbol";
	private static final String BUILDING_DYN_SPY_ATK = "dyn_spy_atk";
	private static final String BUILDING_DYN_SPY_DEF = "dyn_spy_def";
	private static final String BUILDING_DYN_TROOPS_ATK = "dyn_troops_atk";
	private static final String BUILDING_DYN_TROOPS_DEF = "dyn_troops_def";
	private static final String BUILDING_STA_SPY_ATK = "sta_spy_atk";
	private static final String BUILDING_STA_SPY_DEF = "sta_spy_def";
	private static final String BUILDING_STA_TROOPS_ATK = "sta_troops_atk";
	private static final String BUILDING_STA_TROOPS_DEF = "sta_troops_def";
	private static final String BUILDING_COST_UPGRADE = "cost_upgrade";
	private static final String BUILDING_RETURN_SELL = "return_sell";
	private static final String BUILDING_BUILDING_TYPE = "building_type";
	private static final String BUILDING_BUILDING_FAMILY = "building_family";
	
	private static final String DB_NAME = "db.db";
	/**
	 * Static and overwritten by every constructor. The check, copy, open and backup steps all read
	 * this one path.
	 */
	public static String myPath;
	
	/**
	 * Passed to the helper and also part of the preference key in the constructor. Raising it
	 * makes the next start delete the stored file so that the asset is copied again.
	 */
	private static final int DB_VERSION = 7;

	/**
	 * Shared by all instances. Null means not yet opened, or closed by close(), and makes the next
	 * data method open it again.
	 */
	private static SQLiteDatabase myDatabase = null;
	
	private final Context myContext;
		
	/**
	 * Must run before any data method, because it sets myPath, which they all depend on.
	 */
	public StorageInterface(Context context) 
	{
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
		StorageInterface.myPath = context.getDatabasePath(DB_NAME).getPath();
		
		// Delete the stored database once per version so the bundled copy is used again
		String DbKey = DB_NAME + "_" + DB_VERSION;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		boolean hasBeenUpdated = prefs.getBoolean(DbKey, false);
			
		// True only on the first construction for this version. For example, with version 7 the
		// key is "db.db_7", so older keys such as "db.db_6" have no effect.
		if (!hasBeenUpdated) 
		{
    		File db_file = new File(myPath);
    		db_file.delete();
		}
			
		SharedPreferences.Editor editor = prefs.edit();
		// The flag is written on every construction, even when it was already true, so the delete
		// happens at most once per version.
		editor.putBoolean(DbKey, true);
		editor.commit();
		
	}	
 
	/**
	 * Copies the bundled asset only when checkDataBase can't open the existing file, so an already
	 * installed database is kept.
	 */
	public void createDataBase() throws IOException
	{
		boolean dbExist = checkDataBase();
    	if(!dbExist)
    	{
    		// Lets the helper create the databases directory and an empty file, which copyDataBase
    		// then overwrites once the helper's handle on it is closed.
    		this.getReadableDatabase().close();
        	try 
    		{
    			copyDataBase();
    		} 
    		catch (IOException e) 
    		{
        		// The copy's IOException becomes an Error. The IOException handlers around the
        		// calls in the data methods therefore don't catch a failed copy, and it ends the
        		// calling operation.
        		throw new Error("Error copying database");
        	}
    	}
	}
	
    /**
     * Tests for a usable database by opening it read-only. Any SQLiteException, such as a missing
     * or unreadable file, leaves checkDB null and yields false. A handle that does open is closed
     * at once, so the test holds nothing open.
     */
    private boolean checkDataBase()
    {
    	SQLiteDatabase checkDB = null;
    	try
    	{
    		checkDB = SQLiteDatabase.openDatabase(myPath, null,
    				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	}
    	catch(SQLiteException e){}
    	if(checkDB != null)
    	{
    		checkDB.close();
    	}
    	return checkDB != null;
    }
    
    /**
     * Writes to a fixed external-card path; the streams are closed even when an IOException is
     * thrown.
     */
    public void backupDataBase() throws IOException
    {
    	// Backup file on the external SD card
    	String outFileName = "/mnt/extSdCard/backupKAW.db";
    	//Open your local db as the input stream, and the backup file as the output stream
    	try (InputStream myInput = new FileInputStream(myPath);
    			OutputStream myOutput = new FileOutputStream(outFileName))
    	{
    		//transfer bytes from the input file to the output file
    		byte[] buffer = new byte[1024];
    		int length;
    		// read returns -1 at the end of the file, which ends the loop. Each pass writes only
    		// the bytes actually read, so the last short chunk is not padded.
    		while ((length = myInput.read(buffer))>0)
    		{
    			myOutput.write(buffer, 0, length);
    		}
    		myOutput.flush();
    	}
    }
    
    /**
     * Overwrites whatever file is at myPath with the asset named DB_NAME, copying 1 KB at a time.
     */
    private void copyDataBase() throws IOException
    {
    	// The streams are closed even when the copy fails
    	try (InputStream myInput = myContext.getAssets().open(DB_NAME);
    			OutputStream myOutput = new FileOutputStream(myPath))
    	{
    		byte[] buffer = new byte[1024];
    		int length;
    		while ((length = myInput.read(buffer))>0)
    		{
    			myOutput.write(buffer, 0, length);
    		}
    		myOutput.flush();
    	}
    }
 	
    /**
     * Opens the file directly instead of through the helper's getWritableDatabase, so onCreate and
     * onUpgrade are not invoked for this handle. A missing or broken file throws here.
     */
    public void openDataBase() throws SQLException
    {
    	myDatabase = SQLiteDatabase.openDatabase(myPath, null,
    			SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
    }
 
    /**
     * Because myDatabase is static, closing through one instance closes the handle for all of
     * them, and the next data call on any instance reopens it.
     */
    @Override
    public synchronized void close() 
    {
    	if(myDatabase != null) 
    	{
    		myDatabase.close();
    	}
    	myDatabase = null;
    	super.close();
 	}
 
	/**
	 * Left empty because the tables come from the copied asset, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}
	
	/**
	 * Left empty because a version change is handled by the constructor deleting the file so that
	 * createDataBase copies the asset again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	/**
	 * Returns the number of configuration rows deleted. The result is 0 for a null account, an id
	 * of 0 or less, or when no handle could be opened.
	 */
	public long deleteConfigurationsOfAccount(Account account)
	{
		long result = 0;
		// This lazy-open block repeats in every data method. An IOException from createDataBase is
		// only printed, and openDataBase still runs afterwards.
		if(myDatabase == null)
		{
			try
			{
				createDataBase();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			openDataBase();
		}
		if(myDatabase != null && account != null && account.id > 0)
		{
			// The id is an int, so concatenating it into the where clause needs no quoting.
			result = myDatabase.delete(TABLE_CONFIGURATION, CONFIGURATION_ACCOUNT_ID + " = " + account.id, null);
		}
		return result;
	}
	
	/**
	 * An id of 0 or less marks a configuration that was never stored, so nothing is deleted and
	 * the result is false.
	 */
	public boolean deleteConfiguration(Configuration element)
	{
		boolean result = false;
		if(myDatabase == null)
		{
			try
			{
				createDataBase();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			openDataBase();
		}
		if(myDatabase != null && element != null && element.id > 0)
		{
			// True when at least one row with this id was removed.
			result = (myDatabase.delete(TABLE_CONFIGURATION, CONFIGURATION_ID + " = " + element.id, null) > 0);
		}
		return result;
	}
	
	/**
	 * Rewrites every stored column except id from the element, matching the row by element.id.
	 */
	public boolean updateConfiguration(Configuration element)
	{
		boolean result = false;
		if(myDatabase == null)
		{
			try
			{
				createDataBase();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			openDataBase();
		}
		if(myDatabase != null && element != null)
		{
			ContentValues newElement = new ContentValues();
			newElement.put(CONFIGURATION_ACCOUNT_ID,       element.account_id);
			newElement.put(CONFIGURATION_ATK_STATIC,       element.atk_static);
			newElement.put(CONFIGURATION_LAST_MODIFIED,    element.last_modified);
			newElement.put(CONFIGURATION_NAME,             element.name);
			newElement.put(CONFIGURATION_BUILDINGS,        element.buildings);
			newElement.put(CONFIGURATION_BASE_BUILDINGS,   element.base_buildings);
			newElement.put(CONFIGURATION_TROOPS_DEF,       element.troops_def);
			newElement.put(CONFIGURATION_TROOPS_ATK,       element.troops_atk);
			newElement.put(CONFIGURATION_SPY_DEF,          element.spy_def);
			newElement.put(CONFIGURATION_SPY_ATK,          element.spy_atk);
			newElement.put(CONFIGURATION_DEF_STATIC,       element.def_static);
			newElement.put(CONFIGURATION_SORTING,          element.sorting);
			newElement.put(CONFIGURATION_COLOR,            element.color);
			
			// The id is bound as a parameter instead of being concatenated, unlike the delete
			// methods.
			String[] whereArgs = {String.valueOf(element.id)};
			// update returns a row count, so this is false when no row had the id.
			result = (myDatabase.update(TABLE_CONFIGURATION, newElement, CONFIGURATION_ID + "=?", whereArgs) > 0);
		}
		return result;
	}
	
	/**
	 * Writes the same columns as updateConfiguration but lets the database assign the id. On
	 * success, the returned row ID is written back into element.id so that later update and delete
	 * calls can find the row.
	 */
	public boolean storeConfiguration(Configuration element)
	{
		boolean result = false;
		if(myDatabase == null)
		{
			try
			{
				createDataBase();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			openDataBase();
		}
		if(myDatabase != null && element != null)
		{
			ContentValues newElement = new ContentValues();
			newElement.put(CONFIGURATION_ACCOUNT_ID,       element.account_id);
			newElement.put(CONFIGURATION_ATK_STATIC,       element.atk_static);
			newElement.put(CONFIGURATION_LAST_MODIFIED,    element.last_modified);
			newElement.put(CONFIGURATION_NAME,             element.name);
			newElement.put(CONFIGURATION_BUILDINGS,        element.buildings);
			newElement.put(CONFIGURATION_BASE_BUILDINGS,   element.base_buildings);
			newElement.put(CONFIGURATION_TROOPS_DEF,       element.troops_def);
			newElement.put(CONFIGURATION_TROOPS_ATK,       element.troops_atk);
			newElement.put(CONFIGURATION_SPY_DEF,          element.spy_def);
			newElement.put(CONFIGURATION_SPY_ATK,          element.spy_atk);
			newElement.put(CONFIGURATION_DEF_STATIC,       element.def_static);
			newElement.put(CONFIGURATION_SORTING,          element.sorting);
			newElement.put(CONFIGURATION_COLOR,            element.color);
			
			long id = myDatabase.insert(TABLE_CONFIGURATION, null, newElement);
			
			if(id != INSERT_ERROR)
			{
				result = true;
				// The long row ID is narrowed to int, which is the type of the id field.
				element.id = (int)id;
			}
		}
		return result;
	}
	
	/**
	 * Returns the configurations ordered by sorting, or an empty list when there are no rows or no
	 * handle. For example, account_id 3 gives the selection "account_id = ?" with args {"3"}.
	 */
	public ArrayList<Configuration> getConfigurations(int account_id)
	{
		ArrayList<Configuration> elements = new ArrayList<Configuration>();
		if(myDatabase == null)
		{
			try
			{
				createDataBase();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			openDataBase();
		}
		if(myDatabase != null)
		{
			String[] project = new String[] 
			{
				CONFIGURATION_ACCOUNT_ID,
				CONFIGURATION_ATK_STATIC,
				CONFIGURATION_ID,
				CONFIGURATION_LAST_MODIFIED,
				CONFIGURATION_NAME,
				CONFIGURATION_BUILDINGS,
				CONFIGURATION_BASE_BUILDINGS,
				CONFIGURATION_TROOPS_DEF,
				CONFIGURATION_TROOPS_ATK,
				CONFIGURATION_SPY_DEF,
				CONFIGURATION_SPY_ATK,
				CONFIGURATION_DEF_STATIC,
				CONFIGURATION_SORTING,
				CONFIGURATION_COLOR
			};
			// A negative account id selects the configurations of all accounts
			String selection = null;
			String[] args = null;
			if(account_id >= 0)
			{
				selection = CONFIGURATION_ACCOUNT_ID + " = ?";
				args = new String[]{String.valueOf(account_id)};
			}
			String groupby = null;
			String having = null;
			String orderBy = CONFIGURATION_SORTING + " ASC";
			
			Cursor cursor = myDatabase.query(TABLE_CONFIGURATION, project, selection, args, groupby, having, orderBy);
			
			// Column indexes are looked up once, before the loop, and reused for every row.
			int index_account_id       = cursor.getColumnIndex(CONFIGURATION_ACCOUNT_ID);
			int index_atk_static       = cursor.getColumnIndex(CONFIGURATION_ATK_STATIC);
			int index_id               = cursor.getColumnIndex(CONFIGURATION_ID);
			int index_last_modified    = cursor.getColumnIndex(CONFIGURATION_LAST_MODIFIED);
			int index_name             = cursor.getColumnIndex(CONFIGURATION_NAME);
			int index_buildings        = cursor.getColumnIndex(CONFIGURATION_BUILDINGS);
			int index_base_buildings   = cursor.getColumnIndex(CONFIGURATION_BASE_BUILDINGS);
			int index_troops_def       = cursor.getColumnIndex(CONFIGURATION_TROOPS_DEF);
			int index_troops_atk       = cursor.getColumnIndex(CONFIGURATION_TROOPS_ATK);
			int index_spy_def          = cursor.getColumnIndex(CONFIGURATION_SPY_DEF);
			int index_spy_atk          = cursor.getColumnIndex(CONFIGURATION_SPY_ATK);
			int index_def_static       = cursor.getColumnIndex(CONFIGURATION_DEF_STATIC);
			int index_sorting          = cursor.getColumnIndex(CONFIGURATION_SORTING);
			int index_color            = cursor.getColumnIndex(CONFIGURATION_COLOR);
			while(cursor.moveToNext()) 
			{
				Configuration config = new Configuration();
				config.account_id       = cursor.getInt(index_account_id);
				config.atk_static       = cursor.getLong(index_atk_static);
				config.id               = cursor.getInt(index_id);
				config.last_modified    = cursor.getString(index_last_modified);
				config.name             = cursor.getString(index_name);
				config.buildings        = cursor.getString(index_buildings);
				config.base_buildings   = cursor.getString(index_base_buildings);
				config.troops_def       = cursor.getLong(index_troops_def);
				config.troops_atk       = cursor.getLong(index_troops_atk);
				config.spy_def          = cursor.getLong(index_spy_def);
				config.spy_atk          = cursor.getLong(index_spy_atk);
				config.def_static       = cursor.getLong(index_def_static);
				config.sorting          = cursor.getInt(index_sorting);
				config.color            = cursor.getInt(index_color);
				
				// Called only after all fields of the row are filled in, so it sees the loaded
				// values.
				config.setBuildingArrays();
				
				elements.add(config);
			}
			// Closed once the rows are copied out, since the returned objects hold no reference to
			// the cursor.
			cursor.close();
		}
		return elements;
	}
	
	/**
	 * Returns every account ordered by sorting ascending, or an empty list when there are no rows
	 * or no handle.
	 */
	public ArrayList<Account> getAccounts()
	{
		ArrayList<Account> elements = new ArrayList<Account>();
		if(myDatabase == null)
		{
			try
			{
				createDataBase();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			openDataBase();
		}
		if(myDatabase != null)
		{
			String[] project = new String[] 
			{
				ACCOUNT_ID,
				ACCOUNT_LAST_ACCESS,
				ACCOUNT_NAME,
				ACCOUNT_SORTING
			};
			String selection = null;
			String[] args = null;
			String groupby = null;
			String having = null;
			String orderBy = ACCOUNT_SORTING + " ASC";
			
			Cursor cursor = myDatabase.query(TABLE_ACCOUNT, project, selection, args, groupby, having, orderBy);
			
			int index_id               = cursor.getColumnIndex(ACCOUNT_ID);
			int index_last_access      = cursor.getColumnIndex(ACCOUNT_LAST_ACCESS);
			int index_name             = cursor.getColumnIndex(ACCOUNT_NAME);
			int index_sorting          = cursor.getColumnIndex(ACCOUNT_SORTING);
			
			while(cursor.moveToNext()) 
			{
				Account account = new Account();
				account.id           = cursor.getInt(index_id);
				account.last_access  = cursor.getString(index_last_access);
				account.name         = cursor.getString(index_name);
				account.sorting      = cursor.getInt(index_sorting); 
				elements.add(account);
			}
			cursor.close();
		}
		return elements;
	}
	
	/**
	 * Deletes the account's configurations before the account row, so no configuration is left
	 * pointing at a removed account. That call also opens the database if needed, so the block
	 * below usually finds it open. The boolean result reflects only the account row.
	 */
	public boolean deleteAccount(Account element)
	{
		deleteConfigurationsOfAccount(element);
		boolean result = false;
		if(myDatabase == null)
		{
			try
			{
				createDataBase();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			openDataBase();
		}
		if(myDatabase != null && element != null && element.id > 0)
		{
            // True when at least one account row with this id was removed. A null element or an id
            // of 0 or less gives false.
            result = (myDatabase.delete(TABLE_ACCOUNT, ACCOUNT_ID + " = " + element.id, null) > 0);
		}
		return result;
	}
	
	/**
	 * Writes the name, sorting and last_access of the account whose id matches element.id.
	 */
	public boolean updateAccount(Account element)
	{
		boolean result = false;
		if(myDatabase == null)
		{
			try
			{
				createDataBase();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			openDataBase();
		}
		if(myDatabase != null && element != null)
		{
			ContentValues newElement = new ContentValues();
			newElement.put(ACCOUNT_NAME,         element.name);
			newElement.put(ACCOUNT_SORTING,      element.sorting);
			newElement.put(ACCOUNT_LAST_ACCESS,  element.last_access);
			// The id is bound as a parameter, as in updateConfiguration.
			String[] whereArgs = {String.valueOf(element.id)};
			// As with configurations, a missing id reports failure.
			result = (myDatabase.update(TABLE_ACCOUNT, newElement, ACCOUNT_ID + "=?", whereArgs) > 0);
		}
		return result;
	}
	
	/**
	 * Inserts a new account row without an id. On success, the returned row ID is written back
	 * into element.id, narrowed to int.
	 */
	public boolean storeAccount(Account element)
	{
		boolean result = false;
		if(myDatabase == null)
		{
			try
			{
				createDataBase();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			openDataBase();
		}
		if(myDatabase != null && element != null)
		{
			ContentValues newElement = new ContentValues();
			newElement.put(ACCOUNT_NAME,         element.name);
			newElement.put(ACCOUNT_SORTING,      element.sorting);
			newElement.put(ACCOUNT_LAST_ACCESS,  element.last_access);
			long id = myDatabase.insert(TABLE_ACCOUNT, null, newElement);
			// On failure, element.id is left unchanged and the result stays false.
			if(id != INSERT_ERROR)
			{
				result = true;
				element.id = (int)id;
			}
		}
		return result;
	}
	
}
