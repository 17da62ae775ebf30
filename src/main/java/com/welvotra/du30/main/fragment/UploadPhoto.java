/*
 * Shows one saved image before it is uploaded to an album, under a toolbar with a back arrow.
 * onCreate keeps the hosting MainScreen. onCreateView inflates the layout, marks this fragment as
 * current in AppConstants, wires the toolbar, and passes the view and the image path to a new
 * UploadPhotoController.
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
import com.welvotra.du30.main.controller.UploadPhotoController;

/**
 * Shows a picked image and uploads it to an album. Needs the bundle_image_path argument, the
 * path of the saved image file.
 */
public class UploadPhoto extends BaseFragment {
    private MainScreen mScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreen = (MainScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upload_photo, null);
        // Set on each view creation, because the shared field reflects whichever fragment built
        // its view last.
        AppConstants.FRAG_CURRENT = AppConstants.FRAG_UPLOAD_IMAGE;

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.getMenu().clear();
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScreen.onBackPressed();
            }
        });

        // getString returns null when the key is absent, so the controller would get a null path;
        // with no arguments bundle at all, this line throws.
        String imagePath = getArguments().getString(AppConstants.BUNDLE_IMAGE_PATH);
        UploadPhotoController controller = new UploadPhotoController(mScreen);
        controller.initialize(v, imagePath);

        return v;
    }

    @Override
    public void onBackPressed() {
        // Removes this fragment from the back stack immediately, returning to the screen that
        // added it.
        mScreen.getSupportFragmentManager().popBackStackImmediate();
    }
}
