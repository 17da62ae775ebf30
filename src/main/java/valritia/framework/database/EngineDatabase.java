package valritia.framework.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Describes a database: its file name, its version and its tables. Subclasses add their tables
 * in the constructor and override onUpgrade for changes between versions.
 */
public class EngineDatabase {

    private final String mName;
    private final int mVersion;
    private final ArrayList<Table> mTables = new ArrayList<>();

    /**
     * @param name    The database file name
     * @param version The current version of the database
     */
    public EngineDatabase(String name, int version) {
        mName = name;
        mVersion = version;
    }

    /**
     * Adds a table whose structure is created with a new database.
     */
    public void addTable(Table table) {
        mTables.add(table);
    }

    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }

    public ArrayList<Table> getTables() {
        return mTables;
    }

    /**
     * Called when an existing database has an older version than this one.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
