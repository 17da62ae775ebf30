/*
 * Runs the video screen: initialize wires the views, player, media controller and buttons, starts
 * loading a default stream and puts the category list in the child container. playVideo then loads
 * a chosen video and opens its details there. The fields currentVideoPlaying,
 * currentVideoThumbnail and currentVideoBundle are set by playVideo and read by the share button.
 * isFullScreen is flipped by enterFullScreen and exitFullScreen and checked by toggleFullScreen
 * and onBackPressed. initialize must run first, because every view field stays null until it does.
 */
package com.welvotra.du30.main.controller;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welvotra.du30.AppConstants;
import com.welvotra.du30.BaseFragment;
import com.welvotra.du30.R;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.fragment.VideoCategories;
import com.welvotra.du30.main.fragment.VideoDetails;
import com.welvotra.du30.main.fragment.Videos;
import com.welvotra.du30.main.model.VideosModel;
import com.welvotra.du30.views.CustomMediaController;

import valritia.framework.utilities.DialogUtil;

public class VideosController {
    private MainScreen mScreen;
    private VideosModel mModel;
    private Videos parentFragment;

    private ProgressBar pbLoading;
    private VideoView mVideoView;
    private CustomMediaController mController;
    private ImageButton btnFullScreen, btnShare;
    private FrameLayout flChildContainer;
    private RelativeLayout rlVideoContainer;
    private LinearLayout llLiveStreamContainer;

    /**
     * Id of the video last loaded through playVideo. 0 means none has been chosen yet, which is
     * the case while the default stream from initialize is playing.
     */
    private int currentVideoPlaying = 0;
    private String currentVideoThumbnail;
    private Bundle currentVideoBundle;
    private boolean isFullScreen = false;

    public VideosController(MainScreen screen) {
        this.mScreen = screen;
        mModel = new VideosModel(mScreen);
    }

