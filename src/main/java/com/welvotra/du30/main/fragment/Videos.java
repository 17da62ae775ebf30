/*
 * Top-level videos screen: it selects the videos tab in the bottom navigation, installs its own
 * toolbar as the action bar, and creates a VideosController that receives this fragment, so child
 * fragments can reach the controller through getController. Back presses are passed to that
 * controller.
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
import com.welvotra.du30.main.controller.MainScreenController;
import com.welvotra.du30.main.controller.VideosController;

public class Videos extends BaseFragment {

	private MainScreen mScreen;
	private VideosController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreen = (MainScreen) getActivity();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_videos, null);
		initialize(v);
		AppConstants.FRAG_CURRENT = AppConstants.FRAG_VIDEOS;
		return v;
	}
	
	private void initialize(View view) {
		mScreen.switchNavigation(MainScreenController.BottomNavigation.VIDEOS);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		mScreen.setSupportActionBar(toolbar);
		mScreen.getSupportActionBar().setDisplayShowTitleEnabled(false);
		mController = new VideosController(mScreen);
		mController.initialize(view, this);
	}

	@Override
	public void onBackPressed() {
		// mController is only created in onCreateView, so this needs the view to have been built;
		// before that the field is null.
		mController.onBackPressed();
	}
	
	public VideosController getController() {
		// Returns null until onCreateView has run.
		return mController;
	}
}
