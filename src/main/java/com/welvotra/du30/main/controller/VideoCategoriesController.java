/*
 * Shows a vertical list of video categories, each row holding a horizontal list of videos, and
 * loads more pages from VideoCategoriesModel as the user scrolls either list. initialize has to
 * run first: it reads the saved category page count, loads cached categories from
 * VideoCategoriesTable into mList, wires the views, and requests the next page only when that
 * cache is empty. CategoryAdapter reads mList directly, so requestFeed appends to it and then
 * notifies on the UI thread. Each row's VideosAdapter is given the category's video list, which
 * that row's scroll listener extends page by page. updateRating copies a rating left in
 * AppConstants into the matching cached video.
 */
package com.welvotra.du30.main.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.R;
import com.welvotra.du30.database.tables.VideoCategoriesTable;
import com.welvotra.du30.handler.VideoCategoryHandler;
import com.welvotra.du30.handler.VideoItemHandler;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.fragment.Videos;
import com.welvotra.du30.main.model.VideoCategoriesModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoCategoriesController {
    private static final String TAG = VideoCategoriesController.class.getSimpleName();

    private Videos parentFragment;
    private MainScreen mScreen;
    private RecyclerView mRecyclerView;
    private CategoryAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private VideoCategoriesModel mModel;
    /**
     * Backing list for CategoryAdapter. initialize replaces it with the table's categories, a
     * response for page 1 clears it, and later pages append to it.
     */
    private ArrayList<VideoCategoryHandler> mList = new ArrayList<>();
    private SwipeRefreshLayout mRefresher;

    /**
     * Together these three gate requestFeed: isDownloading stops overlapping requests,
     * isLimitReached is set once a page comes back empty, and requestCount holds the number of the
     * last page that added categories.
     */
    private boolean isDownloading = false;
    private boolean isLimitReached = false;
    private int requestCount = 0;

    public VideoCategoriesController(MainScreen screen) {
        this.mScreen = screen;
        this.mModel = new VideoCategoriesModel(mScreen);
    }

    public void initialize(View view, Videos parentFragment) {
        // Resuming from the stored count means the next fetch asks for the page after the last one
        // saved. For example, a stored 2 makes the next request page 3.
        requestCount = mScreen.getSharedPreferences().getInt(AppConstants.SP_VIDEO_CATEGORIES_COUNT, 0);

        VideoCategoriesTable videoCategoriesTable = new VideoCategoriesTable();
        // Cached categories appear at once; the network is only asked for more below, on scroll,
        // or on refresh.
        mList = videoCategoriesTable.getCategories();

        this.parentFragment = parentFragment;

        mRecyclerView = view.findViewById(R.id.rv_categories);
        mRefresher = view.findViewById(R.id.srl_refresher);
        mRefresher.setColorSchemeColors(ContextCompat.getColor(mScreen, R.color.colorPrimary),
                ContextCompat.getColor(mScreen, R.color.colorAccent));

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mScreen);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CategoryAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // When a cache exists, nothing is fetched until the user scrolls near the end or pulls to
        // refresh.
        if (mList.size() <= 0) requestFeed();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls count, so layout passes with dy 0 and upward scrolls never
                // trigger a fetch.
                if (dy > 0) {
                    int visibleItemCount = mRecyclerView.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // A fetch starts when five or fewer rows lie past the visible ones. With 20
                    // items, 6 visible and the first visible at 9, 20 - 6 = 14 <= 9 + 5, so it
                    // fires. requestFeed drops the call while a download runs or after the limit
                    // is reached.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                        requestFeed();
                    }
                }
            }
        });

        mRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the count to 0 makes the next request page 1, and a non-empty answer
                // to page 1 clears mList, so refreshed categories replace the old ones instead of
                // piling onto them.
                requestCount = 0;
                isLimitReached = false;
                requestFeed();
            }
        });
    }

    /**
     * requestCount is incremented before the call and decremented again on failure or an empty
     * page, so after each response it names the last page that actually added data.
     */
    private void requestFeed() {
        if (!isLimitReached && !isDownloading) {
            isDownloading = true;

            // Posted to the view's queue rather than set directly, so the spinner change runs on
            // the UI thread after the current pass.
            mRefresher.post(new Runnable() {
                @Override
                public void run() {
                    mRefresher.setRefreshing(true);
                }
            });

            mModel.getCategories(++requestCount, new VideoCategoriesModel.OnCategoriesRetrieveListener() {
                @Override
                public void onRetrieve(boolean status, ArrayList<VideoCategoryHandler> data) {
                    // Both indicators are cleared before the status check, so a failed request
                    // does not block later ones.
                    isDownloading = false;
                    mRefresher.setRefreshing(false);

                    if (status) {
                        if (data.size() > 0) {
                            // Only page 1 clears the list; later pages append to what is already
                            // shown.
                            if (requestCount == 1) {
                                mList.clear();
                            }

                            for (VideoCategoryHandler category : data) {
                                mList.add(category);
                            }

                            refreshList();

                            // The count is saved only after a page that brought categories, so the
                            // stored value tracks the last non-empty page.
                            SharedPreferences.Editor editor = mScreen.getSharedPreferences().edit();
                            editor.putInt(AppConstants.SP_VIDEO_CATEGORIES_COUNT, requestCount);
                            editor.commit();
                        } else {
                            // An empty page marks the end of the feed. No scroll fetch goes out
                            // again until a pull-to-refresh clears the flag.
                            isLimitReached = true;
                            requestCount--;
                        }
                    } else requestCount--;
                }
            });
        }
    }

    private void refreshList() {
        // Posting to runOnUiThread keeps the adapter update on the main thread, whatever thread
        // the model's callback arrives on.
        mScreen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Looks through every cached category for the video whose id equals AppConstants.videoID and
     * copies AppConstants.rating into it. VideoDetailsController sets both values after a
     * successful rating.
     */
    public void updateRating() {
        for (VideoCategoryHandler category : mList) {
            for (VideoItemHandler video : category.getVideos()) {
                if (video.getId() == AppConstants.videoID) {
                    video.setRating(AppConstants.rating);
                    video.setHasRated(true);

                    // Both values are reset after a match, so the same rating is not applied again
                    // by a later call.
                    AppConstants.videoID = 0;
                    AppConstants.rating = 0;
                    break;
                }
            }
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        /**
         * The scroll listeners below use this table to store each category's video page count.
         */
        private VideoCategoriesTable videoCategoriesTable = new VideoCategoriesTable();

        public CategoryAdapter() {
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(mScreen);
            View view = layoutInflater.inflate(R.layout.content_rv_categories, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
            final VideoCategoryHandler handler = mList.get(position);

            holder.tvCategory.setText(handler.getCategory());

            // INVISIBLE, unlike GONE, keeps the label's space, so the row keeps the same height
            // whether or not it has videos.
            if (handler.getVideos().size() > 0) holder.tvNoVideos.setVisibility(View.INVISIBLE);
            else holder.tvNoVideos.setVisibility(View.VISIBLE);

            holder.rvVideos.setHasFixedSize(true);

            // A new layout manager and adapter are made on every bind. The adapter is handed the
            // category's video list, which the listener below appends to before notifying it.
            final LinearLayoutManager videosLayoutManager = new LinearLayoutManager(mScreen, LinearLayoutManager.HORIZONTAL, false);
            final VideosAdapter videosAdapter = new VideosAdapter(handler.getVideos());

            holder.rvVideos.setLayoutManager(videosLayoutManager);
            holder.rvVideos.setAdapter(videosAdapter);
            // A recycled row drops the listeners of the positions it showed before.
            holder.rvVideos.clearOnScrollListeners();
            holder.rvVideos.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only rightward scrolls can trigger a page fetch.
                    if(dx > 0){
                        int visibleItemCount = holder.rvVideos.getChildCount();
                        int totalItemCount = videosLayoutManager.getItemCount();
                        int firstVisibleItem = videosLayoutManager.findFirstVisibleItemPosition();

                        // Uses the same five-item threshold as the outer list, applied to this
                        // horizontal list.
                        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                            // The limit, downloading and page-count state live on the category
                            // handler, not the view holder, so they follow the category when rows
                            // are recycled or a refresh replaces the list.
                            if (handler.isLimitReached()) return;
                            if (handler.isDownloading()) return;

                            handler.setIsDownloading(true);
                            holder.pbLoading.setVisibility(View.VISIBLE);

                            // Incremented before the call and decremented below on failure or an
                            // empty page, the same scheme requestFeed uses.
                            handler.setRequestCount(handler.getRequestCount() + 1);

                            mModel.getVideos(handler.getCategoryID(), handler.getRequestCount(), new VideoCategoriesModel.OnVideosRetrieveListener() {
                                @Override
                                public void onRetrieve(boolean status, ArrayList<VideoItemHandler> data) {
                                    // Cleared before the status check, so a failed request does
                                    // not block the next scroll.
                                    handler.setIsDownloading(false);
                                    holder.pbLoading.setVisibility(View.INVISIBLE);

                                    if (status) {
                                        if (data.size() > 0) {
                                            for (VideoItemHandler video : data) {
                                                // New videos are appended to the category's list,
                                                // which is the list given to videosAdapter at bind
                                                // time.
                                                handler.getVideos().add(video);
                                            }

                                            mScreen.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    videosAdapter.notifyDataSetChanged();
                                                }
                                            });

                                            // Stores the category's new page count in the table
                                            // after a page that brought videos.
                                            videoCategoriesTable.updateRequestCount(handler.getCategoryID(), handler.getRequestCount());
                                        } else {
                                            // An empty page stops further video fetches for this
                                            // category handler.
                                            handler.setIsLimitReached(true);
                                            handler.setRequestCount(handler.getRequestCount() - 1);
                                        }
                                    } else {
                                        // On failure the page number is stepped back, so the next
                                        // scroll retries the same page.
                                        handler.setRequestCount(handler.getRequestCount() - 1);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategory;
        RecyclerView rvVideos;
        ProgressBar pbLoading;
        TextView tvNoVideos;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            tvCategory = itemView.findViewById(R.id.tv_category);
            rvVideos = itemView.findViewById(R.id.rv_videos);
            pbLoading = itemView.findViewById(R.id.pb_loading);
            tvNoVideos = itemView.findViewById(R.id.tv_no_videos);
        }
    }

    private class VideosAdapter extends RecyclerView.Adapter<VideoItemViewHolder> {
        /**
         * Holds the list reference it was given. CategoryAdapter's listener adds to
         * handler.getVideos() and then notifies this adapter.
         */
        private ArrayList<VideoItemHandler> videoList;

        public VideosAdapter(ArrayList<VideoItemHandler> videoList) {
            this.videoList = videoList;
        }

        @Override
        public VideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(mScreen);
            View view = layoutInflater.inflate(R.layout.content_rv_videos, parent, false);
            return new VideoItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final VideoItemViewHolder holder, int position) {
            final VideoItemHandler handler = videoList.get(position);
            holder.tvTitle.setText(handler.getTitle());

            // Items of VIDEO_TYPE_VIDEO hide the imgYoutube badge and any other type shows it.
            // imgLive is hidden in both cases.
            if(handler.getType().equals(AppConstants.VIDEO_TYPE_VIDEO)) {
                holder.imgYoutube.setVisibility(View.INVISIBLE);
                holder.imgLive.setVisibility(View.INVISIBLE);
            } else {
                holder.imgYoutube.setVisibility(View.VISIBLE);
                holder.imgLive.setVisibility(View.INVISIBLE);
            }

            // The memory cache is checked first. After Picasso loads a thumbnail, the bitmap now
            // in the view is cached under the same path, so rebinding skips Picasso. A load still
            // pending from the video this cell showed before is dropped.
            Picasso.with(mScreen).cancelRequest(holder.imgThumbnail);
            if (mScreen.getBitmapFromMemCache(handler.getThumbnailPath()) != null)
                holder.imgThumbnail.setImageBitmap(mScreen.getBitmapFromMemCache(handler.getThumbnailPath()));
            else {
                Picasso.with(mScreen).load(handler.getThumbnailPath())
                        .placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder_error)
                        .into(holder.imgThumbnail, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Picasso has just put the loaded image into this view, so the
                                // bitmap is read back from the view's drawable and cached under
                                // the thumbnail path.
                                Bitmap bitmap = ((BitmapDrawable) holder.imgThumbnail.getDrawable()).getBitmap();
                                mScreen.addBitmapToMemoryCache(handler.getThumbnailPath(), bitmap);
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }

            // Items of VIDEO_TYPE_VIDEO go to the in-app player through the parent fragment's
            // controller, with their details in a Bundle under the keys
            // VideoDetailsController.initialize reads. Any other type is opened with an
            // ACTION_VIEW intent on its video path.
            holder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler.getType().equals(AppConstants.VIDEO_TYPE_VIDEO)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(AppConstants.BUNDLE_VIDEO_ID, handler.getId());
                        bundle.putString(AppConstants.BUNDLE_TITLE, handler.getTitle());
                        bundle.putString(AppConstants.BUNDLE_DATE_PUBLISHED, handler.getDatePublished());
                        bundle.putString(AppConstants.BUNDLE_DESCRIPTION, handler.getDescription());
                        bundle.putBoolean(AppConstants.BUNDLE_HAS_RATED, handler.isHasRated());
                        bundle.putFloat(AppConstants.BUNDLE_RATING, handler.getRating());

                        parentFragment.getController().playVideo(handler.getVideoPath(), handler.getThumbnailPath(), bundle);
                    } else
                        mScreen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(handler.getVideoPath())));
                }
            });
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }
    }

    private class VideoItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView imgThumbnail, imgYoutube, imgLive;

        public VideoItemViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_title);
            imgThumbnail = itemView.findViewById(R.id.img_video_thumbnail);
            imgYoutube = itemView.findViewById(R.id.img_youtube);
            imgLive = itemView.findViewById(R.id.img_live);
        }
    }
}
