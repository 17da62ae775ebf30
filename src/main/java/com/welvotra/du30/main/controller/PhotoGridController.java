/*
 * Shows an album's photos in a two-column grid and pages in more entries from PhotoGridModel as
 * the user nears the end. initialize must run first: it restores the stored list from PhotosTable
 * and the last fetched page number from shared preferences, and fetches at once only if nothing is
 * stored. requestFeed holds back overlapping loads, appends each page to mList and saves the page
 * number per album, while a swipe-refresh restarts at page 1 and empties the list. Tapping a cell
 * opens PhotoView with the whole list and the tapped index.
 */
package com.welvotra.du30.main.controller;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.R;
import com.welvotra.du30.database.tables.PhotosTable;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.fragment.PhotoView;
import com.welvotra.du30.main.model.PhotoGridModel;
import com.welvotra.du30.views.PhotoGridItemDecoration;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoGridController {

    private MainScreen mScreen;
    private PhotoGridModel mModel;
    private GridLayoutManager mLayoutManager;
    private PhotoGridAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefresher;

    /**
     * Raw photo entries; the adapter takes each image path from the field after a caret. Replaced
     * by the stored list in initialize.
     */
    private ArrayList<String> mList = new ArrayList<>();

    /**
     * Last page fetched. It is restored per album in initialize so paging continues after the
     * stored pages; 0 means the next request is page 1.
     */
    private int requestCount = 0;
    private boolean isDownloading = false;
    private boolean isLimitReached = false;

    private int albumID;

    public PhotoGridController(MainScreen screen) {
        mScreen = screen;
        mModel = new PhotoGridModel(mScreen);
    }

    public void initialize(View view, int albumID) {
        this.albumID = albumID;
        // The key is SP_PHOTOS_COUNT, an underscore and the album ID, so album 7 uses
        // SP_PHOTOS_COUNT + "_7"; the same key is written after each non-empty page.
        requestCount = mScreen.getSharedPreferences().getInt(AppConstants.SP_PHOTOS_COUNT + "_" + albumID, 0);
        mList = new PhotosTable().getImages(albumID);
        mRefresher = view.findViewById(R.id.srl_refresher);
        mRecyclerView = view.findViewById(R.id.rv_photo_grid);

        //Init the swipe refresher
        mRefresher.setColorSchemeColors(ContextCompat.getColor(mScreen, R.color.colorPrimary), ContextCompat.getColor(mScreen, R.color.colorAccent));

        //Set up the two-column grid
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(mScreen, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new PhotoGridItemDecoration(10, 2));

        mAdapter = new PhotoGridAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Fetches only when nothing is stored for this album; otherwise the stored entries show
        // until the user scrolls or refreshes.
        if(mList.size() <= 0) {
            requestFeed();
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //If scrolled downwards
                if (dy > 0) {
                    int visibleItemCount = mRecyclerView.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // Loads once five or fewer items remain past the visible ones. Example: 40
                    // items, 10 visible, first visible 26 gives 30 <= 31, which triggers a load.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                        requestFeed();
                    }
                }
            }
        });

        mRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset to 0 so the pre-increment requests page 1, whose reply clears the old
                // entries.
                requestCount = 0;
                isLimitReached = false;
                requestFeed();
            }
        });
    }

    /**
     * Requests the next page of this album unless one is in flight or the last page was empty. The
     * counter is raised before the call and lowered again when the reply fails or is empty, so the
     * saved page and the next requested page stay in step.
     */
    private void requestFeed() {
        if(!isLimitReached && !isDownloading) {
            isDownloading = true;
            // Queued with post, so the spinner is switched on from the view's message queue rather
            // than inside this call, including the call made during initialize.
            mRefresher.post(new Runnable() {
                @Override
                public void run() {
                    //Show the progress loader
                    mRefresher.setRefreshing(true);
                }
            });

            mModel.getPhotos(albumID, ++requestCount, new PhotoGridModel.OnPhotosRetrieveListener() {
                @Override
                public void onRetrieve(boolean status, ArrayList<String> photos) {
                    isDownloading = false;
                    mRefresher.setRefreshing(false);
                    // This runs before status is checked, so a failed or empty first page also
                    // empties the list, and the adapter is told so.
                    if(requestCount == 1) {
                        mList.clear();
                        refreshList();
                    }

                    if(status) {
                        if(photos.size() > 0) {
                            //Add the new entries
                            for(String photo : photos) {
                                mList.add(photo);
                            }

                            refreshList();

                            //Store the request count in shared preferences
                            SharedPreferences.Editor editor = mScreen.getSharedPreferences().edit();
                            // Saved only after a non-empty page; commit writes synchronously
                            // before returning.
                            editor.putInt(AppConstants.SP_PHOTOS_COUNT + "_" + albumID, requestCount);
                            editor.commit();

                        } else {
                            // An empty page ends paging until a refresh and undoes the increment.
                            isLimitReached = true;
                            requestCount--;
                        }
                    } else {
                        // A failure undoes the increment so the same page is asked for again next
                        // time.
                        requestCount--;
                    }
                }
            });
        }
    }

    private void refreshList() {
        mScreen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridViewHolder> {

        @Override
        public PhotoGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mScreen).inflate(R.layout.content_rv_photo_grid, parent, false);
            return new PhotoGridViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PhotoGridViewHolder holder, final int position) {
            // Each entry must hold a caret followed by text: the second caret-separated field is
            // the image path, used both as the load URL and as the memory cache key. Example: an
            // entry a^b gives b.
            final String photoPath = mList.get(position).split("\\^")[1];
            // A load still pending from the photo this cell showed before is dropped.
            Picasso.with(mScreen).cancelRequest(holder.imgThumbnail);
            if(mScreen.getBitmapFromMemCache(photoPath) != null) {
                holder.imgThumbnail.setImageBitmap(mScreen.getBitmapFromMemCache(photoPath));
            } else {
                Picasso.with(mScreen)
                        .load(photoPath)
                        .placeholder(R.drawable.img_placeholder)
                        .error(R.drawable.img_placeholder_error)
                        .into(holder.imgThumbnail, new Callback() {
                            @Override
                            public void onSuccess() {
                                Bitmap bitmap = ((BitmapDrawable)holder.imgThumbnail.getDrawable()).getBitmap();
                                mScreen.addBitmapToMemoryCache(photoPath, bitmap);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

            // Hands PhotoView the full entry list and this cell's position, so it can open at the
            // tapped photo.
            holder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoView frag = new PhotoView();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList(AppConstants.BUNDLE_PHOTO_LIST, mList);
                    bundle.putInt(AppConstants.BUNDLE_SELECTED_INDEX, position);
                    frag.setArguments(bundle);
                    mScreen.switchFragment(frag, R.id.container, AppConstants.FRAG_PHOTO_VIEW, true, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();

        }
    }

    private class PhotoGridViewHolder extends RecyclerView.ViewHolder {

        ImageView imgThumbnail;

        public PhotoGridViewHolder(View itemView) {
            super(itemView);

            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
        }
    }

}
