/*
 * Shows a paged list of message board posts in a RecyclerView, starting from the rows in
 * MessageBoardTable and fetching more pages from MessageBoardModel. initialize must run first: it
 * wires the views and the adapter, and calls requestFeed when the stored list is empty, when the
 * list is scrolled near its end and on pull-to-refresh. requestFeed and its callback share a page
 * counter and two flags. Non-empty pages are appended to mList and the page number is saved to
 * shared preferences. A tap opens MessageView for photo posts and MessageVideoView for the rest,
 * under the tags MainScreenController checks when the Message tab is pressed.
 */
package com.welvotra.du30.main.controller;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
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
import com.welvotra.du30.database.tables.MessageBoardTable;
import com.welvotra.du30.handler.MessageBoardHandler;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.fragment.MessageVideoView;
import com.welvotra.du30.main.fragment.MessageView;
import com.welvotra.du30.main.model.MessageBoardModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import valritia.framework.utilities.DateUtil;

import java.util.ArrayList;

public class MessageBoardController
{
    private MainScreen mScreen;
    private MessageBoardModel mModel;

    /**
     * Backing list for MessageBoardAdapter. initialize replaces it with the stored messages, and
     * each loaded page is appended to its end.
     */
    private ArrayList<MessageBoardHandler> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MessageBoardAdapter mAdapter;
    private SwipeRefreshLayout mRefresher;
    private AppBarLayout mAppBarLayout;
    /**
     * Last page number asked for. It is saved after a non-empty page and stepped back after an
     * empty or failed one.
     */
    private int requestCount = 0;
    /**
     * Blocks a second request until the running one's callback clears it.
     */
    private boolean isDownloading = false;
    /**
     * Set when a page comes back empty. Paging stops until a pull-to-refresh resets it.
     */
    private boolean isLimitReached = false;

    public MessageBoardController(MainScreen screen)
    {
        mScreen = screen;
        mModel = new MessageBoardModel(mScreen);
    }

