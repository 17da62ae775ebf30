/*
 * Shows one message as a scrolling list in which index 0 of mList holds the message header and
 * every later index holds a comment, and CommentsAdapter renders both from that single list.
 * initialize must run first, because it binds the views, loads the header image, fetches the
 * message with its first comments, and wires the scroll, post and refresh handlers. Scrolling near
 * the end and swipe-refreshing both go through requestFeed, which pages comments through
 * requestCount and uses isDownloading and isLimitReached to hold back extra requests. When the
 * model reports a posted comment as saved, it is inserted locally at index 1, directly below the
 * header.
 */
package com.welvotra.du30.main.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.R;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.handler.MessageContentHandler;
import com.welvotra.du30.handler.UserHandler;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.model.MessageViewModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import valritia.framework.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MessageViewController {

    private MainScreen mScreen;
    private MessageViewModel mModel;
    private LinearLayoutManager mLayoutManager;
    private CommentsAdapter mAdapter;
    private SwipeRefreshLayout mRefresher;
    private RecyclerView mRecyclerView;
    private TextInputEditText etComment;
    private TextView btnPost;
    private ImageView imgHeader;

    private AppBarLayout mAppBarLayout;
    /**
     * Backs the adapter: the header first, then comments in the order added; every change to it is
     * followed by refreshList.
     */
    private ArrayList<MessageContentHandler> mList = new ArrayList<>();

    /**
     * Number of the last comment page asked for. It starts at 1, so the first scroll-triggered
     * load asks for page 2; a refresh sets it to 0 so the next request is page 1.
     */
    private int requestCount = 1;
    /**
     * True while a getComments call is in flight; requestFeed ignores calls until the reply clears
     * it, so fast scrolling does not send the same page twice.
     */
    private boolean isDownloading = false;
    /**
     * Set when a page comes back empty; it stops further paging until a swipe-refresh clears it.
     */
    private boolean isLimitReached = false;

    /**
     * Kept for requestFeed, which pages the comments of this message.
     */
    private int messageID;

    public MessageViewController(MainScreen screen) {
        mScreen = screen;
        mModel = new MessageViewModel(mScreen);
    }

    /**
     * Must be called once with the inflated layout before anything else here, since every view
     * field and the adapter are assigned in it. imagePath is both the URL given to Picasso and the
     * key into the screen's bitmap memory cache.
     */
    public void initialize(View view, final int messageID, final String imagePath) {
        this.messageID = messageID;
        mRecyclerView = view.findViewById(R.id.rv_comments);
        imgHeader = view.findViewById(R.id.img_header);
        etComment = view.findViewById(R.id.et_comment);
        btnPost = view.findViewById(R.id.btn_post);
        mRefresher = view.findViewById(R.id.srl_refresher);
        mAppBarLayout = view.findViewById(R.id.app_bar_layout);

        //Set the header image
        if (mScreen.getBitmapFromMemCache(imagePath) != null) {
            // A cached bitmap is shown at once; otherwise Picasso loads the image, and on success
            // the drawn bitmap is stored under the same path so the next visit skips the download.
            imgHeader.setImageBitmap(mScreen.getBitmapFromMemCache(imagePath));
        } else {
            Picasso.with(mScreen)
                    .load(imagePath)
                    .placeholder(R.drawable.img_placeholder)
                    .error(R.drawable.img_placeholder_error)
                    .into(imgHeader, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Read back from the ImageView because this Picasso callback is given
                            // no bitmap; on error nothing is cached and the error drawable stays
                            // shown.
                            Bitmap bitmap = ((BitmapDrawable) imgHeader.getDrawable()).getBitmap();
                            mScreen.addBitmapToMemoryCache(imagePath, bitmap);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }

        //Init the swipe refresher
        mRefresher.setColorSchemeColors(ContextCompat.getColor(mScreen, R.color.colorPrimary), ContextCompat.getColor(mScreen, R.color.colorAccent));

        // Pull-to-refresh is enabled only while the app bar is fully expanded, that is at offset
        // 0.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mRefresher.setEnabled(verticalOffset == 0);

            }
        });

        //Initialize the layout manager
        mLayoutManager = new LinearLayoutManager(mScreen);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //Set up the recyclerview adapter
        mAdapter = new CommentsAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Fetches the header and its first comments; the reply is appended in order, so its first
        // element must be the header for the adapter's position-0 rule to hold.
        mModel.getMessageInfo(messageID, new MessageViewModel.OnMessageInfoRetrieveListener() {
            @Override
            public void onRetrieve(ArrayList<MessageContentHandler> data) {
                //Add the header and comments to the list
                for(MessageContentHandler handler : data) {
                    mList.add(handler);
                }

                refreshList();
            }
        });

        //Set up list event
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll, in either direction, closes the soft keyboard.
                mScreen.hideSoftKeyboard();
                //If scrolled downwards
                if(dy > 0) {
                    int visibleItemCount = mRecyclerView.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // Loads more once five or fewer items lie past the visible ones. Example: 30
                    // items, 8 on screen, first visible 18 gives 30-8=22 <= 23, so the next page
                    // is requested.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                        requestFeed();
                    }
                }
            }
        });

        //Set up post button event
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScreen.hideSoftKeyboard();
                // Empty text is ignored. Input and button stay disabled until the model replies,
                // so the same comment cannot be sent twice meanwhile.
                if(etComment.length() > 0) {
                    etComment.setEnabled(false);
                    btnPost.setEnabled(false);
                    mModel.addComment(messageID, etComment.getText().toString(), new MessageViewModel.OnCommentSuccessListener() {
                        @Override
                        public void onResponse(boolean success, int commentID) {
                            if(success) {
                                MessageContentHandler handler = new MessageContentHandler();
                                // The new row is built locally from the user stored in UserTable
                                // and the commentID returned by the model, instead of reloading
                                // the list.
                                UserHandler userHandler = new UserTable().getUser();

                                handler.setUserID(userHandler.getUserID());
                                handler.setUser(userHandler.getFirstName()+" "+userHandler.getLastName());
                                handler.setCommentID(commentID);
                                // Read again from the field, which still holds the posted text
                                // because it stayed disabled while the request ran.
                                handler.setComment(etComment.getText().toString());

                                //Get the current date
                                handler.setCommentTime(DateUtil.getDate(AppConstants.DATE_TIME_DB_FORMAT, System.currentTimeMillis()));
                                handler.setProfilePicPath(userHandler.getProfilePicturePath());
                                handler.setType(1);

                                // Index 1 is directly below the header at 0, so the new comment
                                // shows first among the comments, and the list scrolls there.
                                mList.add(1, handler);
                                refreshList();
                                mRecyclerView.smoothScrollToPosition(1);
                                etComment.setText("");
                            }

                            // Re-enabled on success and on failure alike; after a failure the
                            // typed text stays in the field for another try.
                            etComment.setEnabled(true);
                            btnPost.setEnabled(true);
                        }
                    });
                }
            }
        });

        //Set up refresh event
        mRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset to 0 so requestFeed's pre-increment asks for page 1, which its callback
                // treats as a refresh and uses to drop the old comments.
                requestCount = 0;
                isLimitReached = false;
                requestFeed();
            }
        });
    }

    /**
     * Refreshes the recycler view
     */
    private void refreshList() {
        // runOnUiThread runs the notify at once when already on the UI thread and queues it
        // otherwise, so this can be called from any thread.
        mScreen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks for the next comment page and appends it; calls made while a load runs, or after an
     * empty page, return at once. The counter is raised before the request and lowered again when
     * the reply fails or is empty, so the next try asks for the same page.
     */
    private void requestFeed() {
        if(!isLimitReached && !isDownloading) {
            isDownloading = true;
            mRefresher.setRefreshing(true);
            mModel.getComments(++requestCount, messageID, new MessageViewModel.OnCommentsRetrieveListener() {
                @Override
                public void onRetrieve(boolean status, ArrayList<MessageContentHandler> data) {
                    // Cleared before the early return below so a later scroll or refresh can load
                    // again.
                    isDownloading = false;
                    mRefresher.setRefreshing(false);
                    if(status) {
                        if(data.size() > 0) {
                            if(requestCount == 1) {
                                // A refresh restarts at page 1. Keep only the header at index 0
                                // and drop the older comments before the fresh page is added.
                                // Until getMessageInfo has brought the header, this page is
                                // dropped: that reply brings the first comments with it.
                                if(mList.isEmpty()) {
                                    return;
                                }
                                MessageContentHandler header = mList.get(0);
                                mList.clear();
                                mList.add(header);
                            }

                            //Add the new entries
                            for(MessageContentHandler handler : data) {
                                //Check if there is any duplicate entries
                                boolean isNewEntry = true;

                                //Check the local list
                                for(MessageContentHandler localData : mList) {
                                    // Skips any comment whose commentID is already in the list,
                                    // such as one inserted at index 1 after posting. Each new item
                                    // scans the whole list, header included.
                                    if(handler.getCommentID() == localData.getCommentID()) {
                                        isNewEntry = false;
                                        break;
                                    }
                                }

                                if(isNewEntry) {
                                    mList.add(handler);
                                }
                            }

                            refreshList();
                        } else {
                            // An empty page means there are no more comments: paging stops until a
                            // refresh, and the counter returns to the last page that held data.
                            isLimitReached = true;
                            requestCount--;
                        }
                    } else {
                        // A failed request lowers the counter again so the same page is retried on
                        // the next scroll.
                        requestCount--;
                    }
                }
            });
        }
    }

    /**
     * Renders mList: position 0 uses the header layout and every other position a comment layout.
     */
    private class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType: 0 inflates the header row, anything else a
            // comment row.
            return (viewType == 0) ? new HeaderViewHolder(LayoutInflater.from(mScreen).inflate(R.layout.content_message_header, parent, false)) :
                    new CommentViewHolder(LayoutInflater.from(mScreen).inflate(R.layout.content_message_comments, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MessageContentHandler handler = mList.get(position);

            if(holder instanceof  HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                headerViewHolder.tvTitle.setText(handler.getTitle());
                headerViewHolder.tvDatePublished.setText(handler.getDatePublished());
                headerViewHolder.tvDescription.setText(handler.getDescription());
            } else {
                final CommentViewHolder commentViewHolder = (CommentViewHolder)holder;
                commentViewHolder.tvUser.setText(handler.getUser());
                commentViewHolder.tvComment.setText(handler.getComment());
                // The stored time string is parsed with the database date format and shown as a
                // relative age through getInterval.
                commentViewHolder.tvCommentTime.setText(getInterval(DateUtil.parseDate(AppConstants.DATE_TIME_DB_FORMAT, handler.getCommentTime())));

                // A load still pending from the comment this row showed before is dropped.
                Picasso.with(mScreen).cancelRequest(commentViewHolder.imgProfilePicture);
                // An empty path sets the placeholder directly, so a recycled row does not keep the
                // picture of the comment it showed before.
                if(!handler.getProfilePicPath().equals("")) {
                    if (mScreen.getBitmapFromMemCache(handler.getProfilePicPath()) != null) {
                        commentViewHolder.imgProfilePicture.setImageBitmap(mScreen.getBitmapFromMemCache(handler.getProfilePicPath()));
                    } else {
                        Picasso.with(mScreen)
                                .load(handler.getProfilePicPath())
                                .placeholder(R.drawable.img_profile_placeholder)
                                .error(R.drawable.img_profile_placeholder)
                                .into(commentViewHolder.imgProfilePicture, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // Read back from the ImageView and cached under the path,
                                        // so later rows with the same picture path show it from
                                        // memory.
                                        Bitmap bitmap = ((BitmapDrawable) commentViewHolder.imgProfilePicture.getDrawable()).getBitmap();
                                        mScreen.addBitmapToMemoryCache(handler.getProfilePicPath(), bitmap);
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                } else {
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
            // Only position 0 is the header; the type is chosen from the position alone.
            return (position == 0) ? 0 : 1;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvDatePublished, tvDescription;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDatePublished = itemView.findViewById(R.id.tv_date_published);
            tvDescription = itemView.findViewById(R.id.tv_description);
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView tvUser, tvCommentTime, tvComment;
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
     * Turns a past date into a short age string using the largest unit that is not zero, from
     * weeks down to seconds, with a plural form above 1. Example: 90 minutes ago gives weeks 0,
     * days 0, hours 1, so the result is "1 hour ago" and the 30 minutes are dropped. A date in the
     * future gives only zero or negative parts and so reads "just now".
     */
    private String getInterval(Date logDate) {
        String timeAgo;

        //Get the difference from the current date and log date
        Date currentTime = Calendar.getInstance().getTime();
        long difference[] = getDateTimeDifference(logDate, currentTime);

        if(difference[0] > 0) {
            timeAgo = difference[0]+" wk ago";
            if(difference[0] > 1) {
                timeAgo = difference[0]+" wks ago";
            }
        } else {
            if(difference[1] > 0) {
                timeAgo = difference[1]+" day ago";
                if(difference[1] > 1) {
                    timeAgo = difference[1]+" days ago";
                }
            } else {
                if(difference[2] > 0) {
                    timeAgo = difference[2]+" hour ago";
                    if(difference[2] > 1) {
                        timeAgo = difference[2]+" hours ago";
                    }
                } else {
                    if(difference[3] > 0) {
                        timeAgo = difference[3]+" min ago";
                        if(difference[3] > 1) {
                            timeAgo = difference[3]+" mins ago";
                        }
                    } else {
                        if(difference[4] > 0) {
                            timeAgo = difference[4]+" sec ago";
                            if(difference[4] > 1) {
                                timeAgo = difference[4]+" secs ago";
                            }
                        } else {
                            timeAgo = "just now";
                        }
                    }
                }
            }
        }

        return timeAgo;
    }

    /**
     * Splits endDate minus startDate into whole weeks, days, hours, minutes and seconds, each
     * taken from what the larger units leave, returned in that order at indexes 0 to 4. Example: 9
     * days 3 h 5 min 12 s yields {1, 2, 3, 5, 12}; leftover milliseconds are dropped.
     */
    private long[] getDateTimeDifference(Date startDate, Date endDate) {
        //Get time difference
        long diff = endDate.getTime() - startDate.getTime();
        long oneSecond = 1000;
        long oneMin = oneSecond * 60;
        long oneHour = oneMin * 60;
        long oneDay = oneHour * 24;
        long oneWeek = oneDay * 7;

        long numOfWeeks = diff / oneWeek;
        diff = diff % oneWeek;

        long numOfDays = diff / oneDay;
        diff = diff % oneDay;

        long numOfHours = diff / oneHour;
        diff = diff % oneHour;

        long numOfMinutes = diff / oneMin;

        long numOfSeconds = (diff % oneMin) / oneSecond;

        long differences[] = new long[5];
        differences[0] = numOfWeeks;
        differences[1] = numOfDays;
        differences[2] = numOfHours;
        differences[3] = numOfMinutes;
        differences[4] = numOfSeconds;

        return differences;
    }

    /**
     * Brings the header at position 0 back into view.
     */
    public void scrollToTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

}
