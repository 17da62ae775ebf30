/*
 * Checks that version 1 and 2 database files upgrade to version 3 with their rows intact and the
 * new columns usable, and how category request counts read back. writeOldDatabase closes the
 * shared helper, deletes the file and rebuilds it at an older version with that version's tables
 * and seed rows. The test then reopens it through DatabaseHelper.createDatabase, which runs the
 * upgrade.
 */
package com.welvotra.du30;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvotra.du30.database.AppDatabase;
import com.welvotra.du30.database.tables.AlbumsTable;
import com.welvotra.du30.database.tables.MessageBoardTable;
import com.welvotra.du30.database.tables.PhotosTable;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.database.tables.VideoCategoriesTable;
import com.welvotra.du30.database.tables.VideoItemTable;
import com.welvotra.du30.handler.MessageBoardHandler;
import com.welvotra.du30.handler.UserHandler;
import com.welvotra.du30.handler.VideoCategoryHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import valritia.framework.database.DatabaseHelper;

/**
 * Opening a version 1 or 2 database upgrades it to 3, and the category count rule.
 */
public class DatabaseTest extends AppTestBase {

    /** Replaces the app database by a file of the given version holding that version's tables and rows. */
    private void writeOldDatabase(final int version) {
        Application app = RuntimeEnvironment.getApplication();
        String name = new AppDatabase().getName();
        // The shared helper must be closed before the file can be deleted and recreated under the
        // same name.
        DatabaseHelper.getInstance().close();
        app.deleteDatabase(name);
        // Version 2 adds profile_picture to the user table, type and video_path to the message
        // board table, and type to the video item table.
        final boolean v2 = version >= 2;
        // A plain SQLiteOpenHelper at the old version number leaves that number in the file, so
        // the app's own helper sees it as old and upgrades it.
        SQLiteOpenHelper old = new SQLiteOpenHelper(app, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The column name lat_name is used exactly as the old schema had it.
                db.execSQL("create table user_table(user_id integer primary key, facebook_id text, email text, "
                        + "first_name text, lat_name text, has_voted integer" + (v2 ? ", profile_picture text" : "") + ")");
                db.execSQL("create table message_board_table(id integer primary key, title text, date_published text, "
                        + "cover_photo_path text" + (v2 ? ", type text, video_path text" : "") + ")");
                db.execSQL("create table video_item_table(id integer, category_id integer, title text, description text, "
                        + "date_published text, thumbnail_path text, video_path text, rating text, has_rated text"
                        + (v2 ? ", type text" : "") + ")");
                // These three tables take their current structure, so the upgrade has nothing to
                // change in them.
                db.execSQL(new VideoCategoriesTable().getTableStructure());
                db.execSQL(new AlbumsTable().getTableStructure());
                db.execSQL(new PhotosTable().getTableStructure());
                db.execSQL("insert into user_table(user_id, facebook_id, email, first_name, lat_name, has_voted) "
                        + "values (4, '10004', 'dino.lim@example.com', 'Dino', 'Lim', 1)");
                if (v2) db.execSQL("update user_table set profile_picture = 'orange.png'");
                // type and video_path are left unset even in version 2, so both versions read a
                // null type afterwards.
                db.execSQL("insert into message_board_table(id, title, date_published, cover_photo_path) "
                        + "values (1, 'Welcome', '2016-04-11', 'green.png'), (2, 'Volunteer meetup', '2016-04-12', 'teal.png')");
                // Values are positional, so version 2 needs the extra type value to match its
                // column count.
                db.execSQL("insert into video_item_table values (1, 1, 'Morning report', 'About it.', '2016-04-01', "
                        + "'red.png', 'clip1.mp4', '4.5', 'true'" + (v2 ? ", 'video'" : "") + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Getting a writable database is what actually creates the file and runs onCreate.
        old.getWritableDatabase();
        old.close();
    }

    @Test
    public void version1And2FilesUpgradeTo3KeepingTheirRows() {
        for (int version = 1; version <= 2; version++) {
            writeOldDatabase(version);

            DatabaseHelper.createDatabase(RuntimeEnvironment.getApplication(), new AppDatabase());

            assertEquals(3, DatabaseHelper.getInstance().getReadableDatabase().getVersion());
            UserHandler user = new UserTable().getUser();
            assertEquals(4, user.getUserID());
            assertEquals("Lim", user.getLastName());
            assertEquals(version == 2 ? "orange.png" : null, user.getProfilePicturePath());
            // Neither old schema has an upload flag, so after the upgrade the user reads as not
            // allowed to upload.
            assertFalse(user.canUpload());
            List<MessageBoardHandler> boards = new MessageBoardTable().getMessages();
            assertEquals(2, boards.size());
            // Row 2 comes first, so messages are read back newest first.
            assertEquals("Volunteer meetup", boards.get(0).getTitle());
            assertNull(boards.get(0).getType());
            // The rating was stored as the text '4.5' and must come back as the float 4.5.
            assertEquals(4.5f, new VideoItemTable().getVideos(1).get(0).getRating(), 0f);
            // Writing a video path and reading it back shows the upgraded message board table has
            // a working video_path column.
            new MessageBoardTable().insertToTable(3, "Live", "2016-04-13", "blue.png", "video", "board3.mp4");
            assertEquals("board3.mp4", new MessageBoardTable().getMessages().get(0).getVideoPath());
        }
    }

    @Test
    public void aFreshCategoryReadsRequestCountOne() {
        VideoCategoriesTable table = new VideoCategoriesTable();
        table.insertToTable(1, "News");
        table.insertToTable(2, "Events");
        // Only category 1 gets a count; category 2 keeps whatever a fresh insert stores.
        table.updateRequestCount(1, 3);

        List<VideoCategoryHandler> categories = table.getCategories();

        assertEquals("Events", categories.get(0).getCategory());
        // The untouched category reads 1, and it sorts before the one whose count was set to 3.
        assertEquals(1, categories.get(0).getRequestCount());
        assertEquals(3, categories.get(1).getRequestCount());
    }
}