    public void initialize(View v)
    {
        // Read before the first request, because requestFeed asks for the page after the saved
        // one.
        requestCount = mScreen.getSharedPreferences().getInt(AppConstants.SP_MESSAGE_BOARD_COUNT, 0);
        mList = new MessageBoardTable().getMessages();

        mRecyclerView = v.findViewById(R.id.rv_messages);
        mRefresher = v.findViewById(R.id.srl_refresher);
        mAppBarLayout = v.findViewById(R.id.app_bar_layout);
        mRefresher.setColorSchemeColors(ContextCompat.getColor(mScreen, R.color.colorPrimary),
                ContextCompat.getColor(mScreen, R.color.colorAccent));

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                // Pull-to-refresh works only when the app bar is fully expanded, that is at offset
                // 0.
                mRefresher.setEnabled(verticalOffset == 0);
            }
        });

        mLayoutManager = new LinearLayoutManager(mScreen);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MessageBoardAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Only an empty stored list triggers a load here. Stored rows are shown as they are until
        // the user scrolls or refreshes.
        if (mList.size() <= 0) {
            requestFeed();
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Checked on downward scrolls only. With 30 items, 5 visible and the first visible
                // at 20, 30 - 5 = 25 <= 20 + 5 = 25, so the next page is requested.
                if (dy > 0) {
                    int visibleItemCount = mRecyclerView.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                        requestFeed();
                    }
                }
            }
        });

        mRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // Page 1 comes next, and its callback clears mList before adding, so a refresh
                // replaces the board instead of extending it.
                requestCount = 0;
                isLimitReached = false;
                requestFeed();
            }
        });
    }

    private void requestFeed()
    {
        if (!isLimitReached && !isDownloading) {
            isDownloading = true;
            mRefresher.post(new Runnable() {
                @Override
                public void run()
                {
                    mRefresher.setRefreshing(true);
                }
            });
            // Pre-increment: the model receives the new page number, for example page 1 after a
            // refresh.
            mModel.getMessages(++requestCount, new MessageBoardModel.OnMessageRetrieveListener() {
                @Override
                public void onRetrieve(boolean status, ArrayList<MessageBoardHandler> data)
                {
                    // Cleared first, so any outcome below lets the next trigger request again.
                    isDownloading = false;
                    mRefresher.setRefreshing(false);

                    // The list is cleared before the status check, so a failed or empty first page
                    // also clears it, and the adapter is told so.
                    if (requestCount == 1) {
                        mList.clear();
                        refreshList();
                    }

                    if (status) {
                        if (data.size() > 0) {
                            for (MessageBoardHandler handler : data) {
                                mList.add(handler);
                            }
                            refreshList();
                            // Saving only after rows were added means a later initialize continues
                            // after the last page with data.
                            SharedPreferences.Editor editor = mScreen.getSharedPreferences().edit();
                            editor.putInt(AppConstants.SP_MESSAGE_BOARD_COUNT, requestCount);
                            editor.commit();
                        } else {
                            // An empty page ends paging, and the counter steps back to the last
                            // page that had rows.
                            isLimitReached = true;
                            requestCount = requestCount - 1;
                        }
                    } else {
                        // A failed request steps the counter back, so the same page is asked for
                        // again next time.
                        requestCount = requestCount - 1;
                    }
                }
            });
        }
    }

    /**
     * Notifies the adapter on the UI thread, so the model's callback may call this from any
     * thread.
     */
    private void refreshList()
    {
        mScreen.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private class MessageBoardAdapter extends RecyclerView.Adapter<MessageBoardViewHolder>
    {
        @Override
        public MessageBoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Rows use the album row layout. The post title goes into its album title view, and
            // the play icon view is found by id in the same layout.
            View v = LayoutInflater.from(mScreen).inflate(R.layout.content_rv_albums, parent, false);
            return new MessageBoardViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MessageBoardViewHolder holder, int position)
        {
            final MessageBoardHandler handler = mList.get(position);
            holder.tvTitle.setText(handler.getTitle());
            holder.tvDatePublished.setText("PUBLISHED ON " + DateUtil.getDate(AppConstants.DATE_DISPLAY_FORMAT,
                    DateUtil.parseDate(AppConstants.DATE_DB_FORMAT, handler.getDatePublished())));

            // The play icon is shown only for video posts. Because the row is reused, it is hidden
            // again for every other type.
            if (handler.getType().equals(AppConstants.MSG_TYPE_VIDEO)) {
                holder.imgPlay.setVisibility(View.VISIBLE);
            } else {
                holder.imgPlay.setVisibility(View.GONE);
            }

            // Memory cache first, Picasso only on a miss. A load still pending from the board this
            // row showed before is dropped.
            Picasso.with(mScreen).cancelRequest(holder.imgCoverPhoto);
            if (mScreen.getBitmapFromMemCache(handler.getCoverPhotoPath()) != null) {
                holder.imgCoverPhoto.setImageBitmap(mScreen.getBitmapFromMemCache(handler.getCoverPhotoPath()));
            } else {
                Picasso.with(mScreen).load(handler.getCoverPhotoPath())
                        .placeholder(R.drawable.img_placeholder)
                        .error(R.drawable.img_placeholder_error)
                        .into(holder.imgCoverPhoto, new Callback() {
                            @Override
                            public void onSuccess()
                            {
                                // The drawn image is cached under its path, so the next bind of
                                // the same post reads it from memory.
                                Bitmap bitmap = ((BitmapDrawable) holder.imgCoverPhoto.getDrawable()).getBitmap();
                                mScreen.addBitmapToMemoryCache(handler.getCoverPhotoPath(), bitmap);
                            }

                            // On failure the error placeholder stays and nothing is cached, so a
                            // later bind retries.
                            @Override
                            public void onError() { }
                        });
            }

            holder.vTapListener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The message id is always passed on. A path is added below, and which path
                    // depends on the type.
                    Bundle bundle = new Bundle();
                    bundle.putInt(AppConstants.BUNDLE_MESSAGE_ID, handler.getId());

                    // Only MSG_TYPE_PHOTO opens MessageView with the image path. Every other type
                    // opens MessageVideoView with the video path.
                    if (handler.getType().equals(AppConstants.MSG_TYPE_PHOTO)) {
                        bundle.putString(AppConstants.BUNDLE_IMAGE_PATH, handler.getCoverPhotoPath());
                        MessageView frag = new MessageView();
                        frag.setArguments(bundle);
                        mScreen.switchFragment(frag, R.id.container, AppConstants.FRAG_MESSAGE_VIEW, true, false);
                    } else {
                        bundle.putString(AppConstants.BUNDLE_VIDEO_PATH, handler.getVideoPath());
                        MessageVideoView frag = new MessageVideoView();
                        frag.setArguments(bundle);
                        mScreen.switchFragment(frag, R.id.container, AppConstants.FRAG_MESSAGE_VIDEO_VIEW, true, false);
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return mList.size();
        }
    }

    /**
     * Finds the row's views once per inflated row, so binding only updates them.
     */
    private class MessageBoardViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imgCoverPhoto;
        ImageView imgPlay;
        TextView tvTitle;
        TextView tvDatePublished;
        View vTapListener;

        public MessageBoardViewHolder(View itemView)
        {
            super(itemView);
            imgCoverPhoto = itemView.findViewById(R.id.img_cover_photo);
            tvTitle = itemView.findViewById(R.id.tv_album_title);
            tvDatePublished = itemView.findViewById(R.id.tv_date_published);
            vTapListener = itemView.findViewById(R.id.listener);
            imgPlay = itemView.findViewById(R.id.img_play);
        }
    }
}
