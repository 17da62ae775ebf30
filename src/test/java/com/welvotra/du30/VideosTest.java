/*
 * Drives the Videos tab, whose list has one row per category, each row holding a sideways list of
 * that category's videos. Categories arrive in pages of five, newest id first, loaded by scrolling
 * down; each row's videos arrive in pages of five, loaded by swiping that row. Tests compare
 * screen rows with the local VideoCategoriesTable and VideoItemTable caches, the saved page count
 * and the server's tables; others play, rate and share a video and check full screen and live
 * stream. Helpers lay lists out at set sizes so view holders exist for the rows they read.
 */
package com.welvotra.du30;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvotra.du30.database.tables.VideoCategoriesTable;
import com.welvotra.du30.database.tables.VideoItemTable;
import com.welvotra.du30.handler.VideoItemHandler;
import com.welvotra.du30.main.MainScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import apphost.AppHostServer;

/**
 * Video categories, play, rate, share, full screen and live stream, and the paging and
 * video rules they rest on.
 */
public class VideosTest extends AppTestBase {

    private MainScreen a;

    /** Adds categories without videos to the server; with ids 3..6 page 1 is Cat6..Cat3 and Events, page 2 News. */
    private void addCategories(int from, int to) throws Exception {
        synchronized (server) {
            // Higher ids sort first, so Cat6 leads and the two seeded categories, Events and News,
            // come after the added ones.
            for (int id = from; id <= to; id++) {
                server.data().getJSONArray("categories").put(new JSONObject().put("category_id", id).put("category_name", "Cat" + id));
            }
        }
    }

    /** Adds seven videos to each of categories {@code from..to}, so every row has a second page. */
    private void addVideos(int from, int to) throws Exception {
        synchronized (server) {
            for (int id = from; id <= to; id++) {
                for (int n = 1; n <= 7; n++) {
                    // Ids are category id times 100 plus n, so each category's seven ids differ
                    // from every other's; the dates 2016-05-01 to 07 order them.
                    server.data().getJSONArray("videos").put(new JSONObject().put("video_id", id * 100 + n).put("category_id", id)
                            .put("video_title", "Clip" + n).put("date_published", "2016-05-0" + n + " 10:00:00")
                            .put("description", "").put("thumbnail_path", "red.png")
                            .put("video_path", "http://app-host.example/videos/clip.mp4").put("type", "video"));
                }
            }
        }
    }

