/*
 * Supplies the app's building table from a prebuilt SQLite file shipped in the assets. The
 * constructor deletes the on-device copy once per DB_VERSION. createDataBase copies the asset into
 * place when no readable database exists, and openDataBase opens it into the static handle shared
 * by all instances. getBuildings runs that sequence on demand, then reads every row into Building
 * objects. The helper's create and upgrade hooks stay empty because the schema and data come whole
 * from the asset, and close releases the shared handle so the next getBuildings reopens it.
 */
package com.zenlalia.kawculator;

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

public class StorageInterfaceBuildings extends SQLiteOpenHelper {

    public static final int INSERT_ERROR		= -1;

    /**
     * Table read by getBuildings; it must already exist in the asset database, since nothing here
     * creates it.
     */
    public static final String TABLE_BUILDING	= "building";

    /**
     * Column names of the building table; each is both requested in the query projection and
     * looked up by name in getBuildings, so all must match the asset's schema exactly.
     */
    private static final String BUILDING_ID				= "id";
    private static final String BUILDING_SYMBOL			= "symbol";
    private static final String BUILDING_BUILDING_FAMILY= "building_family";
    private static final String BUILDING_NAME			= "name";
    private static final String BUILDING_NAME_SPECIAL	= "name_special";
    private static final String BUILDING_TRAINS			= "trains";
    private static final String BUILDING_LEVEL			= "level";
    private static final String BUILDING_TIER			= "tier";
    private static final String BUILDING_LANDS_UNLOCK	= "lands_unlock";
    private static final String BUILDING_BUILDING_TYPE	= "building_type";
    private static final String BUILDING_TYPE			= "type";
    private static final String BUILDING_SUBTYPE		= "subtype";
    private static final String BUILDING_COST_UPGRADE	= "cost_upgrade";
    private static final String BUILDING_RETURN_SELL	= "return_sell";
    private static final String BUILDING_BUILD_LAND		= "build_land";
    private static final String BUILDING_CAPACITY		= "capacity";
    private static final String BUILDING_UNIT_TROOP_ATK	= "unit_troop_atk";
    private static final String BUILDING_UNIT_TROOP_DEF	= "unit_troop_def";
    private static final String BUILDING_UNIT_SPY_ATK	= "unit_spy_atk";
    private static final String BUILDING_UNIT_SPY_DEF	= "unit_spy_def";
    private static final String BUILDING_DYN_TROOPS_ATK	= "dyn_troops_atk";
    private static final String BUILDING_DYN_TROOPS_DEF	= "dyn_troops_def";
    private static final String BUILDING_DYN_SPY_ATK	= "dyn_spy_atk";
    private static final String BUILDING_DYN_SPY_DEF	= "dyn_spy_def";
    private static final String BUILDING_STA_TROOPS_ATK	= "sta_troops_atk";
    private static final String BUILDING_STA_TROOPS_DEF	= "sta_troops_def";
    private static final String BUILDING_STA_SPY_ATK	= "sta_spy_atk";
    private static final String BUILDING_STA_SPY_DEF	= "sta_spy_def";
    private static final String BUILDING_TROOPS_ATK		= "troops_atk";
    private static final String BUILDING_TROOPS_DEF		= "troops_def";
    private static final String BUILDING_SPY_ATK		= "spy_atk";
    private static final String BUILDING_SPY_DEF		= "spy_def";


    private static final String DB_NAME = "db_buildings.db";
    /**
     * Absolute on-device path of the database file, set by each constructor call from the
     * context's database folder and used by every delete, copy, backup and open here.
     */
    public static String myPath;

    private static final int DB_VERSION = 2; // manually increase this when you have an update to the DB
    /**
     * Static, so one open handle is shared by all instances; null means not yet opened or already
     * closed, which getBuildings treats as the signal to copy and open.
     */
    private static SQLiteDatabase myDatabase = null;
    private final Context myContext;

