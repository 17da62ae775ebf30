/*
 * Drives a message screen that plays a video above a paged list of comments, with a box for
 * posting new ones. The screen calls initialize once with the inflated view: it binds the widgets,
 * starts the video, loads the message header with its first comments, and wires scrolling,
 * posting, pull-to-refresh and the full-screen button. One shared list feeds the adapter; index 0
 * is always drawn as the header and every later entry as a comment. The screen and fragment are
 * expected to forward back presses and scroll-to-top requests to the public methods.
 */
package com.welvotra.du30.main.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.R;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.handler.MessageContentHandler;
import com.welvotra.du30.handler.UserHandler;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.fragment.MessageVideoView;
import com.welvotra.du30.main.model.MessageViewModel;
import com.welvotra.du30.views.CustomMediaController;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import valritia.framework.utilities.DateUtil;
import valritia.framework.utilities.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the list, the paging counters and the full-screen flag that the listeners set in
 * initialize read and change; none of them is reset except by pull-to-refresh or the full-screen
 * toggles.
 */
public class MessageVideoViewController {

    private static final String TAG = MessageVideoViewController.class.getSimpleName();

    private MainScreen mScreen;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Shared by the adapter and every loader: entry 0 is the message header, the rest are comments
     * in display order.
     */
    private ArrayList<MessageContentHandler> mList = new ArrayList<>();
    private CommentsAdapter mAdapter;
    private TextInputEditText etComment;
    private TextView btnPost;
    private SwipeRefreshLayout mRefresher;
    private MessageViewModel mModel;
    private ImageButton btnFullScreen;
    private ProgressBar pbLoading;
    private VideoView mVideoView;
    private RelativeLayout rlVideoContainer;
    private LinearLayout llCommentContainer;
    private MessageVideoView mFragment;

    private CustomMediaController mController;

    private int messageID;
    /**
     * Page number of the last comment page taken into the list; it starts at 1 because
     * getMessageInfo already brings the first page, so the first scroll request asks for page 2.
     */
    private int requestCount = 1;
    /**
     * Set while a comment request is in flight so repeated scroll events cannot start overlapping
     * requests.
     */
    private boolean isDownloading = false;
    /**
     * Set once a page comes back empty; it stops further scroll paging until a pull-to-refresh
     * clears it.
     */
    private boolean isLimitReached = false;
    private boolean isFullScreen = false;

    public MessageVideoViewController(MainScreen mainScreen) {
        mScreen = mainScreen;
        mModel = new MessageViewModel(mScreen);
    }

    /**
     * Must be called once before any other method, since every widget field is assigned here.
     */
    public void initialize(View view,
                           int msgID,
                           String videoPath,
                           MessageVideoView fragment) {
        messageID = msgID;
        mFragment = fragment;
        mRecyclerView = view.findViewById(R.id.rv_comments);
        etComment = view.findViewById(R.id.et_comment);
        btnPost = view.findViewById(R.id.btn_post);
        mRefresher = view.findViewById(R.id.srl_refresher);
        mVideoView = view.findViewById(R.id.video_view);
        pbLoading = view.findViewById(R.id.pb_loading);
        btnFullScreen = view.findViewById(R.id.btn_full_screen);
        rlVideoContainer = view.findViewById(R.id.rl_video_container);
        llCommentContainer = view.findViewById(R.id.ll_comment_container);

        // Runs only after the lookups above because playVideo uses the video view, the spinner and
        // the full-screen button.
        playVideo(videoPath);


        mRefresher.setColorSchemeColors(ContextCompat.getColor(mScreen, R.color.colorPrimary)
                ,ContextCompat.getColor(mScreen, R.color.colorAccent));

        mLayoutManager = new LinearLayoutManager(mScreen);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new CommentsAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Each returned entry is appended in order, so the first one becomes index 0 and is drawn
        // as the header.
        mModel.getMessageInfo(messageID, new MessageViewModel.OnMessageInfoRetrieveListener() {
            @Override
            public void onRetrieve(ArrayList<MessageContentHandler> data) {
                for (MessageContentHandler messageContent : data) {
                    mList.add(messageContent);
                }
                refreshList();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any scroll of the list, in either direction, closes the keyboard.
                mScreen.hideSoftKeyboard();

                // Only downward scrolls can trigger paging. Example: 20 items, 6 visible, first
                // visible at 9 gives 14 <= 14, so the next page is requested; at first visible 8
                // it is 14 <= 13 and nothing happens.
                if (dy > 0) {
                    int visibleItemCount = mRecyclerView.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // 5 = threshold
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                        requestFeed();
                    }
                }

            }
        });

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScreen.hideSoftKeyboard();
                // An empty comment is not sent and the controls stay enabled.
                if (etComment.length() <= 0) {
                    return;
                }

