/*
 * Detail screen for one video, shown as a child of Videos: it marks itself as the current child,
 * turns on the up arrow, and passes its arguments Bundle to a new VideoDetailsController that
 * fills the view.
 */
package com.welvotra.du30.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.BaseFragment;
import com.welvotra.du30.R;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.controller.VideoDetailsController;

public class VideoDetails extends BaseFragment {

	private MainScreen mScreen;
	private Videos parentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreen = (MainScreen) getActivity();
		// Kept from onCreate so onBackPressed can pop the parent's child back stack synchronously,
		// returning to the previous child without touching the activity's own stack.
		parentFragment = (Videos) getParentFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_video_details, null);
		AppConstants.CHILD_CURRENT = AppConstants.CHILD_VIDEO_DETAILS;
		mScreen.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initialize(v);
		return v;
	}

	private void initialize(View view) {
		new VideoDetailsController(mScreen).initialize(view, getArguments());
	}

	@Override
	public void onBackPressed() {
		parentFragment.getChildFragmentManager().popBackStackImmediate();
	}
}
