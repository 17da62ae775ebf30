/*
 * Starts the app as a launcher does and checks where the splash screen sends the user. launch
 * finds the launcher activity through the package manager, sets it up, advances the main looper
 * 500 ms and returns the next activity it started; each test prepares stored state before calling
 * it.
 */
package com.welvotra.du30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welvotra.du30.database.tables.AlbumsTable;
import com.welvotra.du30.main.LoginScreen;
import com.welvotra.du30.main.MainScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the host resolves the manifest's launcher intent and
 * starts that activity, as Android does.
 */
public class StartTest extends AppTestBase {

    /**
     * The cast of the Class.forName result is unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private Intent launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welvotra.du30");
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, intent).setup().get();
        // The splash forwards after looper time passes; 500 ms is enough for these tests.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startReachesLoginScreenWithNoStoredUserAndClearsTheCache() throws Exception {
        // A cached album row and an album count preference, both of which must be gone after a
        // start with no stored user.
        new AlbumsTable().insertToTable(1, "Rally", "2016-04-01", "red.png");
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(AppConstants.SP_ALBUMS_COUNT, 3).commit();

        Intent next = launch();

        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(new AlbumsTable().getAlbums().isEmpty());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SP_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        // Setting up the login screen with the forwarded intent must not throw.
        Robolectric.buildActivity(LoginScreen.class, next).setup();
    }

    @Test
    public void startReachesMainScreenForAStoredUser() throws Exception {
        // A stored user 1 sends start to the main screen.
        storeUser(1, true);

        Intent next = launch();

        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
    }
}
