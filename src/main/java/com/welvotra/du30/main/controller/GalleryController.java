/*
 * Shows a paged list of albums in a RecyclerView, starting from the rows kept in AlbumsTable and
 * fetching more pages from GalleryModel. initialize must run first: it wires the views and the
 * adapter, and sets three triggers for requestFeed: an empty stored list, scrolling near the end
 * and pull-to-refresh. requestFeed shares a page counter and two flags with its callback. The
 * callback appends each non-empty page to mList, saves the page number to shared preferences and
 * asks the adapter to redraw. Tapping a row opens that album's photo grid.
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
import com.welvotra.du30.database.tables.AlbumsTable;
import com.welvotra.du30.handler.AlbumsHandler;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.fragment.PhotoGrid;
import com.welvotra.du30.main.model.GalleryModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import valritia.framework.utilities.DateUtil;

import java.util.ArrayList;

public class GalleryController
{
    private MainScreen mScreen;
    private GalleryModel mModel;

    /**
     * Backing list for AlbumAdapter. initialize replaces it with the stored albums, and each
     * loaded page is appended to its end in order.
     */
    private ArrayList<AlbumsHandler> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private AlbumAdapter mAdapter;
    private SwipeRefreshLayout mRefresher;
    private AppBarLayout mAppBarLayout;
    /**
     * Number of the last page asked for. It is saved only after a non-empty page and stepped back
     * after an empty or failed one, so the next request continues from the last page that had
     * rows.
     */
    private int requestCount = 0;
    /**
     * Set while a request is in flight. requestFeed does nothing until the callback clears it, so
     * a burst of scroll events starts only one request.
     */
    private boolean isDownloading = false;
    /**
     * Set once a page comes back empty. Paging stays stopped until a pull-to-refresh clears it.
     */
    private boolean isLimitReached = false;

    public GalleryController(MainScreen screen)
    {
        mScreen = screen;
        mModel = new GalleryModel(mScreen);
    }

    public void initialize(View v)
    {
        // The saved count is read before any request, because requestFeed asks for the page after
        // it.
        requestCount = mScreen.getSharedPreferences().getInt(AppConstants.SP_ALBUMS_COUNT, 0);
        mList = new AlbumsTable().getAlbums();

        mRecyclerView = v.findViewById(R.id.rv_albums);
        mRefresher = v.findViewById(R.id.srl_refresher);
        mAppBarLayout = v.findViewById(R.id.app_bar_layout);
        mRefresher.setColorSchemeColors(ContextCompat.getColor(mScreen, R.color.colorPrimary),
                ContextCompat.getColor(mScreen, R.color.colorAccent));

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0),
                // so a refresh can't start while the bar is collapsed.
                mRefresher.setEnabled(verticalOffset == 0);
            }
        });

        mLayoutManager = new LinearLayoutManager(mScreen);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AlbumAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // An empty stored list loads a page at once. Otherwise the stored rows are shown and new
        // pages wait for scrolling.
        if (mList.size() <= 0) {
            requestFeed();
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked. With 20 items, 4 visible and the first
                // visible at 11, 20 - 4 = 16 <= 11 + 5 = 16, so the next page is requested.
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
                // Resetting to 0 makes the next request page 1, whose callback clears mList first,
                // so a refresh replaces the list instead of appending to it.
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
            // The counter is incremented before the call, so the model gets the new page number: a
            // saved count of 3 asks for page 4.
            mModel.getAlbums(++requestCount, new GalleryModel.OnAlbumRetrieveListener() {
                @Override
                public void onRetrieve(boolean status, ArrayList<AlbumsHandler> data)
                {
                    // The flag is cleared before any branch, so the next trigger can request again
                    // whatever this page held.
                    isDownloading = false;
                    mRefresher.setRefreshing(false);

                    // This runs before the status check. A failed or empty first page therefore
                    // still clears the list, and the adapter is told so.
                    if (requestCount == 1) {
                        mList.clear();
                        refreshList();
                    }

                    if (status) {
                        if (data.size() > 0) {
                            for (AlbumsHandler handler : data) {
                                mList.add(handler);
                            }
                            refreshList();
                            // The count is saved only here, after rows were added, so a later
                            // initialize resumes after the last page that had data.
                            SharedPreferences.Editor editor = mScreen.getSharedPreferences().edit();
                            editor.putInt(AppConstants.SP_ALBUMS_COUNT, requestCount);
                            editor.commit();
                        } else {
                            // An empty page marks the end of the feed. The counter steps back so
                            // it again names the last page with rows.
                            isLimitReached = true;
                            requestCount = requestCount - 1;
                        }
                    } else {
                        // On failure the counter steps back, so the next trigger retries the same
                        // page number.
                        requestCount = requestCount - 1;
                    }
                }
            });
        }
    }

    /**
     * The adapter is notified through runOnUiThread, so the model's callback can call this from
     * any thread.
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

    /**
     * Binds each mList row: title, publish date converted from the database format to the display
     * format, cover photo, and a click that opens the album.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<AlbumItemViewHolder>
    {
        @Override
        public AlbumItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(mScreen).inflate(R.layout.content_rv_albums, parent, false);
            return new AlbumItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final AlbumItemViewHolder holder, int position)
        {
            final AlbumsHandler handler = mList.get(position);
            holder.tvAlbumName.setText(handler.getAlbumName());
            holder.tvDatePublished.setText("PUBLISHED ON " + DateUtil.getDate(AppConstants.DATE_DISPLAY_FORMAT,
                    DateUtil.parseDate(AppConstants.DATE_DB_FORMAT, handler.getDatePublished())));

            // Cover photos are read from the screen's memory cache first. Picasso is only used on
            // a miss. A load still pending from the album this row showed before is dropped.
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
                                // The loaded image is read back from the ImageView and cached
                                // under its path, so later binds of the same cover skip Picasso.
                                Bitmap bitmap = ((BitmapDrawable) holder.imgCoverPhoto.getDrawable()).getBitmap();
                                mScreen.addBitmapToMemoryCache(handler.getCoverPhotoPath(), bitmap);
                            }

                            // On failure the error placeholder stays and nothing is cached, so the
                            // next bind of this row tries the load again.
                            @Override
                            public void onError() { }
                        });
            }

            holder.vTapListener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The album id travels to PhotoGrid in its arguments bundle under
                    // BUNDLE_ALBUM_ID.
                    PhotoGrid frag = new PhotoGrid();
                    Bundle bundle = new Bundle();
                    bundle.putInt(AppConstants.BUNDLE_ALBUM_ID, handler.getId());
                    frag.setArguments(bundle);
                    mScreen.switchFragment(frag, R.id.container, AppConstants.FRAG_PHOTO_GRID, true, false);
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
     * Finds the row's views once when the row is inflated, so binding only sets their content.
     */
    private class AlbumItemViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvAlbumName;
        TextView tvDatePublished;
        ImageView imgCoverPhoto;
        View vTapListener;

        public AlbumItemViewHolder(View itemView)
        {
            super(itemView);

            tvAlbumName = itemView.findViewById(R.id.tv_album_title);
            tvDatePublished = itemView.findViewById(R.id.tv_date_published);
            imgCoverPhoto = itemView.findViewById(R.id.img_cover_photo);
            vTapListener = itemView.findViewById(R.id.listener);
        }
    }
}
