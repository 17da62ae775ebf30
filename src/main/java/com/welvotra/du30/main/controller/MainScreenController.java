/*
 * Runs MainScreen's bottom navigation: five buttons, each mapped to one BottomNavigation value and
 * one fragment shown in the container. initialize must run before switchNavigation or the
 * full-screen methods, because it looks up the views they use, and it opens the Videos tab.
 * switchNavigation moves the tab indicator and swaps in a new fragment only when the fragment with
 * that tab's tag is missing or hidden. enterFullScreen and exitFullScreen hide or restore the bar
 * and resize the container to match.
 */
package com.welvotra.du30.main.controller;

import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.BaseFragment;
import com.welvotra.du30.R;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.fragment.About;
import com.welvotra.du30.main.fragment.Gallery;
import com.welvotra.du30.main.fragment.MessageBoard;
import com.welvotra.du30.main.fragment.MessageVideoView;
import com.welvotra.du30.main.fragment.MessageView;
import com.welvotra.du30.main.fragment.Polls;
import com.welvotra.du30.main.fragment.Videos;

public class MainScreenController implements View.OnClickListener
{
    private MainScreen mScreen;

    private ImageButton btnAbout;
    private ImageButton btnPolls;
    private ImageButton btnVideos;
    private ImageButton btnMessage;
    private ImageButton btnGallery;
    private FrameLayout mContainer;
    private LinearLayout bottomNavigation;

    public MainScreenController(MainScreen screen)
    {
        mScreen = screen;
    }

    public void initialize()
    {
        btnAbout = mScreen.findViewById(R.id.btn_about);
        btnPolls = mScreen.findViewById(R.id.btn_polls);
        btnVideos = mScreen.findViewById(R.id.btn_videos);
        btnMessage = mScreen.findViewById(R.id.btn_message);
        btnGallery = mScreen.findViewById(R.id.btn_gallery);
        mContainer = mScreen.findViewById(R.id.container);
        bottomNavigation = mScreen.findViewById(R.id.bottom_navigation);

        btnAbout.setOnClickListener(this);
        btnPolls.setOnClickListener(this);
        btnVideos.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        switchNavigation(BottomNavigation.VIDEOS, true);
    }

    @Override
    public void onClick(View v)
    {
        // Each button id maps to its tab. Any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_about:
                switchNavigation(BottomNavigation.ABOUT, true);
                break;
            case R.id.btn_polls:
                switchNavigation(BottomNavigation.POLLS, true);
                break;
            case R.id.btn_videos:
                switchNavigation(BottomNavigation.VIDEOS, true);
                break;
            case R.id.btn_message:
                switchNavigation(BottomNavigation.MESSAGE, true);
                break;
            case R.id.btn_gallery:
                switchNavigation(BottomNavigation.GALLERY, true);
                break;
        }
    }

    /**
     * With performAction false only the indicator moves, and no fragment is changed.
     */
    public void switchNavigation(BottomNavigation nav, boolean performAction)
    {
        TypedValue outValue = new TypedValue();
        // The theme's selectableItemBackground is resolved and applied to every button, which
        // removes the indicator from the tab chosen before. Only then does the chosen button get
        // the indicator.
        mScreen.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        btnAbout.setBackgroundResource(outValue.resourceId);
        btnVideos.setBackgroundResource(outValue.resourceId);
        btnPolls.setBackgroundResource(outValue.resourceId);
        btnMessage.setBackgroundResource(outValue.resourceId);
        btnGallery.setBackgroundResource(outValue.resourceId);

        // A new fragment is built for the chosen tab even when it ends up unused, because whether
        // it is needed is known only after the tag lookup below.
        BaseFragment newInstanceFragment = null;
        String tag = null;

        switch (nav) {
            case ABOUT:
                btnAbout.setBackgroundResource(R.drawable.img_tab_indicator);
                newInstanceFragment = new About();
                tag = AppConstants.FRAG_ABOUT;
                break;
            case POLLS:
                btnPolls.setBackgroundResource(R.drawable.img_tab_indicator);
                newInstanceFragment = new Polls();
                tag = AppConstants.FRAG_POLLS;
                break;
            case VIDEOS:
                btnVideos.setBackgroundResource(R.drawable.img_tab_indicator);
                newInstanceFragment = new Videos();
                tag = AppConstants.FRAG_VIDEOS;
                break;
            case MESSAGE: {
                btnMessage.setBackgroundResource(R.drawable.img_tab_indicator);
                newInstanceFragment = new MessageBoard();
                tag = AppConstants.FRAG_MESSAGE_BOARD;
                // If a message detail fragment is visible, tag becomes null and no fragment is
                // swapped. Tapping the Message tab then scrolls that detail view to the top
                // instead of going back to the board.
                MessageView messageView = (MessageView) mScreen.getSupportFragmentManager().findFragmentByTag(AppConstants.FRAG_MESSAGE_VIEW);
                if (messageView != null && messageView.isVisible()) {
                    tag = null;
                    messageView.scrollToTop();
                }
                MessageVideoView messageVideoView = (MessageVideoView) mScreen.getSupportFragmentManager().findFragmentByTag(AppConstants.FRAG_MESSAGE_VIDEO_VIEW);
                if (messageVideoView != null && messageVideoView.isVisible()) {
                    tag = null;
                    messageVideoView.scrollToTop();
                }
                break;
            }
            case GALLERY:
                btnGallery.setBackgroundResource(R.drawable.img_tab_indicator);
                newInstanceFragment = new Gallery();
                tag = AppConstants.FRAG_GALLERY;
                break;
        }

        // If the fragment with this tag exists and is visible, nothing happens, so tapping the
        // current tab again does not rebuild it. If it is missing or hidden, the new instance is
        // switched in.
        if (tag != null) {
            if (performAction) {
                BaseFragment frag = (BaseFragment) mScreen.getSupportFragmentManager().findFragmentByTag(tag);
                if (frag != null) {
                    if (!frag.isVisible()) {
                        mScreen.switchFragment(newInstanceFragment, R.id.container, tag, false, true);
                    }
                } else {
                    mScreen.switchFragment(newInstanceFragment, R.id.container, tag, false, true);
                }
            }
        }
    }

    /**
     * One value per bottom button. switchNavigation picks the indicator, the fragment and the tag
     * from it.
     */
    public enum BottomNavigation
    {
        ABOUT,
        POLLS,
        VIDEOS,
        MESSAGE,
        GALLERY
    }

    /**
     * The container fills the whole RelativeLayout once the bottom bar is gone.
     */
    public void enterFullScreen(boolean hideActionbar)
    {
        if (hideActionbar) {
            mScreen.getSupportActionBar().hide();
        }
        // GONE takes the bar out of the layout, so the container can take its space.
        bottomNavigation.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(layout);
    }

    /**
     * The ABOVE rule puts the container back above the bottom bar.
     */
    public void exitFullScreen(boolean showActionbar)
    {
        if (showActionbar) {
            mScreen.getSupportActionBar().show();
        }
        bottomNavigation.setVisibility(View.VISIBLE);
        // New params replace the full-screen ones, so no setting from enterFullScreen carries
        // over.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ABOVE, R.id.bottom_navigation);
        mContainer.setLayoutParams(layout);
    }
}
