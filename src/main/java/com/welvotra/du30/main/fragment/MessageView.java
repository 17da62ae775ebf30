/*
 * Shows a single message with its image. The message id and image path are read from the arguments
 * and handed to MessageViewController, which also handles scrollToTop. The toolbar's back arrow
 * sends the user back through the activity. Back pops the fragment back stack immediately instead
 * of switching to another screen.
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
import com.welvotra.du30.main.controller.MessageViewController;

public class MessageView extends BaseFragment {
    private MainScreen mScreen;
    private MessageViewController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreen = (MainScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_view, null);
        AppConstants.FRAG_CURRENT = AppConstants.FRAG_MESSAGE_VIEW;

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // The toolbar is used on its own, not as the action bar, so any menu items are cleared and
        // the navigation click is set here.
        toolbar.getMenu().clear();
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScreen.onBackPressed();
            }
        });

        String imagePath = getArguments().getString(AppConstants.BUNDLE_IMAGE_PATH);
        int messageId = getArguments().getInt(AppConstants.BUNDLE_MESSAGE_ID);
        mController = new MessageViewController(mScreen);
        mController.initialize(v, messageId, imagePath);

        return v;
    }

    public void scrollToTop() {
        mController.scrollToTop();
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns to whatever screen added this one, unlike the tab screens,
        // which always switch to Videos.
        mScreen.getSupportFragmentManager().popBackStackImmediate();
    }
}
