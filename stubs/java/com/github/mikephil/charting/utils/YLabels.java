/* Stand-in for MPAndroidChart's utils.YLabels (old 1.x API, not served by any registry): how many
 * y labels the line chart draws. */
package com.github.mikephil.charting.utils;

public class YLabels {

    private int labelCount = 6;

    public void setLabelCount(int count) {
        labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }
}
