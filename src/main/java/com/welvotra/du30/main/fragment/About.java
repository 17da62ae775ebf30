/*
 * Shows the About section. Each time the view is created it records FRAG_ABOUT as the current
 * screen, selects the ABOUT tab, installs the layout's toolbar as the activity's action bar with
 * the title hidden, and hands the view to AboutController. Back replaces it with a new Videos
 * fragment.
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
import com.welvotra.du30.main.controller.AboutController;
import com.welvotra.du30.main.controller.MainScreenController;

public class About extends BaseFragment {
    private MainScreen mScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by MainScreen; any other activity makes this cast throw.
        mScreen = (MainScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, null);
        // A shared static marker that other code can read to tell which top-level screen is shown.
        AppConstants.FRAG_CURRENT = AppConstants.FRAG_ABOUT;

        initialize(v);
        return v;
    }

    private void initialize(View v) {
        mScreen.switchNavigation(MainScreenController.BottomNavigation.ABOUT);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        mScreen.setSupportActionBar(toolbar);
        mScreen.getSupportActionBar().setDisplayShowTitleEnabled(false);

        AboutController  controller = new AboutController(mScreen, this);
        controller.initialize(v);
    }

    @Override
    public void onBackPressed() {
        // Back replaces this screen with a new Videos fragment rather than popping the back stack.
        mScreen.switchFragment(new Videos(), R.id.container, AppConstants.FRAG_VIDEOS, false, true);
    }
}
