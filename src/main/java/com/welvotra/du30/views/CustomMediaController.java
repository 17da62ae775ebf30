package com.welvotra.du30.views;

import android.content.Context;
import android.widget.MediaController;

/**
 * A MediaController that tells a listener each time it is shown or hidden, so a screen can show
 * its own buttons (full screen, share) together with the playback controls.
 */
public class CustomMediaController extends MediaController {

    private OnVisibilityChangeListener mListener;

    public CustomMediaController(Context context) {
        super(context);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void show(int timeout) {
        // show() without a timeout also ends up here.
        super.show(timeout);
        if (mListener != null) {
            mListener.onVisibilityChange(true);
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (mListener != null) {
            mListener.onVisibilityChange(false);
        }
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean isShown);
    }
}
