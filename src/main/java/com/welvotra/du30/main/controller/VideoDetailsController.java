/*
 * Fills a video details view from a Bundle, loads the comments page into a web view, and, for a
 * video not yet rated, lets the user submit a rating after a confirmation dialog. initialize has
 * to be called with the inflated view before anything else, since it looks up every widget. A
 * successful rating is handed back through AppConstants.videoID and AppConstants.rating, which
 * VideoCategoriesController.updateRating later reads, and the chosen score is also written to
 * VideoItemTable.
 */
package com.welvotra.du30.main.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.R;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.database.tables.VideoItemTable;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.model.VideoDetailsModel;
import com.welvotra.du30.views.CustomWebView;

import valritia.framework.utilities.DateUtil;
import valritia.framework.utilities.DialogUtil;

public class VideoDetailsController {
    private MainScreen mScreen;

    private TextView tvTitle;
    private TextView tvDatePublished;
    private TextView tvDescription;
    private TextView tvRateThisVideo;
    private AppCompatRatingBar mRatingBar;
    private TextView tvRating;
    private CustomWebView wvComments;

    public VideoDetailsController(MainScreen screen) {
        this.mScreen = screen;
    }

    public void initialize(View view, Bundle bundle) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvDatePublished = view.findViewById(R.id.tv_date_published);
        tvDescription = view.findViewById(R.id.tv_description);

        mRatingBar = view.findViewById(R.id.rating_bar);
        tvRateThisVideo = view.findViewById(R.id.tv_rate_this_video);
        tvRating = view.findViewById(R.id.tv_rating);
        wvComments = view.findViewById(R.id.web_view);

        // Declared final so the rating callbacks below can capture it.
        final int videoID = bundle.getInt(AppConstants.BUNDLE_VIDEO_ID);
        String title = bundle.getString(AppConstants.BUNDLE_TITLE);
        String datePublished = bundle.getString(AppConstants.BUNDLE_DATE_PUBLISHED);
        String description = bundle.getString(AppConstants.BUNDLE_DESCRIPTION);
        boolean hasRated = bundle.getBoolean(AppConstants.BUNDLE_HAS_RATED);
        float rating = bundle.getFloat(AppConstants.BUNDLE_RATING);

        tvTitle.setText(title);
        // The date arrives in the database format and is reparsed into the display format.
        tvDatePublished.setText("Date Published: " + DateUtil.getDate(AppConstants.DATE_DISPLAY_FORMAT, DateUtil.parseDate(AppConstants.DATE_TIME_DB_FORMAT, datePublished)));
        tvDescription.setText(description);
        tvRating.setText("Rating: " + rating);

        // The comments URL template has its <video_id> and <user_id> placeholders filled with this
        // video's id and the stored user's id.
        String url = AppConstants.getVideoCommentsUrl().replace("<video_id>", "" + videoID).replace("<user_id>", "" + (new UserTable().getUser().getUserID()));

        wvComments.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, page navigation stays inside this view instead of going to
        // another app.
        wvComments.setWebViewClient(new WebViewClient());
        wvComments.loadUrl(url);
        wvComments.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // An already rated video hides the rating controls. Otherwise the bar is shown and each
        // change the user makes asks for confirmation.
        if (hasRated) {
            mRatingBar.setVisibility(View.GONE);
            tvRateThisVideo.setVisibility(View.GONE);
        } else {
            mRatingBar.setVisibility(View.VISIBLE);
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
                    // The fromUser check skips the setRating(0) resets below, which would
                    // otherwise open the dialog again.
                    if (fromUser) {
                        DialogUtil.showConfirmationDialog(mScreen, "Rate this video with " + rating + "?", "CONFIRM", "CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancelling clears the bar so the user can pick again.
                                        mRatingBar.setRating(0);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        new VideoDetailsModel(mScreen).rateVideo(videoID, rating, new VideoDetailsModel.OnRatingSuccessListener() {
                                            @Override
                                            public void onResponse(boolean success, float averageRating) {
                                                if (success) {
                                                    // The server's average, not the user's own score, is
                                                    // what the category list later copies in and what is
                                                    // shown here.
                                                    AppConstants.videoID = videoID;
                                                    AppConstants.rating = averageRating;

                                                    mRatingBar.setVisibility(View.GONE);
                                                    tvRateThisVideo.setVisibility(View.GONE);

                                                    tvRating.setText("Rating: " + averageRating);

                                                    VideoItemTable videoItemTable = new VideoItemTable();

                                                    // The local table is given the user's chosen score,
                                                    // while the screen and AppConstants get the average.
                                                    videoItemTable.updateRating(videoID, rating);
                                                } else {
                                                    // A failed rating clears the bar, leaving the
                                                    // controls visible for another try.
                                                    mRatingBar.setRating(0);
                                                }
                                            }
                                        });
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
