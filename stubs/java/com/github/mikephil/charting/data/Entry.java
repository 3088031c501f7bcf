/* Stand-in for MPAndroidChart's data.Entry (old 1.x API, not served by any registry): one value
 * of a data set and the index of its x value. */
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
