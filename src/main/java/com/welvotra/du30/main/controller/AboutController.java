/*
 * Sets the About tab's text view from a string resource when initialize is called with the
 * inflated view; the screen and fragment passed to the constructor are only stored.
 */
package com.welvotra.du30.main.controller;

import android.view.View;
import android.widget.TextView;

import com.welvotra.du30.R;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.fragment.About;

/**
 * Fills the About tab with the about text.
 */
public class AboutController {

    private MainScreen mScreen;
    private About parentFragment;

    public AboutController(MainScreen screen, About parent) {
        mScreen = screen;
        parentFragment = parent;
    }

    public void initialize(View view) {
        TextView tvAbout = view.findViewById(R.id.tv_about);
        tvAbout.setText(R.string.about_text);
    }
}
