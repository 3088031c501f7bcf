/* Stand-in for MPAndroidChart's utils.Legend (old 1.x API, not served by any registry): where a
 * chart draws its legend and the space between legend entries (in dp). With no position set the
 * legend goes below the chart. */
package com.github.mikephil.charting.utils;

public class Legend {

    public enum LegendPosition {
        /**
         * The library's enum has more positions than this one value.
         */
        RIGHT_OF_CHART
    }

    private LegendPosition position;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 2f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
