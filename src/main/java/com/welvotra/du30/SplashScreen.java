/*
 * Launch screen that initializes the Facebook SDK, creates the local database and wipes cached
 * content tables and preferences. After half a second it routes to the main screen if a stored
 * user row exists, otherwise to login. The user table is left out of the wipe, so a signed-in user
 * stays signed in across launches.
 */
package com.welvotra.du30;

import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.welvotra.du30.database.AppDatabase;
import com.welvotra.du30.database.tables.AlbumsTable;
import com.welvotra.du30.database.tables.MessageBoardTable;
import com.welvotra.du30.database.tables.PhotosTable;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.database.tables.VideoCategoriesTable;
import com.welvotra.du30.database.tables.VideoItemTable;
import com.welvotra.du30.main.LoginScreen;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.database.DatabaseHelper;

public class SplashScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // Initialized before anything else here that might use the SDK.
        FacebookSdk.sdkInitialize(this);

        //create the database file
        DatabaseHelper.createDatabase(this, new AppDatabase());

        // Runs after createDatabase so the tables exist before their rows are deleted.
        clearCacheData();

        // Posted to this thread's looper with a 500 ms delay; the true flag finishes the splash,
        // so Back does not return to it.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (new UserTable().getUser() != null)
                            switchScreen(MainScreen.class, true);
                        else
                            switchScreen(LoginScreen.class, true);
                    }
                }, 500);

    }

    private void clearCacheData() {
        //clear existing cache data
        new AlbumsTable().delete();
        new PhotosTable().delete();
        new MessageBoardTable().delete();
        new VideoCategoriesTable().delete();
        new VideoItemTable().delete();

        //clear the preferences
        getSharedPreferences().edit().clear().commit();
    }

}
