/*
 * Base fragment for game screens. onActivityCreated casts the host to GameActivity, takes its
 * shared show and hide animations and marks the fragment loaded. makeStartAnimations and
 * makeEndAnimations play nothing; they only record in needAnimations whether they were called
 * before that point.
 */
package com.lorviza.geoquiz.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.animation.ScaleAnimation;

public abstract class GameFragment extends Fragment {

    protected ScaleAnimation showAnimation;
    protected ScaleAnimation hideAnimation;
    boolean needAnimations = false;
    protected GameActivity activity;
    /**
     * Becomes true in onActivityCreated. A host that is not a GameActivity fails there with a
     * ClassCastException.
     */
    boolean loaded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (GameActivity) getActivity();
        showAnimation = activity.getDefaultShowAnimation();
        hideAnimation = activity.getDefaultHideAnimation();
        loaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    protected void makeEndAnimations() {
        if (!loaded) {
            needAnimations = true;
        } else {
            needAnimations = false;

        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    protected void makeStartAnimations() {
        if (!loaded) {
            needAnimations = true;
        } else {
            needAnimations = false;

        }
    }
}
