package valritia.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the application's database and keeps it for the tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static DatabaseHelper instance;

    private final EngineDatabase mDatabase;

    private DatabaseHelper(Context context, EngineDatabase database) {
        super(context, database.getName(), null, database.getVersion());
        mDatabase = database;
    }

    /**
     * Opens the database, creating it or upgrading it to the version of the given EngineDatabase.
     */
    public static void createDatabase(Context context, EngineDatabase database) {
        if (instance != null) {
            instance.close();
        }
        instance = new DatabaseHelper(context.getApplicationContext(), database);
        instance.getWritableDatabase();
    }

    /**
     * Returns the open helper, or null before createDatabase is called.
     */
    public static DatabaseHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Table table : mDatabase.getTables()) {
            Log.i(TAG, "creating " + table.getName());
            db.execSQL(table.getTableStructure());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mDatabase.onUpgrade(db, oldVersion, newVersion);
    }
}
