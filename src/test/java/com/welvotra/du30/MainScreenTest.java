/*
 * Covers MainScreen's menu for a user who cannot upload, sending the device location at start, and
 * closing the screen while its background work is still queued. Location is checked through the
 * server's positions table, which starts with one entry. The last test holds AsyncTask work in a
 * paused executor and runs it only after the screen is destroyed.
 */
package com.welvotra.du30;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.main.LoginScreen;
import com.welvotra.du30.main.MainScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Logging out and sending the location on MainScreen, and closing it early.
 */
public class MainScreenTest extends AppTestBase {

    @Test
    public void userWhoCannotUploadLogsOutFromTheMenu() throws Exception {
        storeUser(4, false);
        MainScreen screen = startMainScreen();
        shadowOf(Looper.getMainLooper()).idle();

        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // A user who cannot upload gets no camera item in the toolbar menu.
        assertNull(menu.findItem(R.id.camera));
        assertTrue(menu.performIdentifierAction(R.id.logout, 0));

        // Logging out removes the stored user, starts LoginScreen and closes this screen.
        assertNull(new UserTable().getUser());
        assertEquals(LoginScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startSendsTheDeviceLocationWithTheUserId() throws Exception {
        storeUser(3, true);
        placeDevice(14.5995, 120.9842);

        startMainScreen();
        // The server's positions table starts with one entry, so a second one means the location
        // was sent.
        await(() -> table("positions").length() == 2);

        JSONObject position = table("positions").getJSONObject(1);
        assertEquals(3, position.getInt("user_id"));
        assertEquals(14.5995, position.getDouble("latitude"), 1e-9);
        assertEquals(120.9842, position.getDouble("longitude"), 1e-9);
    }

    @Test
    public void closingTheScreenBeforeItsLocationClientIsBuiltDoesNotCrash() throws Exception {
        storeUser(3, true);
        PausedExecutorService background = new PausedExecutorService();
        // Background AsyncTask work queues here instead of running, so the screen can be closed
        // before it starts.
        ShadowPausedAsyncTask.overrideExecutor(background);

        ActivityController<MainScreen> screen = Robolectric.buildActivity(MainScreen.class).setup();
        screen.pause().stop().destroy();
        // Runs the queued work after destroy; the test passes as long as nothing throws.
        background.runAll();
        background.shutdown();
    }
}
