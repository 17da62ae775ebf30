package com.welvotra.du30;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.welvotra.du30.database.AppDatabase;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.main.MainScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import apphost.AppHostServer;
import valritia.framework.database.DatabaseHelper;

/**
 * Runs each test against a fresh web service replacement from stubs/, reached through the proxy
 * setting that points the app host at this machine, and an empty app database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppHostServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHostServer.start(0, null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        DatabaseHelper.createDatabase(RuntimeEnvironment.getApplication(), new AppDatabase());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper until the condition holds, letting requests on other threads finish.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /**
     * Stores a seed user as the signed-in user, as LoginModel does after fb.php.
     */
    protected void storeUser(int userID, boolean canUpload) {
        new UserTable().insertToTable(userID, "fb" + userID, "user" + userID + "@mail.example", "First" + userID, "Last" + userID, 0,
                "http://app-host.example/images/profile.png", canUpload);
    }

    protected MainScreen startMainScreen() {
        return Robolectric.buildActivity(MainScreen.class).setup().get();
    }

    protected static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected JSONArray table(String name) throws Exception {
        synchronized (server) {
            return new JSONArray(server.data().getJSONArray(name).toString());
        }
    }

    protected JSONObject data() throws Exception {
        synchronized (server) {
            return new JSONObject(server.data().toString());
        }
    }
}
