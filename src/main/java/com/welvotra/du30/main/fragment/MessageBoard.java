/*
 * Shows the message board. The root view is inflated and handed to MessageBoardController only
 * once, then reused when the view is recreated. Each call installs the toolbar as the action bar
 * with the title hidden and records FRAG_MESSAGE_BOARD. Unlike the Gallery tab, it does not change
 * the bottom-navigation selection. Back replaces it with Videos.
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
import com.welvotra.du30.main.controller.MessageBoardController;

public class MessageBoard extends BaseFragment {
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
        // A cached rootView means the controller and its loaded content survive view recreation
        // instead of being built again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_board, null);
            MessageBoardController controller = new MessageBoardController(mScreen);
            controller.initialize(rootView);
        }

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        mScreen.setSupportActionBar(toolbar);
        mScreen.getSupportActionBar().setDisplayShowTitleEnabled(false);

        AppConstants.FRAG_CURRENT = AppConstants.FRAG_MESSAGE_BOARD;

        return rootView;
    }

    @Override
    public void onBackPressed() {
        mScreen.switchFragment(new Videos(), R.id.container, AppConstants.FRAG_VIDEOS, false, true);
    }
}