                // Both controls stay disabled until the model answers, so the same text cannot be
                // posted twice and the box cannot change before it is read again below.
                etComment.setEnabled(false);
                btnPost.setEnabled(false);

                mModel.addComment(messageID,
                        etComment.getText().toString(),
                        new MessageViewModel.OnCommentSuccessListener() {
                    @Override
                    public void onResponse(boolean isSuccess, int commentID) {
                        if (isSuccess) {
                            // Builds the new row locally from the stored user and the current time
                            // instead of reloading the list; type 1 marks it as a comment.
                            MessageContentHandler handler = new MessageContentHandler();
                            UserHandler user = new UserTable().getUser();
                            handler.setUserID(user.getUserID());
                            handler.setUser(user.getFirstName() + " " + user.getLastName());
                            handler.setCommentID(commentID);
                            handler.setComment(etComment.getText().toString());
                            handler.setCommentTime(DateUtil.getDate(AppConstants.DATE_TIME_DB_FORMAT, System.currentTimeMillis()));
                            handler.setProfilePicPath(user.getProfilePicturePath());
                            handler.setType(1);

                            // newest comment goes right below the header
                            mList.add(1, handler);
                            refreshList();
                            mRecyclerView.smoothScrollToPosition(1);

                            // The box is cleared only on success, so after a failure the text is
                            // still there to retry.
                            etComment.setText("");
                        }

                        // Re-enabled whether or not the post succeeded.
                        etComment.setEnabled(true);
                        btnPost.setEnabled(true);
                    }
                });


            }
        });

        mRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Zero makes the pre-increment in requestFeed ask for page 1, which is the case
                // that resets the list to just the header.
                requestCount = 0;
                isLimitReached = false;
                requestFeed();
            }
        });

    }

    private void playVideo(String videoPath) {

        // The controller's visibility drives the full-screen button, so the button is shown and
        // hidden together with the playback controls.
        mController = new CustomMediaController(mScreen);
        mController.setAnchorView(mVideoView);
        mController.setOnVisibilityChangeListener(new CustomMediaController.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChange(boolean isShown) {
                if (isShown) {
                    btnFullScreen.setVisibility(View.VISIBLE);
                }
                else {
                    btnFullScreen.setVisibility(View.INVISIBLE);
                }
            }
        });
        if (mController == null) {
            Log.i(TAG, "mController null");
        }
        if (mVideoView == null) {
            Log.i(TAG, "video view null");
        }
        mVideoView.setMediaController(mController);
        // Returning true marks the error as handled; the spinner is hidden so it does not keep
        // spinning after a failed load.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                pbLoading.setVisibility(View.INVISIBLE);
                DialogUtil.showToast(mScreen, "error playing video", Toast.LENGTH_LONG);
                return true;
            }
        });
        // Playback starts only once the source is prepared, and the spinner shown below stays up
        // until this or the error listener runs.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pbLoading.setVisibility(View.INVISIBLE);
                mVideoView.start();
                mController.show(); //show mediacontroller
            }
        });
        Uri videoUri = Uri.parse(videoPath);
        // The spinner is made visible before the URI is set so it covers the whole preparing
        // period.
        pbLoading.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(videoUri);

        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });


    }

    private void refreshList() {
        // Posted to the UI thread so notifyDataSetChanged runs there whichever thread the model
        // calls back on.
        mScreen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches the next comment page and merges it into the list; both the scroll listener and
     * pull-to-refresh come through here, and the two flags above make extra calls return early.
     */
    private void requestFeed() {
        if (isLimitReached || isDownloading) {
            return;
        }

        isDownloading = true;
        mRefresher.setRefreshing(true);
        // The counter is raised before the call, so the page asked for is one past the last one
        // taken in; the failure and empty branches below lower it again.
        mModel.getComments(++requestCount, messageID, new MessageViewModel.OnCommentsRetrieveListener() {
            @Override
            public void onRetrieve(boolean isSuccess, ArrayList<MessageContentHandler> data) {
                // Cleared first so any outcome, including the early return below, allows the next
                // request.
                isDownloading = false;
                mRefresher.setRefreshing(false);
                if (isSuccess) {
                    if (data.size() > 0) {
                        // first page after a refresh: keep only the header
                        if (requestCount == 1) {
                            // Index 0 holds the header loaded by getMessageInfo, since the adapter
                            // draws position 0 as the header. Until it has arrived, this page is
                            // dropped: that reply brings the first comments with the header.
                            if (mList.isEmpty()) {
                                return;
                            }
                            MessageContentHandler header = mList.get(0);
                            mList.clear();
                            mList.add(header);
                        }

                        for (MessageContentHandler content : data) {
                            // A comment is added only if its ID is not already listed, which keeps
                            // a comment posted here from showing twice when its page arrives; each
                            // check scans the whole list.
                            boolean isUnique = true;
                            for (MessageContentHandler localContent : mList) {
                                if (content.getCommentID() == localContent.getCommentID()) {
                                    isUnique = false;
                                    break;
                                }
                            }
                            if (isUnique) {
                                mList.add(content);
                            }
                        }
                        refreshList();
                    }
                    else {
                        // An empty page ends paging, and the counter goes back to the last page
                        // that had data.
                        isLimitReached = true;
                        requestCount--;
                    }
                }
                else {
                    // On failure the counter goes back so the same page is asked for again next
                    // time.
                    requestCount--;
                }
            }
        });
    }

    /**
     * Two view types, keyed by position only: the header layout for position 0 and the comment
     * layout for every other row.
     */
    private class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(mScreen).inflate(R.layout.content_message_header, parent, false);
                return new HeaderViewHolder(view);
            }
            else {
                View view = LayoutInflater.from(mScreen).inflate(R.layout.content_message_comments, parent, false);
                return new CommentViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are bound straight from the shared list, so any list change must be followed by
            // refreshList for the rows to match.
            final MessageContentHandler handler = mList.get(position);

            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.tvTitle.setText(handler.getTitle());
                headerViewHolder.tvDatePublished.setText(handler.getDatePublished());
                headerViewHolder.tvDescription.setText(handler.getDescription());
            }
            else {
                final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                commentViewHolder.tvUser.setText(handler.getUser());
                commentViewHolder.tvComment.setText(handler.getComment());

                // The stored time is in the database format written when a comment is posted, and
                // is turned into a relative label such as 3 mins ago.
                Date commentTime = DateUtil.parseDate(AppConstants.DATE_TIME_DB_FORMAT, handler.getCommentTime());
                String timeString = getInterval(commentTime);

                commentViewHolder.tvCommentTime.setText(timeString);

                // A load still pending from the comment this row showed before is dropped.
                Picasso.with(mScreen).cancelRequest(commentViewHolder.imgProfilePicture);
                // When the path is empty the placeholder is shown without any load.
                if (!handler.getProfilePicPath().equals("")) {
                    // The screen's memory cache is checked first so a picture already loaded for
                    // another row is reused without a new request.
                    if (mScreen.getBitmapFromMemCache(handler.getProfilePicPath()) != null) {
                        commentViewHolder.imgProfilePicture.setImageBitmap(
                                mScreen.getBitmapFromMemCache(handler.getProfilePicPath()));
                    }
                    else {
                        Picasso.with(mScreen)
                                .load(handler.getProfilePicPath())
                                .placeholder(R.drawable.img_profile_placeholder)
                                .error(R.drawable.img_profile_placeholder)
                                .into(commentViewHolder.imgProfilePicture, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // After a successful load the decoded bitmap is put into
                                        // the screen's cache under its path, which is the entry
                                        // the check above finds next time.
                                        Bitmap bitmap=((BitmapDrawable)commentViewHolder.imgProfilePicture.getDrawable()).getBitmap();
                                        mScreen.addBitmapToMemoryCache(handler.getProfilePicPath(), bitmap);
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }

                }
                else {
                    commentViewHolder.imgProfilePicture.setImageResource(R.drawable.img_profile_placeholder);
                }

            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Must agree with onCreateViewHolder: 0 inflates the header layout and 1 the comment
            // layout.
            if (position == 0) {
                return 0; //header
            }
            else {
                return 1; //comment
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDatePublished;
        TextView tvDescription;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDatePublished = itemView.findViewById(R.id.tv_date_published);
            tvDescription = itemView.findViewById(R.id.tv_description);
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView tvUser;
        TextView tvComment;
        TextView tvCommentTime;
        ImageView imgProfilePicture;


        public CommentViewHolder(View itemView) {
            super(itemView);
            tvUser = itemView.findViewById(R.id.tv_user);
            tvComment = itemView.findViewById(R.id.tv_comment);
            tvCommentTime = itemView.findViewById(R.id.tv_comment_time);
            imgProfilePicture = itemView.findViewById(R.id.img_profile_pic);
        }
    }

    /**
     * Reports only the largest nonzero unit from getDateTimeDifference, with a singular or plural
     * word. Example: a difference of 1 day 1 hour 1 min 1 sec gives {0, 1, 1, 1, 1}, and the day
     * field wins, giving 1 day ago. A time less than a second old, or one in the future, whose
     * parts are all zero or negative, gives just now.
     */
    private String getInterval(Date logDate) {
        long [] difference = getDateTimeDifference(logDate, Calendar.getInstance().getTime());
        String timeString = "";

        if (difference[0] > 0) {
            timeString = difference[0] + " wk ago";
            if (difference[0] > 1) {
                timeString = difference[0] + " wks ago";
            }
        }
        else if (difference[1] > 0) {
            timeString = difference[1] + " day ago";
            if (difference[1] > 1) {
                timeString = difference[1] + " days ago";
            }
        }
        else if (difference[2] > 0) {
            timeString = difference[2] + " hour ago";
            if (difference[2] > 1) {
                timeString = difference[2] + " hours ago";
            }
        }
        else if (difference[3] > 0) {
            timeString = difference[3] + " min ago";
            if (difference[3] > 1) {
                timeString = difference[3] + " mins ago";
            }
        }
        else if (difference[4] > 0) {
            timeString = difference[4] + " sec ago";
            if (difference[4] > 1) {
                timeString = difference[4] + " secs ago";
            }
        }
        else {
            timeString = "just now";
        }
        return timeString;
    }

    /**
     * Splits the gap between the two dates into weeks, days, hours, minutes and seconds, each
     * taken from the remainder of the larger unit. Example: 90061000 ms is 0 weeks, then 1 day,
     * then 1 hour, 1 min and 1 sec, returned as {0, 1, 1, 1, 1}. Java division truncates toward
     * zero, so an end before the start gives parts that are zero or negative.
     */
    private long [] getDateTimeDifference(Date startDate, Date endDate) {
        long difference = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long weeksInMilli = daysInMilli * 7;

        long elapsedWeeks = difference / weeksInMilli;
        difference = difference % weeksInMilli;

        long elapsedDays = difference / daysInMilli;
        difference = difference % daysInMilli;

        long elapsedHours = difference / hoursInMilli;
        difference = difference % hoursInMilli;

        long elapsedMinutes = difference / minutesInMilli;
        difference = difference % minutesInMilli;

        long elapsedSeconds = difference / secondsInMilli;

        long[] difArray = {elapsedWeeks, elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds};

        return difArray;
    }

    /**
     * Public entry for the screen to bring the header back into view.
     */
    public void scrollToTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    private void toggleFullScreen() {
        if (isFullScreen) {
            exitFullScreen();
        }
        else {
            enterFullScreen();
        }
    }

    /**
     * Hides the toolbar, window decorations, comment box and list, then lets the video container
     * fill its parent; exitFullScreen undoes each step.
     */
    private void enterFullScreen() {
        isFullScreen = true;
        mFragment.hideToolbar();
        mScreen.enterFullScreen(false);

        btnFullScreen.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);


        mScreen.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        llCommentContainer.setVisibility(View.GONE);
        mRefresher.setVisibility(View.GONE);
        // New layout params replace the old ones, so the rule placing the container below the app
        // bar is dropped here and must be set again when leaving full screen.
        rlVideoContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Restores the normal layout: toolbar back, full-screen flag cleared, video container back to
     * a fixed height under the app bar, comments visible again.
     */
    private void exitFullScreen() {
        isFullScreen = false;
        mFragment.showToolbar();
        mScreen.exitFullScreen(false);

        btnFullScreen.setImageResource(R.drawable.ic_fullscreen_white_24dp);

        mScreen.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 200dp in pixels
        final float scale = mScreen.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.0 this is 400.5,
        // giving 400 px; at 1.5 it is 300.5, giving 300 px.
        int heightPx = (int) (200 * scale + 0.5f);

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, heightPx);

        // Needed because the fresh params carry no rules; without it the container would sit at
        // the top, under the app bar.
        rlParams.addRule(RelativeLayout.BELOW, R.id.app_bar_layout);

        rlVideoContainer.setLayoutParams(rlParams);
        mRefresher.setVisibility(View.VISIBLE);
        llCommentContainer.setVisibility(View.VISIBLE);

    }

    /**
     * A back press first leaves full screen; only when not in full screen does it pop the fragment
     * back stack at once.
     */
    public void onBackPressed() {
        if (isFullScreen) {
            exitFullScreen();
        }
        else {
            mScreen.getSupportFragmentManager().popBackStackImmediate();
        }
    }

}
