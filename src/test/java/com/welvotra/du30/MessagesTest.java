/*
 * Drives the main screen's Message tab through Robolectric against the test server, checking the
 * boards list, a board's header and comments, posting, refreshing and error dialogs. Every test
 * calls openMessages, some after first seeding comments, which leaves the boards list on its first
 * page of five. openBoard then taps a board row and returns the comments list, whose row 0 is the
 * board header and whose later rows are comments, newest first. The helpers all read views through
 * the screen field, so openMessages must run before them. Server data is edited only inside
 * synchronized (server) blocks, and effects are read back from list adapters or server tables.
 */
package com.welvotra.du30;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvotra.du30.main.MainScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The message rules: the Message tab's boards, a board's header and comments. */
public class MessagesTest extends AppTestBase {

    /**
     * Set by openMessages; every other helper reads views through it, so it is null until that
     * call.
     */
    private MainScreen screen;

    /**
     * Stores user 1, starts the main screen and taps the Message tab; the wait needs exactly five
     * boards, the first page, so tests begin with page one only (seven boards exist, the last two
     * come by scrolling).
     */
    private void openMessages() throws Exception {
        storeUser(1, true);
        screen = startMainScreen();
        screen.findViewById(R.id.btn_message).performClick();
        await(() -> list(R.id.rv_messages) != null && list(R.id.rv_messages).getAdapter().getItemCount() == 5);
    }

    /** Taps board row {@code position}; waits for its header and comments, or a dialog. */
    private RecyclerView openBoard(int position) throws Exception {
        row(list(R.id.rv_messages), position).findViewById(R.id.listener).performClick();
        // The dialog branch lets the wait end when a board fails to load: the comments list then
        // stays empty while an alert shows, as in the last test.
        await(() -> list(R.id.rv_comments) != null && !loading()
                && (list(R.id.rv_comments).getAdapter().getItemCount() > 0 || latest() != null && latest().isShowing()));
        return list(R.id.rv_comments);
    }

    /**
     * Robolectric's most recently created alert dialog; it can still be an older one if no new
     * dialog was made.
     */
    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private RecyclerView list(int id) {
        return (RecyclerView) screen.findViewById(id);
    }

    /**
     * Waits for any change in row count, so it serves boards (5 to 7) and comments (6 to 8) alike;
     * it relies on the scroll actually loading more rows.
     */
    private void scrollToMore(RecyclerView list) throws Exception {
        int before = list.getAdapter().getItemCount();
        scrollDown(list);
        await(() -> list.getAdapter().getItemCount() != before);
    }

