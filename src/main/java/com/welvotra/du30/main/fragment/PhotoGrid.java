/*
 * Shows the photos of one album in a grid below a toolbar with a back arrow. onCreate keeps the
 * hosting MainScreen. onCreateView inflates the layout, records this fragment as current in the
 * shared AppConstants field, wires the toolbar, and hands the view and the album id to a new
 * PhotoGridController.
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
import com.welvotra.du30.main.controller.PhotoGridController;

/**
 * The photos of one album in a grid. Needs the bundle_album_id (int) argument.
 */
public class PhotoGrid extends BaseFragment {
    private MainScreen mScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a MainScreen; any other host throws
        // ClassCastException here.
        mScreen = (MainScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_grid, null);
        // Set on every view creation, so it is right again when PhotoView is popped off this
        // screen.
        AppConstants.FRAG_CURRENT = AppConstants.FRAG_PHOTO_GRID;

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.getMenu().clear();
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the arrow through MainScreen's back handling, as the device back key
                // would, instead of popping the stack directly.
                mScreen.onBackPressed();
            }
        });

        // Requires an arguments bundle: without one this line throws, and a bundle without the key
        // yields album id 0.
        int albumId = getArguments().getInt(AppConstants.BUNDLE_ALBUM_ID);
        PhotoGridController controller = new PhotoGridController(mScreen);
        controller.initialize(v, albumId);

        return v;
    }

    @Override
    public void onBackPressed() {
        // Pops this fragment off the back stack at once, so the screen below it is shown again.
        mScreen.getSupportFragmentManager().popBackStackImmediate();
    }
}
