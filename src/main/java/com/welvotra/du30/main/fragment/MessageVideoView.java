/*
 * Shows a single message's video. The message id and video path are read from the arguments and
 * passed, together with this fragment, to MessageVideoViewController. The controller handles
 * scrolling and back, and showToolbar and hideToolbar are public so callers can change the
 * toolbar's visibility. mController is set only in onCreateView, so scrollToTop and onBackPressed
 * need the view to have been created.
 */
package com.welvotra.du30.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.BaseFragment;
import com.welvotra.du30.R;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.controller.MessageVideoViewController;

public class MessageVideoView extends BaseFragment {
    private MainScreen mScreen;
    private MessageVideoViewController mController;

    private Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreen = (MainScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_video_view, null);
        AppConstants.FRAG_CURRENT = AppConstants.FRAG_MESSAGE_VIDEO_VIEW;

        toolbar = v.findViewById(R.id.toolbar);
        // This toolbar is not installed as the action bar, so its menu is cleared and its back
        // arrow is wired up directly.
        toolbar.getMenu().clear();
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow goes through the activity's back handling, so it follows the same path
                // as the hardware back key.
                mScreen.onBackPressed();
            }
        });

        // A missing BUNDLE_MESSAGE_ID reads as 0.
        int messageID = getArguments().getInt(AppConstants.BUNDLE_MESSAGE_ID);
        String videoPath = getArguments().getString(AppConstants.BUNDLE_VIDEO_PATH);
        mController = new MessageVideoViewController(mScreen);
        mController.initialize(v, messageID, videoPath, this);

        return v;
    }

    public void scrollToTop() {
        mController.scrollToTop();
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the toolbar's layout space, unlike INVISIBLE.
     */
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        mController.onBackPressed();
    }
}