    private RecyclerView start(int rows) throws Exception {
        storeUser(1, true);
        a = startMainScreen();
        RecyclerView rv = a.findViewById(R.id.rv_categories);
        // The first page's row count: two with only the seeded categories, five with four added.
        await(() -> rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    /** Lays the list out tall enough to hold every row, rows {@code width} wide. */
    private static View row(RecyclerView rv, int position, int width) {
        // At 5000 pixels tall every row gets a view holder, so the lookup below finds the rows
        // these tests read.
        layout(rv, width, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView videos(RecyclerView rv, int position) {
        return row(rv, position, 1080).findViewById(R.id.rv_videos);
    }

    private static void tap(RecyclerView rv, int category, int video) throws Exception {
        // Positions count within the row; e.g. row 0, video 2 is video 8 in the seeded data.
        videos(rv, category).findViewHolderForAdapterPosition(video).itemView.findViewById(R.id.img_video_thumbnail).performClick();
        await(() -> true);
    }

    /** Scrolls the list down from its top, at a height that shows about one row. */
    private static void scrollDownFromTop(RecyclerView rv) {
        // The second layout places the top row after scrollToPosition(0); the 10000-pixel scroll
        // then reaches the last row, which asks for the next page.
        layout(rv, 1080, 200);
        rv.scrollToPosition(0);
        layout(rv, 1080, 200);
        rv.scrollBy(0, 10000);
    }

    private static void settle() throws Exception {
        // Waits at least 400 ms of wall-clock time, after steps that must load nothing, so a late
        // load would show in the next assertions.
        long end = System.currentTimeMillis() + 400;
        await(() -> System.currentTimeMillis() > end);
    }

    private int count() {
        // -1 when no page count has been saved.
        return a.getSharedPreferences().getInt(AppConstants.SP_VIDEO_CATEGORIES_COUNT, -1);
    }

    /**
     * Counts the server's view rows for one video.
     */
    private int views(int videoID) throws Exception {
        int n = 0;
        JSONArray views = table("views");
        for (int i = 0; i < views.length(); i++) {
            if (views.getJSONObject(i).getInt("video_id") == videoID) n++;
        }
        return n;
    }

    private String text(int id) {
        // Reads the field inside child_container, the details panel that full screen hides.
        return ((TextView) a.findViewById(R.id.child_container).findViewById(id)).getText().toString();
    }

    /**
     * The cached entry, or null if the category's cache lacks it.
     */
    private static VideoItemHandler cached(int categoryID, int videoID) {
        for (VideoItemHandler video : new VideoItemTable().getVideos(categoryID)) {
            if (video.getId() == videoID) return video;
        }
        return null;
    }

    @Test
    public void videosTabListsCategoriesAndPagesThemDownSidewaysAndOnRefresh() throws Exception {
        addCategories(3, 6);
        RecyclerView rv = start(5);

        // Page one: the four added categories by descending id, then Events.
        assertEquals(Arrays.asList("Cat6", "Cat5", "Cat4", "Cat3", "Events"), texts(rv, R.id.tv_category));
        RecyclerView events = videos(rv, 4);
        // Events has three videos, the first titled Thanksgiving night; Cat6 has none, so its row
        // shows the no-videos label.
        assertEquals(3, events.getAdapter().getItemCount());
        assertEquals("Thanksgiving night", ((TextView) events.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, row(rv, 0, 1080).findViewById(R.id.tv_no_videos).getVisibility());
        // Page one is cached: five categories, Events' three videos and a page count of 1.
        assertEquals(5, new VideoCategoriesTable().getCategories().size());
        assertEquals(3, new VideoItemTable().getVideos(2).size());
        assertEquals(1, count());

        scrollDownFromTop(rv);
        // Scrolling to the bottom loads page two, only News, and caches its first five videos; the
        // count becomes 2.
        await(() -> rv.getAdapter().getItemCount() == 6);
        assertEquals("News", texts(rv, R.id.tv_category).get(5));
        assertEquals(6, new VideoCategoriesTable().getCategories().size());
        assertEquals(5, new VideoItemTable().getVideos(1).size());
        assertEquals(2, count());

        // At 320 wide a 10000-pixel swipe reaches the News row's end and loads its second page,
        // seven videos in all.
        RecyclerView news = row(rv, 5, 320).findViewById(R.id.rv_videos);
        news.scrollBy(10000, 0);
        await(() -> news.getAdapter().getItemCount() == 7);
        assertEquals(7, new VideoItemTable().getVideos(1).size());

        synchronized (server) {
            // Entry 2 is Cat3 because the two seeded categories come first in the array.
            server.data().getJSONArray("categories").remove(2); // Cat3
        }
        pullToRefresh(a.findViewById(R.id.srl_refresher));
        // The refresh reloads page one alone; with Cat3 gone, News moves onto page one.
        await(() -> texts(rv, R.id.tv_category).equals(Arrays.asList("Cat6", "Cat5", "Cat4", "Events", "News")));
        // The caches are rebuilt from page one: five categories, News back to five videos, count
        // 1.
        assertEquals(5, new VideoCategoriesTable().getCategories().size());
        assertEquals(5, new VideoItemTable().getVideos(1).size());
        assertEquals(1, count());
    }

    @Test
    public void swipingOneRowSidewaysPagesOnlyItsOwnCategory() throws Exception {
        addCategories(3, 6);
        // Seven videos each for Events and Cat3 to Cat6 give every row a second page.
        addVideos(2, 6);
        RecyclerView rv = start(5);
        // Stepping from row 4 back to row 0 in a 200-pixel window binds rows in turn, so row 0's
        // holder has shown other categories first.
        for (int position = 4; position >= 0; position--) { // one row at a time, so rows are recycled
            layout(rv, 320, 200);
            rv.scrollToPosition(position);
            layout(rv, 320, 200);
        }

        RecyclerView first = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_videos);
        first.scrollBy(10000, 0);
        // Swiping Cat6's row loads its second page: 5 plus 2 is 7 cached.
        await(() -> new VideoItemTable().getVideos(6).size() == 7);
        // Leaves time for any stray page request from recycled rows to land.
        settle();
        for (int category = 2; category <= 5; category++) {
            assertEquals(5, new VideoItemTable().getVideos(category).size());
        }
        // Only row 0 grew to seven; Cat5 to Events hold five each, in cache and on screen.
        assertEquals(Arrays.asList(7, 5, 5, 5, 5), rows(rv, row -> ((RecyclerView) row.findViewById(R.id.rv_videos)).getAdapter().getItemCount()));
    }

    @Test
    public void aCategoryOnALaterPageIsCachedOnceAfterARefresh() throws Exception {
        addCategories(3, 6);
        RecyclerView rv = start(5);
        scrollDownFromTop(rv);
        await(() -> rv.getAdapter().getItemCount() == 6);

        // After page two loaded, the refresh drops to page one and the next scroll loads page two
        // again.
        pullToRefresh(a.findViewById(R.id.srl_refresher));
        await(() -> rv.getAdapter().getItemCount() == 5);
        scrollDownFromTop(rv);
        await(() -> rv.getAdapter().getItemCount() == 6);
        // News is cached once: five videos, not ten.
        assertEquals(5, new VideoItemTable().getVideos(1).size());

        // After leaving and reopening the tab, News' row shows five titles with no repeats.
        a.findViewById(R.id.btn_polls).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_videos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView back = a.findViewById(R.id.rv_categories);
        List<String> titles = texts(videos(back, 5), R.id.tv_title);
        assertEquals(5, titles.size());
        assertEquals(5, new HashSet<>(titles).size());
    }

    @Test
    public void aRowsPageThatArrivesAfterARefreshGoesToItsOwnCategory() throws Exception {
        addCategories(3, 6);
        RecyclerView rv = start(5);
        scrollDownFromTop(rv);
        await(() -> rv.getAdapter().getItemCount() == 6);
        // Counted down only after the refresh has finished, so News' page two arrives late.
        CountDownLatch page = hold("/view_more_videos_new.php");
        ((RecyclerView) row(rv, 5, 320).findViewById(R.id.rv_videos)).scrollBy(10000, 0); // News, page 2

        pullToRefresh(a.findViewById(R.id.srl_refresher));
        // The refresh leaves page one only, so News has no row on screen.
        await(() -> rv.getAdapter().getItemCount() == 5);
        page.countDown();
        // The late page still lands in News' cache: five plus two makes seven.
        await(() -> new VideoItemTable().getVideos(1).size() == 7);

        // No row on screen took the late page: Cat6 to Cat3 have no videos and Events keeps its
        // three.
        assertEquals(Arrays.asList(0, 0, 0, 0, 3), rows(rv, row -> ((RecyclerView) row.findViewById(R.id.rv_videos)).getAdapter().getItemCount()));
    }

    @Test
    public void tappingAVideoPlaysItCountsAViewAndShowsItsDetailsAndAYoutubeOneOpensItsLink() throws Exception {
        // Only the seeded Events and News exist, so two rows.
        RecyclerView rv = start(2);

        // Events' third video is video 8.
        tap(rv, 0, 2);

        assertEquals("http://app-host.example/videos/clip8.mp4", shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoURIString());
        // The tap records a view for video 8; the server then holds two for it.
        await(() -> views(8) == 2);
        assertEquals("Rally in the park", text(R.id.tv_title));
        assertEquals("Date Published: Apr 08, 2016", text(R.id.tv_date_published));
        assertEquals("About rally in the park.", text(R.id.tv_description));
        assertEquals("Rating: 3.0", text(R.id.tv_rating));
        // The comments web page loads with the video and user ids.
        assertEquals("https://app-host.example/comment/video_comment.php?video_id=8&user_id=1",
                shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());

        a.onBackPressed();
        // Events' second video opens its link with an ACTION_VIEW intent instead of the player.
        tap(rv, 0, 1);
        Intent youtube = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("http://video.example/watch?v=clip9", youtube.getDataString());
    }

    @Test
    public void choosingTheVideoAlreadyPlayingAgainCountsNoSecondView() throws Exception {
        RecyclerView rv = start(2);

        tap(rv, 0, 0);
        a.onBackPressed();
        // Choosing video 10 again while it plays shows it once more without a second view.
        tap(rv, 0, 0);
        assertEquals("Thanksgiving night", text(R.id.tv_title));
        a.onBackPressed();
        tap(rv, 0, 2);

        await(() -> views(8) == 2);
        // Video 10 has one view though chosen twice, while video 8, chosen once afterwards, still
        // gets its view.
        assertEquals(1, views(10));
    }

    /** Touches the rating bar as a user does, at the given share of its width. */
    private RatingBar touchStars(float share) throws Exception {
        RatingBar bar = a.findViewById(R.id.child_container).findViewById(R.id.rating_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // x is the given share of the bar's width, y its middle; e.g. 0.95 gives a rating of 5.0
        // and 0.7 gives 4.0.
        float x = bar.getWidth() * share, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at one point make a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        await(() -> true);
        return bar;
    }

    @Test
    public void ratingAVideoConfirmsSendsItAndShowsTheServerAverage() throws Exception {
        RecyclerView rv = start(2);
        tap(rv, 0, 2);

        RatingBar bar = touchStars(0.95f);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt repeats the touched rating.
        assertEquals("Rate this video with 5.0?", latestAlertMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The text shows the server's average after the vote, 4.0, not the 5 just given.
        await(() -> "Rating: 4.0".equals(text(R.id.tv_rating)));
        // Three ratings existed, so index 3 is the new one.
        JSONObject sent = table("ratings").getJSONObject(3);
        assertEquals(1, sent.getInt("user_id"));
        assertEquals(8, sent.getInt("video_id"));
        assertEquals(5.0, sent.getDouble("rating"), 0);
        // Once rated, the bar hides and the cached video keeps the user's 5.0 and a rated flag.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(5.0f, cached(2, 8).getRating(), 0);
        assertTrue(cached(2, 8).isHasRated());

        a.onBackPressed();
        tap(rv, 0, 2);
        // Reopening the video uses that kept state: average 4.0 and no bar.
        assertEquals("Rating: 4.0", text(R.id.tv_rating));
        assertEquals(View.GONE, a.findViewById(R.id.child_container).findViewById(R.id.rating_bar).getVisibility());
    }

    @Test
    public void cancellingARatingClearsTheStarsAndSendsNothing() throws Exception {
        RecyclerView rv = start(2);
        tap(rv, 0, 2);

        RatingBar bar = touchStars(0.7f);
        // 0.7 of the width sets four stars before the dialog.
        assertEquals(4.0f, bar.getRating(), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        // Cancelling clears the stars, keeps the bar and adds no server row.
        assertEquals(0f, bar.getRating(), 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(3, table("ratings").length());
    }

    @Test
    public void shareFullScreenAndLiveStreamButtons() throws Exception {
        RecyclerView rv = start(2);
        View share = a.findViewById(R.id.btn_share);
        // Share stays invisible until a video is prepared.
        assertEquals(View.INVISIBLE, share.getVisibility());
        tap(rv, 0, 0);
        VideoView player = a.findViewById(R.id.video_view);
        // A device's VideoView hands itself to its media controller when the stream opens; the
        // shadow opens none, so that platform step is done here before the stream reports prepared.
        Field controller = VideoView.class.getDeclaredField("mMediaController");
        controller.setAccessible(true);
        ((MediaController) controller.get(player)).setMediaPlayer(player);
        shadowOf(player).getOnPreparedListener().onPrepared(null);

        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Thanksgiving night", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text links to the web player with the video's id, 10.
        assertEquals("http://www.app-host.example/player/video.php?video=10", send.getStringExtra(Intent.EXTRA_TEXT));

        // Full screen hides the bottom navigation and details; back then leaves full screen rather
        // than finishing the activity.
        a.findViewById(R.id.btn_full_screen).performClick();
        await(() -> true);
        assertEquals(View.GONE, a.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.child_container).getVisibility());
        a.onBackPressed();
        await(() -> true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.child_container).getVisibility());
        assertFalse(a.isFinishing());

        // Live stream opens an address with ACTION_VIEW.
        a.findViewById(R.id.btn_live_stream).performClick();
        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, live.getAction());
        assertEquals("http://www.app.example/services/redirect.php", live.getDataString());
    }

    @Test
    public void aFailedPageIsRetriedAndAnEmptyPageStopsPaging() throws Exception {
        addCategories(3, 6);
        RecyclerView rv = start(5);
        SwipeRefreshLayout refresher = a.findViewById(R.id.srl_refresher);

        // With the server stopped, the page-two request fails: a toast shows, the spinner stops
        // and the list stays at five.
        server.stop();
        scrollDownFromTop(rv);
        await(() -> ShadowToast.getTextOfLatestToast() != null && !refresher.isRefreshing());
        assertEquals(5, rv.getAdapter().getItemCount());

        // A new server starts; the four categories are added to it again before retrying.
        useServer(AppHostServer.start(0, null));
        addCategories(3, 6);
        scrollDownFromTop(rv);
        // The failed page is asked for again and loads News; the count is now 2.
        await(() -> rv.getAdapter().getItemCount() == 6);
        assertEquals(2, count());

        scrollDownFromTop(rv); // page 3 is empty
        settle();
        addCategories(7, 11); // page 3 would now hold News again
        scrollDownFromTop(rv);
        settle();
        // After an empty page paging stops: the next scroll loads nothing, so six rows and a count
        // of 2 remain.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals(2, count());
    }

    @Test
    public void theSavedPageCountResumesPagingAfterARestart() throws Exception {
        addCategories(3, 6);
        start(5);

        // A second main screen over the same stored data, as after a restart.
        a = startMainScreen();
        RecyclerView rv = a.findViewById(R.id.rv_categories);
        // Page one shows at once from the cache, with no wait.
        assertEquals(Arrays.asList("Cat6", "Cat5", "Cat4", "Cat3", "Events"), texts(rv, R.id.tv_category));
        scrollDownFromTop(rv);
        // Scrolling asks for page two, since the saved count is 1, and News arrives as the sixth
        // row.
        await(() -> rv.getAdapter().getItemCount() == 6);
        assertEquals("News", texts(rv, R.id.tv_category).get(5));
    }
}