    public void initialize(View v, Videos parentFragment) {
        this.parentFragment = parentFragment;

        mVideoView = v.findViewById(R.id.video_view);
        pbLoading = v.findViewById(R.id.pb_loading);
        btnShare = v.findViewById(R.id.btn_share);
        btnFullScreen = v.findViewById(R.id.btn_full_screen);
        llLiveStreamContainer = v.findViewById(R.id.ll_live_stream_container);
        rlVideoContainer = v.findViewById(R.id.rl_video_container);
        flChildContainer = v.findViewById(R.id.child_container);

        mController = new CustomMediaController(mScreen);
        mController.setAnchorView(mVideoView);
        mController.setOnVisibilityChangeListener(new CustomMediaController.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChange(boolean isVisible) {
                // The share button appears only after a video has been chosen (id not 0). Its
                // click reads currentVideoBundle and currentVideoThumbnail, and only playVideo
                // sets those.
                if (isVisible){
                    btnFullScreen.setVisibility(View.VISIBLE);
                    if (currentVideoPlaying != 0) {
                        btnShare.setVisibility(View.VISIBLE);
                    } else {
                        btnShare.setVisibility(View.INVISIBLE);
                    }
                } else {
                    btnFullScreen.setVisibility(View.INVISIBLE);
                    btnShare.setVisibility(View.INVISIBLE);
                }
            }
        });
        mVideoView.setMediaController(mController);

        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog and the toast is the only message.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                pbLoading.setVisibility(View.INVISIBLE);
                DialogUtil.showToast(mScreen, "error playing video", Toast.LENGTH_LONG);
                return true;
            }
        });

        // The spinner shown before each setVideoURI call is hidden here once the source is ready,
        // or in onError if it fails. Playback starts only at this point.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pbLoading.setVisibility(View.INVISIBLE);
                mVideoView.start();
                mController.show();
            }
        });

        // A fixed stream is loaded at start-up so something plays before the user picks a video.
        // currentVideoPlaying stays 0 for it, which keeps sharing hidden.
        Uri videoUri = Uri.parse("http://cdn.example/videos/sample.mp4");
        pbLoading.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(videoUri);

        // Shows the category list first. playVideo later places the details fragment in the same
        // container with the two boolean flags reversed.
        mScreen.switchChildFragment(new VideoCategories(), R.id.child_container, AppConstants.CHILD_CATEGORIES,
                false, true, parentFragment.getChildFragmentManager());

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link sent to the dialog is the share base URL with the video id appended;
                // for id 42 the string "42" is added to the end. The video is paused first so it
                // does not keep playing behind the dialog.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(currentVideoBundle.getString(AppConstants.BUNDLE_TITLE))
                            .setContentDescription(currentVideoBundle.getString(AppConstants.BUNDLE_DESCRIPTION))
                            .setContentUrl(Uri.parse(AppConstants.getShareVideoUrl() + currentVideoBundle.getInt(AppConstants.BUNDLE_VIDEO_ID)))
                            .setImageUrl(Uri.parse(currentVideoThumbnail))
                            .build();

                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                    }
                    ShareDialog shareDialog = new ShareDialog(mScreen);
                    shareDialog.show(linkContent);
                }
            }
        });

        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });

        v.findViewById(R.id.btn_live_stream).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the live-stream address to whatever app handles ACTION_VIEW for it, such
                // as a browser.
                mScreen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/services/redirect.php")));
            }
        });
    }

    /**
     * The source is reloaded only when the bundle's id differs from the current one. If video 7 is
     * loaded and 7 arrives again, playback continues and no view is counted, but the details
     * fragment is still shown. A bundle without an id reads as 0, and before any video has been
     * chosen that matches the initial 0.
     */
    public void playVideo(String path, String thumbnail, Bundle bundle) {
        if (currentVideoPlaying != bundle.getInt(AppConstants.BUNDLE_VIDEO_ID)) {
            currentVideoPlaying = bundle.getInt(AppConstants.BUNDLE_VIDEO_ID);
            currentVideoThumbnail = thumbnail;
            currentVideoBundle = bundle;

            // Stops the current stream before switching sources; the spinner then stays up until
            // onPrepared or onError.
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            Uri uri = Uri.parse(path);
            pbLoading.setVisibility(View.VISIBLE);
            mVideoView.setVideoURI(uri);
            // The view count is sent only when the source actually changes, so reopening the same
            // video adds nothing.
            mModel.updateViewCount(currentVideoPlaying);
        }
        VideoDetails frag = new VideoDetails();
        frag.setArguments(bundle);
        mScreen.switchChildFragment(frag, R.id.child_container, AppConstants.CHILD_VIDEO_DETAILS,
                true, false, parentFragment.getChildFragmentManager());
    }

    /**
     * Back first leaves full screen. Otherwise it goes to the child fragment tagged CHILD_CURRENT
     * if that fragment is visible, and does nothing if it exists but is hidden. If there is no
     * such child, the activity is closed.
     */
    public void onBackPressed() {
        if (isFullScreen) {
            exitFullScreen();
        } else {
            BaseFragment frag = (BaseFragment) parentFragment.getChildFragmentManager().findFragmentByTag(AppConstants.CHILD_CURRENT);
            if (frag != null) {
                if (frag.isVisible()) {
                    frag.onBackPressed();
                }
            } else {
                mScreen.finish();
            }
        }
    }

    private void toggleFullScreen() {
        if (isFullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    /**
     * Sets the window's fullscreen flag, lets the video container fill its parent, and hides the
     * live-stream bar and the child container so only the video remains.
     */
    private void enterFullScreen() {
        isFullScreen = true;
        mScreen.enterFullScreen(true);
        btnFullScreen.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
        mScreen.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlVideoContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llLiveStreamContainer.setVisibility(View.GONE);
        flChildContainer.setVisibility(View.GONE);

    }

    /**
     * Undoes enterFullScreen. The container gets height 0 with weight 0.45, so the parent
     * LinearLayout gives it a share of the vertical space instead of all of it.
     */
    private void exitFullScreen() {
        isFullScreen = false;
        mScreen.exitFullScreen(true);
        btnFullScreen.setImageResource(R.drawable.ic_fullscreen_white_24dp);
        mScreen.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.45f);
        rlVideoContainer.setLayoutParams(lp);
        llLiveStreamContainer.setVisibility(View.VISIBLE);
        flChildContainer.setVisibility(View.VISIBLE);
    }
}
