/*
 * Shows a set of photos in full screen with a close icon in the toolbar. The photo list and the
 * selected index are taken from the arguments and handed to PhotoViewController along with this
 * fragment. Pressing the toolbar icon or back pops this fragment off the back stack through the
 * activity.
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
import com.welvotra.du30.main.controller.PhotoViewController;

public class PhotoView extends BaseFragment {
    private MainScreen mScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreen = (MainScreen)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_view, null);
        AppConstants.FRAG_CURRENT = AppConstants.FRAG_PHOTO_VIEW;

        initialize(v);
        return v;
    }

    private void initialize(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.getMenu().clear();
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScreen.onBackPressed();
            }
        });

        Bundle bundle = getArguments();
        PhotoViewController controller = new PhotoViewController(mScreen, this);
        // The arguments must include BUNDLE_PHOTO_LIST. A missing BUNDLE_SELECTED_INDEX reads as
        // 0, the first photo.
        controller.initialize(v,
                bundle.getStringArrayList(AppConstants.BUNDLE_PHOTO_LIST),
                bundle.getInt(AppConstants.BUNDLE_SELECTED_INDEX));
    }

    @Override
    public void onBackPressed() {
        // Returns to whatever screen opened the photo view instead of switching to a fixed tab.
        mScreen.getSupportFragmentManager().popBackStackImmediate();
    }
}
