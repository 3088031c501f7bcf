/*
 * Tells whether the device runs API 21 (Lollipop) or later.
 */
package com.android.calculator2;

import android.os.Build;

public class Utils {

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
