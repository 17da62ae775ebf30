/*
 * Drives the main screen's bottom navigation. tap clicks a tab, runs the main looper and returns
 * the fragment in the container; assertSelected checks that fragment's class and tag and that only
 * the chosen tab carries the indicator background. Tests cover each tab with back, a second
 * Message tap while a message is open, and the About page layout.
 */
package com.welvotra.du30;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.fragment.About;
import com.welvotra.du30.main.fragment.Gallery;
import com.welvotra.du30.main.fragment.MessageBoard;
import com.welvotra.du30.main.fragment.MessageView;
import com.welvotra.du30.main.fragment.Polls;
import com.welvotra.du30.main.fragment.Videos;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

/**
 * The bottom navigation and the About tab.
 */
public class NavigationTest extends AppTestBase {

    /**
     * All five tab ids; assertSelected checks each one, so a tab left out here goes unchecked.
     */
    private static final int[] TABS = {R.id.btn_about, R.id.btn_polls, R.id.btn_videos, R.id.btn_message, R.id.btn_gallery};

    private MainScreen screen;

    /**
     * Idling runs the work the click queued, so shown() sees the new fragment.
     */
    private Fragment tap(int tab) {
        screen.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    private Fragment shown() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Per tab, having the indicator must be true for the given tab and false for the other four.
     */
    private void assertSelected(int tab, Class<?> fragment) {
        assertEquals(fragment, shown().getClass());
        assertEquals(AppConstants.FRAG_CURRENT, shown().getTag());
        for (int id : TABS) {
            int background = shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
            assertEquals(id == tab, background == R.drawable.img_tab_indicator);
        }
    }

    @Test
    public void eachTabIsHighlightedAndShowsItsFragmentAndBackReturnsToVideos() throws Exception {
        storeUser(1, true);
        screen = startMainScreen();
        // Videos is the start tab.
        assertSelected(R.id.btn_videos, Videos.class);

        int[] tabs = {R.id.btn_about, R.id.btn_polls, R.id.btn_message, R.id.btn_gallery};
        Class<?>[] fragments = {About.class, Polls.class, MessageBoard.class, Gallery.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(tabs[i]);
            assertSelected(tabs[i], fragments[i]);
            // Back from any other tab returns to Videos rather than leaving.
            screen.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertSelected(R.id.btn_videos, Videos.class);
        }
        // Going from Gallery straight to Videos also selects Videos.
        tap(R.id.btn_gallery);
        tap(R.id.btn_videos);
        assertSelected(R.id.btn_videos, Videos.class);
    }

    @Test
    public void messageTabWhileAMessageIsOpenScrollsItToTheTop() throws Exception {
        storeUser(1, true);
        screen = startMainScreen();
        RecyclerView boards = tap(R.id.btn_message).getView().findViewById(R.id.rv_messages);
        await(() -> boards.getChildCount() > 1);
        boards.getChildAt(0).findViewById(R.id.listener).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView comments = shown().getView().findViewById(R.id.rv_comments);
        // More than five rows means header plus a full first page, enough to scroll.
        await(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() > 5);
        comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayoutManager layout = (LinearLayoutManager) comments.getLayoutManager();
        // Proves the list left the top before the second tap.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);

        tap(R.id.btn_message);
        // Five seconds of looper time let the scroll back to the top end before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);

        // The second tap keeps the open message rather than returning to the boards list, and
        // brings its first row into view.
        assertSelected(R.id.btn_message, MessageView.class);
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void aboutTabShowsTheAboutTextUnderItsToolbar() throws Exception {
        storeUser(1, true);
        screen = startMainScreen();

        View about = tap(R.id.btn_about).getView();

        TextView text = about.findViewById(R.id.tv_about);
        assertEquals(screen.getString(R.string.about_text), text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        View toolbar = about.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown() && toolbar.getHeight() > 0);
        // The toolbar ends at or above the text's container, so it does not cover the text.
        assertTrue(toolbar.getBottom() <= ((View) text.getParent()).getTop());
    }
}
