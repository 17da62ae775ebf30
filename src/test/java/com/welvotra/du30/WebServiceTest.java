/*
 * Checks the app's models against the web service. A failed categories fetch must show a toast,
 * report failure and store no categories, while posted text and uploaded photos must reach the
 * service's tables unchanged. Each test first stores user 1 and opens the main screen. Callback
 * results are collected in lists and awaited before asserting.
 */
package com.welvotra.du30;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.welvotra.du30.database.tables.VideoCategoriesTable;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.model.MessageViewModel;
import com.welvotra.du30.main.model.UploadPhotoModel;
import com.welvotra.du30.main.model.VideoCategoriesModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The web service rules the jobs rest on, through the app's models.
 */
public class WebServiceTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Outcomes of getCategories callbacks, cleared before each fetch so that index 0 is always the
     * current call's result.
     */
    private final List<Boolean> results = new ArrayList<>();

    private MainScreen start() {
        storeUser(1, true);
        return startMainScreen();
    }

    /**
     * Shared failure check: the given toast appears, the callback reports false and the categories
     * table stays empty.
     */
    private void getCategories(MainScreen screen, String toast) throws Exception {
        results.clear();
        new VideoCategoriesModel(screen).getCategories(1, (success, categories) -> results.add(success));
        // The callback can arrive later, so this polls until the first result is recorded.
        await(() -> !results.isEmpty());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(results.get(0));
        assertTrue(new VideoCategoriesTable().getCategories().isEmpty());
    }

    @Test
    public void noNetworkGivesTheNoInternetToastAndStoresNothing() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the model treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        getCategories(start(), "no internet connection");
    }

    @Test
    public void errorStatusAndNonJsonReplyGiveTheExceptionAndServerErrorPaths() throws Exception {
        MainScreen screen = start();
        // Opening the screen fills the categories on its own, so this waits for that and then
        // clears the table, leaving the later emptiness checks to measure only the failing
        // fetches.
        await(() -> !new VideoCategoriesTable().getCategories().isEmpty());
        new VideoCategoriesTable().delete();

        answerAllWith(500, "database down");
        getCategories(screen, "WebServiceRequest: server returned status 500");
        // Status 200 with an HTML body fails JSON parsing and takes the "Server Error" path
        // instead of the status message.
        answerAllWith(200, "<html><body>Service Unavailable</body></html>");
        getCategories(screen, "Server Error");
    }

    @Test
    public void postParamsArriveIntact() throws Exception {
        // Holds &, =, %, +, /, ? and non-ASCII characters, all of which must survive form
        // encoding.
        String text = "Salamat & mabuhay = 100% + ñ/✓?";
        List<Integer> ids = new ArrayList<>();

        // A failure is recorded as -1 so that the id comparison fails.
        new MessageViewModel(start()).addComment(7, text, (success, commentID) -> ids.add(success ? commentID : -1));
        await(() -> !ids.isEmpty());

        JSONArray comments = table("comments");
        JSONObject comment = comments.getJSONObject(comments.length() - 1);
        assertEquals(comment.getInt("comment_id"), (int) ids.get(0));
        assertEquals(text, comment.getString("comment"));
        assertEquals(7, comment.getInt("board_id"));
        assertEquals(1, comment.getInt("user_id"));
    }

    @Test
    public void uploadPartsArriveIntactAndMakeTheNewAlbum() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // Draws a diagonal in which x % 30 keeps y within 0..29, so x = 35 lands at y = 5.
        for (int x = 0; x < 40; x++) image.setRGB(x, x % 30, 0xff8800);
        File file = folder.newFile("reduced.jpg");
        ImageIO.write(image, "jpg", file);
        // Reads back the written JPEG so the later comparison is against the exact uploaded bytes.
        byte[] bytes = Files.readAllBytes(file.toPath());

        new UploadPhotoModel(start()).uploadPhoto(0, file.getPath(), "Rally & Co");
        await(() -> "Upload Successful!".equals(latestAlertMessage()));

        JSONArray albums = table("albums");
        JSONObject album = albums.getJSONObject(albums.length() - 1);
        assertEquals("Rally & Co", album.getString("album_name"));
        JSONArray photos = table("photos");
        JSONObject photo = photos.getJSONObject(photos.length() - 1);
        assertEquals(album.getInt("album_id"), photo.getInt("album_id"));
        // The stored photo and the album cover must both serve the uploaded bytes.
        for (String name : new String[] {photo.getString("path"), album.getString("cover_photo")}) {
            try (InputStream in = new URL("http://app-host.example/images/" + name).openStream()) {
                assertArrayEquals(bytes, in.readAllBytes());
            }
        }
    }
}
