package com.android.calculator2;

/*
 * Callback invoked when an animation ends
 */

public interface AnimatorListenerWrapper {

    /**
     * Called with no arguments once the animation finishes.
     */
    public abstract void onAnimationEnd();
}
