/*
 * Drives the Gallery tab through the server's data: paged album loading, refreshing, an album's
 * photo grid, the photo pager and the comments dialog, plus the empty state after a failed
 * refresh. The server starts with two albums; addAlbum appends more under the server lock so the
 * server never reads a half-changed table. Lists are looked up by view id each time, since
 * fragments replace each other as the test navigates.
 */
package com.welvotra.du30;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.welvotra.du30.main.MainScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Gallery tab's albums, an album's photo grid, a photo's pager and its comments dialog. */
public class GalleryTest extends AppTestBase {

    private MainScreen screen;

    private RecyclerView list(int id) {
        return (RecyclerView) screen.findViewById(id);
    }

    /** Rows in list {@code id}, -1 while it is not on screen. */
    private int count(int id) {
        // Returning -1 while the list is absent lets await keep polling during fragment changes
        // instead of failing on null.
        return list(id) == null ? -1 : list(id).getAdapter().getItemCount();
    }

    private void addAlbum(int id, String name, String date) throws Exception {
        synchronized (server) {
            server.data().getJSONArray("albums").put(new JSONObject().put("album_id", id).put("album_name", name)
                    .put("cover_photo", "gray.png").put("date_published", date));
        }
    }


    @Test
    public void galleryListsPagedAlbumsOpensAnAlbumsPhotoGridAPhotoAndItsComments() throws Exception {
        // Five extra albums with dates older than the two seeded ones, so they follow them in the
        // list.
        for (int id = 3; id <= 7; id++) addAlbum(id, "Album " + id, "2016-03-0" + (id - 2));
        storeUser(1, true);
        screen = startMainScreen();
        screen.findViewById(R.id.btn_gallery).performClick();
        // Five of the seven albums load at first, so one page holds five rows.
        await(() -> count(R.id.rv_albums) == 5);
        RecyclerView albums = list(R.id.rv_albums);
        assertEquals(asList("Town Hall", "Rally", "Album 7", "Album 6", "Album 5"), texts(albums, R.id.tv_album_title));
        assertEquals("PUBLISHED ON Apr 22, 2016", texts(albums, R.id.tv_date_published).get(0));
        scrollDown(albums);
        // Scrolling to the end loads the next page, which holds the remaining two.
        await(() -> count(R.id.rv_albums) == 7);
        assertEquals(asList("Album 4", "Album 3"), texts(albums, R.id.tv_album_title).subList(5, 7));

        addAlbum(8, "Victory party", "2016-05-09");
        pullToRefresh(screen.findViewById(R.id.srl_refresher));
        // A refresh starts again from the first page, so the count drops back to five and the new,
        // most recent album leads.
        await(() -> count(R.id.rv_albums) == 5 && texts(albums, R.id.tv_album_title).get(0).equals("Victory party"));

        row(albums, 2).findViewById(R.id.listener).performClick();
        await(() -> count(R.id.rv_photo_grid) == 5);
        RecyclerView photos = list(R.id.rv_photo_grid);
        // The photo grid shows two photos per row.
        assertEquals(2, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        scrollDown(photos);
        // Photos page the same way as albums: five, then two more after scrolling.
        await(() -> count(R.id.rv_photo_grid) == 7);

        row(photos, 2).findViewById(R.id.img_thumbnail).performClick();
        await(() -> fragmentShown(screen, "frag_photo_view"));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        assertEquals(7, pager.getAdapter().getCount());
        // The pager holds every loaded photo and opens on the one that was tapped.
        assertEquals(2, pager.getCurrentItem());

        screen.findViewById(R.id.btn_view_comments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        // The comments page is loaded with the photo's id and the signed-in user's id, 1 from
        // storeUser.
        assertEquals("https://app-host.example/comment/photo_comment.php?photo_id=5&user_id=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aFailedRefreshEmptiesThePhotoGridAndTheAlbumsOnScreen() throws Exception {
        storeUser(1, true);
        screen = startMainScreen();
        screen.findViewById(R.id.btn_gallery).performClick();
        // With no extra albums, only the two seeded ones load.
        await(() -> count(R.id.rv_albums) == 2);
        row(list(R.id.rv_albums), 0).findViewById(R.id.listener).performClick();
        await(() -> count(R.id.rv_photo_grid) > 0);
        answerAllWith(500, "database down");

        // After a failed refresh the grid shows no rows rather than its old photos.
        assertEquals(0, rowsAfterAFailedRefresh(list(R.id.rv_photo_grid)));
        screen.onBackPressed();
        // Going back reloads the albums before the server fails for them too.
        await(() -> count(R.id.rv_albums) == 2);
        assertEquals(0, rowsAfterAFailedRefresh(list(R.id.rv_albums)));
    }
}
