/*
 * Checks that StorageInterface and StorageInterfaceBuildings copy their bundled databases, db.db
 * and db_buildings.db, into the app's database path on first use. It also checks that local
 * changes survive reopening, and that the bundled files are copied again once the default
 * preferences are cleared.
 */
package com.zenlalia.kawculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Test;

public class StorageInterfaceTest extends AppTestBase {

    @Test
    public void theFirstUseCopiesTheBundledDatabases() {
        // No database file exists before the first StorageInterface is used; the file appears only
        // after the store has been used.
        assertFalse(context.getDatabasePath("db.db").exists());
        StorageInterface si = new StorageInterface(context);
        assertTrue(si.getAccounts().isEmpty());
        Account account = new Account(0, "Jan 01, 2020", "Main", 0);
        assertTrue(si.storeAccount(account));
        assertTrue(context.getDatabasePath("db.db").exists());

        assertEquals(115, new StorageInterfaceBuildings(context).getBuildings().size());
        assertTrue(context.getDatabasePath("db_buildings.db").exists());
    }

    @Test
    public void storedDataStaysUntilTheVersionChangesThenTheBundledCopiesComeBack() {
        new StorageInterface(context).storeAccount(new Account(0, "Jan 01, 2020", "Kept", 0));
        new StorageInterfaceBuildings(context).getBuildings();
        // Both stores are closed before the raw SQLite edit, so the deletion lands in the file the
        // next instances open; it leaves the 101 rows whose id is at most 100.
        new StorageInterface(context).close();
        new StorageInterfaceBuildings(context).close();
        SQLiteDatabase.openDatabase(context.getDatabasePath("db_buildings.db").getPath(), null, 0)
                .execSQL("DELETE FROM building WHERE id > 100");

        assertEquals("Kept", new StorageInterface(context).getAccounts().get(0).name);
        assertEquals(101, new StorageInterfaceBuildings(context).getBuildings().size());

        new StorageInterface(context).close();
        new StorageInterfaceBuildings(context).close();
        // Clearing the preferences makes the next instances start from the bundled copies again,
        // with no accounts and all 115 buildings; the recopied account store then keeps a new
        // account across reopening.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        assertTrue(new StorageInterface(context).getAccounts().isEmpty());
        assertEquals(115, new StorageInterfaceBuildings(context).getBuildings().size());
        new StorageInterface(context).close();
        new StorageInterface(context).storeAccount(new Account(0, "Jan 01, 2020", "New", 0));
        new StorageInterface(context).close();
        assertEquals(1, new StorageInterface(context).getAccounts().size());
    }
}
