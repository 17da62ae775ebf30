/*
 * Tests signing in through the device account read from system properties, and the sign-in error
 * paths. setAccount fills the properties in FIELDS order and clearAccount removes them after each
 * test, so no account carries over. On success the app sends one request over https, the server
 * adds a user to its four-row users table, and the app stores it locally and opens MainScreen;
 * each failure path must leave all of this unchanged.
 */
package com.welvotra.du30;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.handler.UserHandler;
import com.welvotra.du30.main.LoginScreen;
import com.welvotra.du30.main.MainScreen;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Signing in with the Facebook stand-in, and the sign-in error paths.
 */
public class LoginTest extends AppTestBase {

    /**
     * Order matters: setAccount maps its values to these fields by position, so a shorter argument
     * list sets only the leading ones.
     */
    private static final String[] FIELDS = {"id", "email", "first_name", "last_name"};

    @After
    public void clearAccount() {
        for (String field : FIELDS) System.clearProperty("facebook." + field);
    }

    private static void setAccount(String... values) {
        for (int i = 0; i < values.length; i++) System.setProperty("facebook." + FIELDS[i], values[i]);
    }

    private LoginScreen clickLogin() {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        screen.findViewById(R.id.btn_login).performClick();
        return screen;
    }

    /**
     * Done means the request's progress dialog has been shown and then dismissed.
     */
    private static void awaitRequestDone() throws Exception {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof ProgressDialog && !dialog.isShowing();
        });
    }

    private void assertNotSignedIn(LoginScreen screen) throws Exception {
        assertNull(new UserTable().getUser());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        // The server's users table still holds only its four seeded rows.
        assertEquals(4, table("users").length());
    }

    @Test
    public void signInSendsTheProfileStoresTheReturnedUserAndOpensMainScreen() throws Exception {
        setAccount("10002", "ben.new@mail.example", "Benny", "Cruz-Reyes");
        List<String> sent = new ArrayList<>();
        HttpHandler answer = server.handler;
        // Wraps the server's handler to record whether each request came over the TLS tunnel
        // before answering it as usual.
        server.handler = ex -> {
            sent.add((ex instanceof HttpsExchange ? "encrypted " : "plain ") + ex.getRequestURI().getPath());
            answer.handle(ex);
        };

        LoginScreen screen = clickLogin();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Exactly one request is sent, and it goes over https.
        assertEquals(Arrays.asList("encrypted /services/fb.php"), sent);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The user added by the server sits at index 1 of its users table.
        JSONObject row = table("users").getJSONObject(1);
        assertEquals("ben.new@mail.example", row.getString("email"));
        assertEquals("Benny", row.getString("first_name"));
        assertEquals("Cruz-Reyes", row.getString("last_name"));
        // The profile image path is built from the account id.
        assertEquals("https://graph.facebook.com/10002/picture?type=large", row.getString("imagePath"));
        UserHandler user = new UserTable().getUser();
        // The local user takes the id the server returned, not the account id.
        assertEquals(2, user.getUserID());
        assertEquals("Benny", user.getFirstName());
        assertEquals("Cruz-Reyes", user.getLastName());
        assertTrue(user.canUpload());
    }

    @Test
    public void noAccountOnTheDeviceShowsTheErrorAndStoresNoUser() throws Exception {
        LoginScreen screen = clickLogin();
        // No request is made, so one idle of the main looper is enough to show the alert.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("No Facebook account is set on this device", latestAlertMessage());
        assertNotSignedIn(screen);
    }

    @Test
    public void falseStatusFromTheServerStoresNothingAndStays() throws Exception {
        setAccount("10002");
        // Every request gets a successful HTTP status but a false status in the body.
        answerAllWith(200, "{\"status\":false}");

        LoginScreen screen = clickLogin();
        awaitRequestDone();

        assertNotSignedIn(screen);
    }

    @Test
    public void serverDownShowsTheInternetConnectionDialog() throws Exception {
        setAccount("10002");
        // With the server stopped the proxy refuses connections, which the app reports as a
        // missing internet connection.
        server.stop();

        LoginScreen screen = clickLogin();
        await(() -> "Internet connection is required for this process.".equals(latestAlertMessage()));

        assertNull(new UserTable().getUser());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
