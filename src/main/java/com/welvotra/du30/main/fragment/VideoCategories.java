/*
 * Category list shown as a child of the Videos fragment; its view and controller are built once
 * per instance and reused each time the view is recreated, and back from here closes the whole
 * activity.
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
import com.welvotra.du30.main.controller.VideoCategoriesController;

public class VideoCategories extends BaseFragment {

	private MainScreen mScreen;
	private VideoCategoriesController mController;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreen = (MainScreen) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Caching rootView keeps the controller and whatever it holds across returns from the
		// child back stack instead of rebuilding them.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_video_categories,
					null);

			mController = new VideoCategoriesController(mScreen);
			mController
					.initialize(rootView, (Videos) getParentFragment());
		}

		// The rating refresh runs on every view creation, first or reused, but only while the
		// shared videoID is non-zero.
		if (mController != null && AppConstants.videoID != 0) {
			mController.updateRating();
		}
		AppConstants.CHILD_CURRENT = AppConstants.CHILD_CATEGORIES;
		mScreen.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		return rootView;
	}

	@Override
	public void onBackPressed() {
		mScreen.finish();
	}
}
