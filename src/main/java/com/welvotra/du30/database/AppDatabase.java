/*
 * Defines the app's SQLite database, "du30.sql" at version 3, by registering six table definitions
 * with the EngineDatabase base. Older files are migrated one version step at a time in onUpgrade.
 */
package com.welvotra.du30.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvotra.du30.database.tables.AlbumsTable;
import com.welvotra.du30.database.tables.MessageBoardTable;
import com.welvotra.du30.database.tables.PhotosTable;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.database.tables.VideoCategoriesTable;
import com.welvotra.du30.database.tables.VideoItemTable;

import valritia.framework.database.EngineDatabase;

public class AppDatabase extends EngineDatabase {

    private static final String TAG = AppDatabase.class.getSimpleName();
    private static final String DB_NAME = "du30.sql";
    /**
     * Raising this triggers onUpgrade on existing installs, and each new version needs a matching
     * case below.
     */
    private static final int DB_VERSION = 3;

    public AppDatabase() {
        super(DB_NAME, DB_VERSION);

        //add all table references
        addTable(new UserTable());
        addTable(new VideoCategoriesTable());
        addTable(new VideoItemTable());
        addTable(new MessageBoardTable());
        addTable(new AlbumsTable());
        addTable(new PhotosTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade called! oldVersion: " + oldVersion + " newVersion: " + newVersion);

        // Runs once for each version after oldVersion up to and including newVersion. For example,
        // old 1 and new 3 runs case 2 then case 3, while old 2 and new 3 runs only case 3.
        // Versions with no case are passed over without any statement.
        for(int i=oldVersion + 1; i<newVersion + 1; i++) {
            switch (i) {
                case 2:
                    Log.i(TAG, "executing version 2 updates");

                    // The statements themselves are defined as constants on each table class.
                    db.execSQL(UserTable.V2_PROFILE_PICTURE);
                    db.execSQL(MessageBoardTable.V2_TYPE);
                    db.execSQL(MessageBoardTable.V2_VIDEO_PATH);

                    db.execSQL(VideoItemTable.V2_TYPE);

                    break;

                case 3:
                    Log.i(TAG, "executing version 3 updates");

                    db.execSQL(UserTable.V3_CAN_UPLOAD);

                    break;
            }
        }
    }
}
