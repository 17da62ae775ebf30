/*
 * Base activity that gives subclasses helpers to start other activities, replace fragments in a
 * container, open the app's private preferences file and hide the soft keyboard. Both fragment
 * helpers record the new tag in AppConstants before committing, so other code can read which
 * screen is current.
 */
package com.welvotra.du30;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

public class BaseActivity extends AppCompatActivity {

    public void switchScreen(Class<?> cls, boolean killActivity) {
        final Intent intent = new Intent(BaseActivity.this, cls);
        // setFlags replaces any existing flags on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

        //kill this activity if the flag is true
        if (killActivity)
            finish();
    }

    public void switchScreen(Class<?> cls, String dataKey, Bundle data, boolean killActivity) {
        final Intent intent = new Intent(BaseActivity.this, cls);
        // The whole Bundle is stored as one extra under dataKey, so the receiver must read it with
        // getBundleExtra(dataKey).
        intent.putExtra(dataKey, data);

        startActivity(intent);

        //kill this activity if the flag is true
        if (killActivity)
            finish();
    }

    //Fragment Controls
    public void switchFragment(Fragment frag, int container, String tag, boolean addToBackStack, boolean clearTheBackStack) {

        // Set before the transaction runs, so this holds the new tag even while the commit is
        // still pending.
        AppConstants.FRAG_CURRENT = tag;

        //clear the back stack
        if (clearTheBackStack)
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        //whether to add the transaction to back or not
        if (addToBackStack)
            getSupportFragmentManager().beginTransaction().replace(container, frag, tag).addToBackStack(tag).commit();
        else
            getSupportFragmentManager().beginTransaction().replace(container, frag, tag).commit();

    }

    //Fragment Controls
    public void switchChildFragment(Fragment frag, int container, String tag, boolean addToBackStack, boolean clearTheBackStack, FragmentManager childFragMan) {

        // Same flow as switchFragment, but it acts on the manager the caller supplies, such as a
        // fragment's child manager.
        AppConstants.CHILD_CURRENT = tag;

        //clear the back stack
        if (clearTheBackStack)
            childFragMan.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        //whether to add the transaction to back or not
        if (addToBackStack)
            childFragMan.beginTransaction().replace(container, frag, tag).addToBackStack(tag).commit();
        else
            childFragMan.beginTransaction().replace(container, frag, tag).commit();

    }

    /**
     * A no-argument overload that fixes the framework's getSharedPreferences(name, mode) to the
     * SP_NAME file.
     */
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(AppConstants.SP_NAME, Context.MODE_PRIVATE);
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if(getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
