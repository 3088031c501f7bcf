/* Stand-in for MPAndroidChart's utils.ColorTemplate (old 1.x API, not served by any registry):
 * a few ready-made colour palettes for data sets (our own picks). */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            0xffa5d6a7, 0xfffff59d, 0xffffcc80, 0xff90caf9, 0xffef9a9a
    };
    public static final int[] JOYFUL_COLORS = {
            0xffff7043, 0xffffca28, 0xff66bb6a, 0xff42a5f5, 0xffab47bc
    };
    public static final int[] COLORFUL_COLORS = {
            0xffe53935, 0xff1e88e5, 0xff43a047, 0xfffdd835, 0xff8e24aa
    };
    public static final int[] LIBERTY_COLORS = {
            0xffb2ebf2, 0xff80deea, 0xff4dd0e1, 0xff26c6da, 0xff00acc1
    };
    public static final int[] PASTEL_COLORS = {
            0xffce93d8, 0xfff48fb1, 0xffb39ddb, 0xff80cbc4, 0xffbcaaa4
    };

    private ColorTemplate() {
    }

    /** The Holo theme's light blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
