/*
 * Shows a swipeable set of photos inside the PhotoView fragment and opens a comments dialog for
 * whichever photo is on screen. Each list entry packs a photo id and an image path separated by
 * "^". The pager adapter hands the path part to a PhotoItem page, while the comments button sends
 * the id part to DialogPhotoComments. initialize must run before the pager is shown, since it
 * stores the list that the adapter counts and reads.
 */
package com.welvotra.du30.main.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.R;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.fragment.DialogPhotoComments;
import com.welvotra.du30.main.fragment.PhotoItem;
import com.welvotra.du30.main.fragment.PhotoView;

import java.util.ArrayList;

public class PhotoViewController {

    private MainScreen mScreen;
    private PhotoView parentFragment;
    private ViewPager mPager;
    /**
     * Starts empty, so the adapter reports zero pages until initialize replaces it with the
     * caller's list.
     */
    private ArrayList<String> photos = new ArrayList<>();

    public PhotoViewController(MainScreen screen, PhotoView parent){
        mScreen = screen;
        parentFragment = parent;
    }

    /**
     * selectedIndex picks the first page shown, reached with a smooth scroll. The list is stored
     * by reference, so this field and the parameter captured by the click listener are the same
     * object.
     */
    public void initialize(View view, final ArrayList<String> photos, int selectedIndex){
        this.photos = photos;
        mPager = view.findViewById(R.id.view_pager);
        // The child fragment manager is used because the pages are nested inside the PhotoView
        // fragment rather than directly in the activity.
        mPager.setAdapter(new PagerAdapter(parentFragment.getChildFragmentManager()));
        mPager.setCurrentItem(selectedIndex, true);

        view.findViewById(R.id.btn_view_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // entries are "<photo id>^<image path>"
                String photoID = photos.get(mPager.getCurrentItem()).split("\\^")[0];
                DialogPhotoComments dialog = new DialogPhotoComments();
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.BUNDLE_PHOTO_ID, photoID);
                dialog.setArguments(bundle);
                // The dialog is attached to the screen's fragment manager, separate from the child
                // manager that holds the pages.
                dialog.show(mScreen.getFragmentManager(), null);
            }
        });
    }

    private void showCommentsDialog(String photoID) {
        String url = AppConstants.getPhotoCommentsUrl().replace("<photo_id>", photoID)
                .replace("<user_id>", "" + (new UserTable().getUser().getUserID()));
        final ProgressDialog loading = new ProgressDialog(mScreen);
        loading.setMessage("loading...");

        AlertDialog.Builder alert = new AlertDialog.Builder(mScreen);
        alert.setTitle("Comments");
        WebView wv = new WebView(mScreen);
        wv.loadUrl(url);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.dismiss();
                super.onPageFinished(view, url);
            }
        });

        alert.setView(wv);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Builds a new PhotoItem for each requested position. As a state adapter it may drop and
     * recreate off-screen pages, so each page carries only its path in its arguments.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter{

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PhotoItem frag = new PhotoItem();
            Bundle bundle = new Bundle();
            bundle.putString(AppConstants.BUNDLE_IMAGE_PATH,
                    photos.get(position).split("\\^")[1]);
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public int getCount() {
            return photos.size();
        }
    }
}
