/*
 * Abstract fragment base that makes each subclass supply its own back-press handling.
 */
package com.welvotra.du30;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract void onBackPressed();
}
