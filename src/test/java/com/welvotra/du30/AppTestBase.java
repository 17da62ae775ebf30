package com.welvotra.du30;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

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
        useServer(AppHostServer.start(0, null));
        DatabaseHelper.createDatabase(RuntimeEnvironment.getApplication(), new AppDatabase());
    }

    /** Points the app's plain and https requests at this replacement (the certificate is trusted through the pom). */
    protected void useServer(AppHostServer replacement) {
        server = replacement;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.getTunnelPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Makes the replacement misbehave: every request gets this status and body.
     */
    protected void answerAllWith(int status, String body) {
        server.handler = ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        };
    }

    /** Holds every request whose path ends with {@code path} until the returned latch opens. */
    protected CountDownLatch hold(String path) {
        CountDownLatch latch = new CountDownLatch(1);
        HttpHandler answer = server.handler;
        server.handler = ex -> {
            if (ex.getRequestURI().getPath().endsWith(path)) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            answer.handle(ex);
        };
        return latch;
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

    /** Grants the location permission and gives the device this last known position. */
    protected static void placeDevice(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected MainScreen startMainScreen() {
        return Robolectric.buildActivity(MainScreen.class).setup().get();
    }

    protected static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Whether a request's progress dialog is showing. */
    protected static boolean loading() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    protected static boolean fragmentShown(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /** Lays a list out at phone size so its rows can be read. */
    protected static void layout(RecyclerView list) {
        layout(list, 1080, 1920);
    }

    protected static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Row {@code position} of a list, scrolled into view and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What {@code read} gives for every row of a list. */
    protected static <T> List<T> rows(RecyclerView list, Function<View, T> read) {
        List<T> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) values.add(read.apply(row(list, i)));
        return values;
    }

    /** The text of view {@code id} in a row, null where the row has none. */
    protected static String text(View row, int id) {
        return row.findViewById(id) == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static List<String> texts(RecyclerView list, int id) {
        return rows(list, row -> text(row, id));
    }

    /** Scrolls a list down to its end, in an area short enough for a page of rows to overflow it. */
    protected static void scrollDown(RecyclerView list) {
        layout(list, 1080, 300);
        list.scrollBy(0, 5000);
    }

    /** Pulls to refresh: calls the listener the app set on the SwipeRefreshLayout (no public trigger). */
    protected static void pullToRefresh(View refresher) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
    }

    /** Pulls a list to refresh (the server set to fail): the rows it shows after the error toast and a scroll. */
    protected static int rowsAfterAFailedRefresh(RecyclerView list) throws Exception {
        layout(list);
        ShadowToast.reset();
        pullToRefresh((View) list.getParent());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        list.scrollBy(0, 10);
        return list.getChildCount();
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