    public StorageInterfaceBuildings(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;

        myPath = myContext.getDatabasePath(DB_NAME).getPath();

        // Since we always update the DB on a version update, we just delete the older DB on version Update
        String DbKey = DB_NAME + "_" + DB_VERSION;

        SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(myContext);
        boolean hasBeenUpdated = prefs.getBoolean(DbKey, false);

        if(!hasBeenUpdated) {
            // Delete the existing database
            File db_file = new File(myPath);
            // A missing file does no harm here: delete just returns false, and checkDataBase later
            // reports that no database exists.
            db_file.delete();
        }

        // The flag is written on every construction, not only after a delete; commit writes
        // synchronously, so it is stored before the constructor returns.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(DbKey, true);
        edit.commit();

    }


    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * @throws IOException
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Opening through the helper first makes the framework create the database folder and
            // an empty file, so the FileOutputStream in copyDataBase has a folder to write into.
            // The handle is closed before the copy overwrites the file.
            this.getReadableDatabase().close();
            try {
                this.copyDataBase();
            } catch (IOException e) {
                // A copy failure reaches callers as an Error, not as the declared IOException, so
                // a catch for IOException will not see it.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        SQLiteDatabase  checkDB = null;
        try {
            // Opening read-only makes a missing or unreadable file raise SQLiteException instead
            // of creating an empty database, which is what lets this tell a present file from an
            // absent one.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database does't exist yet.
        }
        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }
    public void backupDataBase() throws IOException {

        // Copies the live database file byte for byte to a fixed external path; IOException comes
        // from either stream, and both streams are closed when one is thrown.
        String outFileName = "/mnt/extSdCard/backupKAW.db";
        try (InputStream myInput = new FileInputStream(myPath);
                OutputStream myOutput = new FileOutputStream(outFileName)) {

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is written with its actual length, so a short final chunk is copied exactly.
            while ((length = myInput.read(buffer))>0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDataBase() throws IOException {
        // The asset must carry the same name as DB_NAME; the streams are closed even when the
        // copy fails.
        try (InputStream myInput = myContext.getAssets().open(DB_NAME);
                OutputStream myOutput = new FileOutputStream(myPath)) {

            // Same chunked copy as in backupDataBase, here from the bundled asset onto myPath,
            // replacing the file the helper just created.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }
    }

    /**
     * Opens myPath read-write into the shared static handle; a missing or corrupt file throws
     * SQLException to the caller, so the file must be put in place by createDataBase first, as
     * getBuildings does.
     */
    public void openDataBase() throws SQLException {
        //Open the database
        myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public synchronized void close() {
        // super.close() also releases the helper's own handle, if it still holds one.
        if (myDatabase != null)
            myDatabase.close();
        // Reset so that getBuildings sees the handle as closed and goes through create and open
        // again on its next call.
        myDatabase = null;
        super.close();
    }

    /**
     * Left empty because the helper only opens the database so the framework prepares the file;
     * the copied asset supplies the tables and rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Left empty because version changes are handled by deleting the file in the constructor and
     * recopying the asset, not by migrating in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Returns every row of the building table as Building objects in the order set below, and an
     * empty table gives an empty list. If the shared handle is null it first makes sure the file
     * exists and opens it; an IOException there is only printed, and openDataBase then throws if
     * the file still cannot be opened.
     */
    public ArrayList<Building> getBuildings() {
        ArrayList<Building> elements = new ArrayList<Building>();

        if(myDatabase == null) {
            try {
                this.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            openDataBase();
        }

        if (myDatabase != null) {

            String[] projection = {
                    BUILDING_ID,
                    BUILDING_SYMBOL,
                    BUILDING_BUILDING_FAMILY,
                    BUILDING_NAME,
                    BUILDING_NAME_SPECIAL,
                    BUILDING_TRAINS,
                    BUILDING_LEVEL,
                    BUILDING_TIER,
                    BUILDING_LANDS_UNLOCK,
                    BUILDING_BUILDING_TYPE,
                    BUILDING_TYPE,
                    BUILDING_SUBTYPE,
                    BUILDING_COST_UPGRADE,
                    BUILDING_RETURN_SELL,
                    BUILDING_BUILD_LAND,
                    BUILDING_CAPACITY,
                    BUILDING_UNIT_TROOP_ATK,
                    BUILDING_UNIT_TROOP_DEF,
                    BUILDING_UNIT_SPY_ATK,
                    BUILDING_UNIT_SPY_DEF,
                    BUILDING_DYN_TROOPS_ATK,
                    BUILDING_DYN_TROOPS_DEF,
                    BUILDING_DYN_SPY_ATK,
                    BUILDING_DYN_SPY_DEF,
                    BUILDING_STA_TROOPS_ATK,
                    BUILDING_STA_TROOPS_DEF,
                    BUILDING_STA_SPY_ATK,
                    BUILDING_STA_SPY_DEF,
                    BUILDING_TROOPS_ATK,
                    BUILDING_TROOPS_DEF,
                    BUILDING_SPY_ATK,
                    BUILDING_SPY_DEF,
            };

            // No filter, grouping or having clause, so the whole table is read.
            String selection = null;

            String[] selectionArgs = null;

            String groupBy = null;
            String having = null;

            // Sorting order is by family, tier, level and id
            String sortOrder = BUILDING_BUILDING_FAMILY + " ASC, " + BUILDING_TIER + " ASC, " + BUILDING_LEVEL + " ASC, " + BUILDING_ID + " ASC";

            // Example of the ordering: a row with family 1, tier 2, level 3 comes after one with
            // family 1, tier 2, level 1 and before any family 2 row; id breaks ties, so the order
            // is fixed.
            Cursor cursor = myDatabase.query(TABLE_BUILDING, projection, selection, selectionArgs, groupBy, having, sortOrder);

            // Column positions are resolved once before the loop rather than per row, and every
            // name here is also in the projection.
            int index_id 				= cursor.getColumnIndex(BUILDING_ID);
            int index_symbol			= cursor.getColumnIndex(BUILDING_SYMBOL);
            int index_building_family	= cursor.getColumnIndex(BUILDING_BUILDING_FAMILY);
            int index_name				= cursor.getColumnIndex(BUILDING_NAME);
            int index_name_special		= cursor.getColumnIndex(BUILDING_NAME_SPECIAL);
            int index_trains			= cursor.getColumnIndex(BUILDING_TRAINS);
            int index_level				= cursor.getColumnIndex(BUILDING_LEVEL);
            int index_tier				= cursor.getColumnIndex(BUILDING_TIER);
            int index_lands_unlock		= cursor.getColumnIndex(BUILDING_LANDS_UNLOCK);
            int index_building_type		= cursor.getColumnIndex(BUILDING_BUILDING_TYPE);
            int index_type				= cursor.getColumnIndex(BUILDING_TYPE);
            int index_subtype			= cursor.getColumnIndex(BUILDING_SUBTYPE);
            int index_cost_upgrade		= cursor.getColumnIndex(BUILDING_COST_UPGRADE);
            int index_return_sell		= cursor.getColumnIndex(BUILDING_RETURN_SELL);
            int index_build_land		= cursor.getColumnIndex(BUILDING_BUILD_LAND);
            int index_capacity			= cursor.getColumnIndex(BUILDING_CAPACITY);
            int index_unit_troop_atk	= cursor.getColumnIndex(BUILDING_UNIT_TROOP_ATK);
            int index_unit_troop_def	= cursor.getColumnIndex(BUILDING_UNIT_TROOP_DEF);
            int index_unit_spy_atk		= cursor.getColumnIndex(BUILDING_UNIT_SPY_ATK);
            int index_unit_spy_def		= cursor.getColumnIndex(BUILDING_UNIT_SPY_DEF);
            int index_dyn_troops_atk	= cursor.getColumnIndex(BUILDING_DYN_TROOPS_ATK);
            int index_dyn_troops_def	= cursor.getColumnIndex(BUILDING_DYN_TROOPS_DEF);
            int index_dyn_spy_atk		= cursor.getColumnIndex(BUILDING_DYN_SPY_ATK);
            int index_dyn_spy_def		= cursor.getColumnIndex(BUILDING_DYN_SPY_DEF);
            int index_sta_troops_atk	= cursor.getColumnIndex(BUILDING_STA_TROOPS_ATK);
            int index_sta_troops_def	= cursor.getColumnIndex(BUILDING_STA_TROOPS_DEF);
            int index_sta_spy_atk		= cursor.getColumnIndex(BUILDING_STA_SPY_ATK);
            int index_sta_spy_def		= cursor.getColumnIndex(BUILDING_STA_SPY_DEF);
            int index_troops_atk		= cursor.getColumnIndex(BUILDING_TROOPS_ATK);
            int index_troops_def		= cursor.getColumnIndex(BUILDING_TROOPS_DEF);
            int index_spy_atk			= cursor.getColumnIndex(BUILDING_SPY_ATK);
            int index_spy_def			= cursor.getColumnIndex(BUILDING_SPY_DEF);


            // The cursor starts before the first row, so this loop visits each row once and does
            // nothing on an empty result.
            while (cursor.moveToNext()) {

                Building b = new Building();
                b.id 					= cursor.getInt(index_id);
                b.symbol				= cursor.getString(index_symbol);
                b.building_family		= cursor.getInt(index_building_family);
                b.name					= cursor.getString(index_name);
                b.name_special			= cursor.getString(index_name_special);
                b.trains				= cursor.getString(index_trains);
                b.level					= cursor.getInt(index_level);
                b.tier					= cursor.getInt(index_tier);
                b.lands_unlock			= cursor.getInt(index_lands_unlock);
                b.building_type			= cursor.getInt(index_building_type);
                b.type					= cursor.getString(index_type);
                b.subtype				= cursor.getString(index_subtype);
                // Cost, return and all troop and spy totals are read with getLong, so values
                // beyond the int range keep their full size.
                b.cost_upgrade			= cursor.getLong(index_cost_upgrade);
                b.return_sell			= cursor.getLong(index_return_sell);
                b.build_land			= cursor.getInt(index_build_land);
                b.capacity				= cursor.getInt(index_capacity);
                b.unit_troop_atk		= cursor.getInt(index_unit_troop_atk);
                b.unit_troop_def		= cursor.getInt(index_unit_troop_def);
                b.unit_spy_atk			= cursor.getInt(index_unit_spy_atk);
                b.unit_spy_def			= cursor.getInt(index_unit_spy_def);
                b.dyn_troops_atk		= cursor.getLong(index_dyn_troops_atk);
                b.dyn_troops_def		= cursor.getLong(index_dyn_troops_def);
                b.dyn_spy_atk			= cursor.getLong(index_dyn_spy_atk);
                b.dyn_spy_def			= cursor.getLong(index_dyn_spy_def);
                b.sta_troops_atk		= cursor.getLong(index_sta_troops_atk);
                b.sta_troops_def		= cursor.getLong(index_sta_troops_def);
                b.sta_spy_atk			= cursor.getLong(index_sta_spy_atk);
                b.sta_spy_def			= cursor.getLong(index_sta_spy_def);
                b.troops_atk			= cursor.getLong(index_troops_atk);
                b.troops_def			= cursor.getLong(index_troops_def);
                b.spy_atk				= cursor.getLong(index_spy_atk);
                b.spy_def				= cursor.getLong(index_spy_def);

                elements.add(b);
            }
            // Releases the cursor only; the shared database handle stays open for later calls.
            cursor.close();
        }
        return elements;
    }
}
