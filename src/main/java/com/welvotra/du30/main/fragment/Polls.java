/*
 * Shows the polls screen inside MainScreen: onCreate keeps the host activity, onCreateView
 * inflates the layout, marks polls as the current top-level fragment and hands the view to a new
 * PollsController, and the back key returns to the Videos fragment instead of leaving the app.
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
import com.welvotra.du30.main.controller.PollsController;

public class Polls extends BaseFragment {

	private MainScreen mScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MainScreen or this cast fails; onCreateView and onBackPressed rely on
		// this field being set here first.
		mScreen = (MainScreen) getActivity();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_polls, null);
		AppConstants.FRAG_CURRENT = AppConstants.FRAG_POLLS;
		initialize(v);
		return v;
	}
	
	private void initialize(View view) {
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		mScreen.setSupportActionBar(toolbar);
		mScreen.getSupportActionBar().setDisplayShowTitleEnabled(false);
		new PollsController(mScreen).initialize(view);
	}

	@Override
	public void onBackPressed() {
		mScreen.switchFragment(new Videos(), R.id.container, AppConstants.FRAG_VIDEOS, false, true);
	}
}