    /**
     * Appends a comment by user 2 whose time is ago milliseconds before now, to the second; e.g.
     * ago 190000 gives a time 3 minutes 10 seconds back.
     */
    private void addComment(int id, int board, String text, long ago) throws Exception {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ago));
        // The lock is the server object, which every edit of its data in these tests also takes.
        synchronized (server) {
            server.data().getJSONArray("comments").put(new JSONObject().put("comment_id", id).put("board_id", board)
                    .put("user_id", 2).put("comment", text).put("time", time));
        }
    }

    @Test
    public void messageTabListsPagedBoardsWithPlayMarksAndOpensPhotoAndVideoBoards() throws Exception {
        openMessages();
        RecyclerView boards = list(R.id.rv_messages);
        // Boards come newest first, five on page one.
        assertEquals(asList("Thank you, everyone", "Live from the plaza", "Message to supporters", "Schedule for the week",
                "Campaign video"), texts(boards, R.id.tv_album_title));
        assertEquals("PUBLISHED ON Apr 17, 2016", texts(boards, R.id.tv_date_published).get(0));
        // Only rows 1 and 4 show the play mark; row 1 is later confirmed to open as a video board
        // once the refresh moves it to row 2.
        assertEquals(asList(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE),
                rows(boards, row -> row.findViewById(R.id.img_play).getVisibility()));
        scrollToMore(boards);
        // Page two adds the last two boards at positions 5 and 6.
        assertEquals(asList("Volunteer meetup", "Welcome"), texts(boards, R.id.tv_album_title).subList(5, 7));

        synchronized (server) {
            // Board 8 is newer than the seven seeded boards, so after the refresh it heads the
            // list.
            server.data().getJSONArray("boards").put(new JSONObject().put("board_id", 8).put("board_name", "Rally tonight")
                    .put("date_published", "2016-05-01 08:00:00").put("content", "Come.").put("cover_photo", "red.png").put("type", "photo"));
        }
        pullToRefresh(screen.findViewById(R.id.srl_refresher));
        // The refresh reloads page one only: the count falls from seven back to five with the new
        // board first.
        await(() -> boards.getAdapter().getItemCount() == 5 && texts(boards, R.id.tv_album_title).get(0).equals("Rally tonight"));

        // After the refresh the old row 0, a photo board, sits at row 1 and opens the photo view;
        // the old row 1 sits at row 2 and opens the video view.
        openBoard(1);
        assertTrue(fragmentShown(screen, "frag_message_view"));
        screen.onBackPressed();
        await(() -> fragmentShown(screen, "frag_message_board"));
        openBoard(2);
        assertTrue(fragmentShown(screen, "frag_message_video_view"));
    }

    @Test
    public void aBoardShowsItsHeaderAndPagedCommentsTakesACommentAndPlaysItsVideo() throws Exception {
        openMessages();
        RecyclerView comments = openBoard(0);
        // Row 0 is the header: title, short date and content joined with bars.
        assertEquals("Thank you, everyone|Apr 17, 2016|Thank you, everyone: details for supporters.", rows(comments, row ->
                text(row, R.id.tv_title) + "|" + text(row, R.id.tv_date_published) + "|" + text(row, R.id.tv_description)).get(0));
        // The header row has no comment text, hence the leading null; five comments follow, newest
        // first.
        assertEquals(asList(null, "When is the next one?", "Sharing with my family.", "Thank you for this.", "Count me in.",
                "Great news."), texts(comments, R.id.tv_comment));
        assertEquals("Dino Lim", texts(comments, R.id.tv_user).get(1));
        scrollToMore(comments);
        // Page two brings the last two comments, making eight rows.
        assertEquals(asList("See you there.", "First!"), texts(comments, R.id.tv_comment).subList(6, 8));

        View post = screen.findViewById(R.id.btn_post);
        // A tap with an empty input leaves the button enabled; the counts below (nine rows, eleven
        // server comments) show it posted nothing.
        post.performClick();
        assertTrue(post.isEnabled());
        // Lets queued main-thread work finish before the text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        TextView input = (TextView) screen.findViewById(R.id.et_comment);
        input.setText("Great rally!");
        post.performClick();
        // Header plus seven comments plus the new one is nine rows; the new comment takes row 1,
        // above the older ones.
        await(() -> comments.getAdapter().getItemCount() == 9);
        // The comment is stamped in whole seconds, so a post late in a second reads "1 sec ago".
        assertTrue(rows(comments, row -> text(row, R.id.tv_user) + "|" + text(row, R.id.tv_comment) + "|"
                + text(row, R.id.tv_comment_time)).get(1).matches("First1 Last1\\|Great rally!\\|(just now|1 sec ago)"));
        // A successful post clears the input.
        assertEquals("", input.getText().toString());
        // Ten earlier comments plus this one; it is stored for board 7, the top board's id, with
        // user 1's id.
        assertEquals(11, table("comments").length());
        JSONObject comment = table("comments").getJSONObject(10);
        assertEquals(asList("Great rally!", 7, 1), asList(comment.get("comment"), comment.get("board_id"), comment.get("user_id")));

        screen.onBackPressed();
        await(() -> fragmentShown(screen, "frag_message_board"));
        // Row 1 of the boards list is the video board; the header title confirms which board
        // opened.
        assertEquals("Live from the plaza", texts(openBoard(1), R.id.tv_title).get(0));
        VideoView video = (VideoView) screen.findViewById(R.id.video_view);
        assertEquals("http://app-host.example/videos/board6.mp4", shadowOf(video).getVideoURIString());
        // The loading bar stays visible while the video is not yet prepared.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pb_loading).getVisibility());
        screen.findViewById(R.id.btn_full_screen).performClick();
        // The first full-screen tap hides the bottom navigation, comment box and toolbar; the
        // second shows all three again.
        assertEquals(asList(View.GONE, View.GONE, View.GONE), visibility(R.id.bottom_navigation, R.id.ll_comment_container, R.id.toolbar));
        screen.findViewById(R.id.btn_full_screen).performClick();
        assertEquals(asList(View.VISIBLE, View.VISIBLE, View.VISIBLE),
                visibility(R.id.bottom_navigation, R.id.ll_comment_container, R.id.toolbar));
    }

    /**
     * Visibility codes of the given views, in argument order.
     */
    private List<Integer> visibility(int... ids) {
        List<Integer> list = new ArrayList<>();
        for (int id : ids) list.add(screen.findViewById(id).getVisibility());
        return list;
    }

    @Test
    public void aRefreshKeepsTheHeaderAndDropsOldComments() throws Exception {
        openMessages();
        RecyclerView comments = openBoard(0);
        // Loads page two so there are older comments for the refresh to drop.
        scrollToMore(comments);
        synchronized (server) {
            // Removing entry 6 and adding a new board-7 comment changes page one, so the assertion
            // can tell a reload from the old list.
            server.data().getJSONArray("comments").remove(6);
        }
        addComment(11, 7, "Fresh news.", 0);

        SwipeRefreshLayout refresher = (SwipeRefreshLayout) screen.findViewById(R.id.srl_refresher);
        pullToRefresh(refresher);
        // The spinner stopping marks the end of the reload.
        await(() -> !refresher.isRefreshing());

        assertEquals("Thank you, everyone", texts(comments, R.id.tv_title).get(0));
        // Only the refreshed page one remains: page-two comments and the removed one are gone, and
        // the new one is newest.
        assertEquals(asList(null, "Fresh news.", "Sharing with my family.", "Thank you for this.", "Count me in.", "Great news."),
                texts(comments, R.id.tv_comment));
    }

    @Test
    public void aRefreshBeforeTheHeaderHasArrivedLeavesTheFirstCommentsToTheHeadersReply() throws Exception {
        openMessages();
        // The same check runs on two boards: board 0 has five comments on page one, board 1 only
        // two.
        for (int board : new int[] {0, 1}) {
            // Counted down only after the refresh has ended, so the comment refresh finishes
            // before the header reply.
            CountDownLatch header = hold("/message_board_info.php");
            row(list(R.id.rv_messages), board).findViewById(R.id.listener).performClick();
            // Runs the work the click queued so the board's comments list exists before its parent
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            SwipeRefreshLayout refresher = (SwipeRefreshLayout) list(R.id.rv_comments).getParent();
            pullToRefresh(refresher);
            await(() -> !refresher.isRefreshing());
            header.countDown();
            await(() -> list(R.id.rv_comments).getAdapter().getItemCount() > 0);

            List<String> titles = texts(list(R.id.rv_comments), R.id.tv_title);
            assertEquals(board == 0 ? "Thank you, everyone" : "Live from the plaza", titles.get(0));
            // Header plus page one only: 1 + 5 = 6 rows for board 0 and 1 + 2 = 3 for board 1, so
            // the refresh's comments and those loaded with the header reply were not both kept.
            assertEquals(board == 0 ? 6 : 3, titles.size());
            screen.onBackPressed();
            await(() -> fragmentShown(screen, "frag_message_board"));
        }
    }

    @Test
    public void aRowKeepsItsNewCommentsPictureWhenTheOldCommentsPictureArrives() throws Exception {
        addComment(11, 7, "Fresh news.", 0);
        openMessages();
        // A 2x2 bitmap cached under the profile picture address lets the posted comment's row show
        // it at once.
        Bitmap own = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        screen.addBitmapToMemoryCache("http://app-host.example/images/profile.png", own);
        // Each board's newest comment has a picture that no screen has loaded yet: purple, then teal.
        for (int board : new int[] {1, 0}) {
            // Counted down only after the post, so the older comment's picture cannot arrive
            // before the new comment has taken row 1.
            CountDownLatch pictures = hold(".png");
            RecyclerView comments = openBoard(board);
            // Lays out the rows so row 1 is bound and its picture is asked for before the post.
            layout(comments);
            int shown = comments.getAdapter().getItemCount();
            ((TextView) screen.findViewById(R.id.et_comment)).setText("Hello");
            screen.findViewById(R.id.btn_post).performClick();
            await(() -> comments.getAdapter().getItemCount() == shown + 1);
            // Row 1 now holds the new comment; this image view was bound to the older comment just
            // before.
            ImageView picture = row(comments, 1).findViewById(R.id.img_profile_pic);
            pictures.countDown();
            // The wait ends once the older comment's picture is in the memory cache, so its
            // delivery has happened.
            String old = "http://app-host.example/images/" + (board == 1 ? "purple.png" : "teal.png");
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso delivers in timed batches
                return screen.getBitmapFromMemCache(old) != null;
            });

            // The late picture did not replace the new comment's own bitmap.
            assertSame(own, ((BitmapDrawable) picture.getDrawable()).getBitmap());
            screen.onBackPressed();
            await(() -> fragmentShown(screen, "frag_message_board"));
        }
    }

    @Test
    public void aFailedRefreshEmptiesTheBoardsOnScreen() throws Exception {
        openMessages();
        // With every request answered 500, the refreshed boards list holds no rows.
        answerAllWith(500, "database down");
        assertEquals(0, rowsAfterAFailedRefresh(list(R.id.rv_messages)));
    }

    @Test
    public void aCommentAlreadyInTheListIsNotAddedTwice() throws Exception {
        openMessages();
        RecyclerView comments = openBoard(0);
        // Added after page one loaded, so the server's page two starts one comment earlier and
        // repeats "Great news.", page one's last row.
        addComment(11, 7, "Fresh news.", 0);

        scrollToMore(comments);

        List<String> texts = texts(comments, R.id.tv_comment);
        // The repeat shows once: rows 5 to 7 are the old last comment and the two real page-two
        // comments, eight rows in all.
        assertEquals(asList("Great news.", "See you there.", "First!"), texts.subList(5, texts.size()));
        assertEquals(1, Collections.frequency(texts, "Great news."));
    }

    @Test
    public void commentTimesShowTheLargestUnitInSingularOrPlural() throws Exception {
        long minute = 60_000, hour = 60 * minute, day = 24 * hour;
        // Board 5's only comments; each label uses its largest whole unit: 3 min 10 s gives "3
        // mins", 1 h 5 min "1 hour", 25 h "1 day", 49 h "2 days", 15 days "2 wks".
        addComment(11, 5, "a", 3 * minute + 10_000);
        addComment(12, 5, "b", hour + 5 * minute);
        addComment(13, 5, "c", day + hour);
        addComment(14, 5, "d", 2 * day + hour);
        addComment(15, 5, "e", 15 * day);
        openMessages();

        // Row 2 is board 5, since boards run 7 downward.
        RecyclerView comments = openBoard(2);

        // The header row has no time, hence the leading null.
        assertEquals(asList(null, "3 mins ago", "1 hour ago", "1 day ago", "2 days ago", "2 wks ago"),
                texts(comments, R.id.tv_comment_time));
    }

    @Test
    public void aBoardThatCannotBeLoadedShowsADialogThatLeadsBack() throws Exception {
        openMessages();
        // Entry 6 is board 7, shown in row 0, so opening that row fails with "Message not found".
        synchronized (server) {
            server.data().getJSONArray("boards").remove(6);
        }
        openBoard(0);
        assertEquals("Message not found", latestAlertMessage());
        // Dismissing returns to the boards list and leaves no photo-view fragment behind.
        latest().dismiss();
        await(() -> fragmentShown(screen, "frag_message_board"));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("frag_message_view"));

        // With the server stopped, opening the video board in row 1 fails with the connection
        // message, and its fragment is removed too.
        server.stop();
        openBoard(1);
        assertEquals("Internet connection is required for this process.", latestAlertMessage());
        latest().dismiss();
        await(() -> fragmentShown(screen, "frag_message_board"));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("frag_message_video_view"));
    }
}
