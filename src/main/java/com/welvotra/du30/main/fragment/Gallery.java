/*
 * Shows the Gallery tab. The inflated root view is kept in a field, so GalleryController is built
 * and initialized only once however many times the fragment's view is recreated. The tab
 * selection, the toolbar setup and the FRAG_CURRENT marker are redone on every call. Back replaces
 * the screen with Videos.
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
import com.welvotra.du30.main.controller.GalleryController;
import com.welvotra.du30.main.controller.MainScreenController;

public class Gallery extends BaseFragment {
    private MainScreen mScreen;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreen = (MainScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment returns from the back stack, onCreateView runs again; reusing rootView
        // keeps the controller's existing state and avoids loading it a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gallery, null);
            GalleryController controller = new GalleryController(mScreen);
            controller.initialize(rootView);
        }
        // Done outside the null check so the GALLERY tab is highlighted every time the view is
        // shown, not just the first time.
        mScreen.switchNavigation(MainScreenController.BottomNavigation.GALLERY);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        mScreen.setSupportActionBar(toolbar);
        mScreen.getSupportActionBar().setDisplayShowTitleEnabled(false);

        AppConstants.FRAG_CURRENT = AppConstants.FRAG_GALLERY;

        return rootView;
    }

    @Override
    public void onBackPressed() {
        mScreen.switchFragment(new Videos(), R.id.container, AppConstants.FRAG_VIDEOS, false, true);
    }
}
