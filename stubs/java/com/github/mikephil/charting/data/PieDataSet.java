/* Stand-in for MPAndroidChart's data.PieDataSet (old 1.x API, not served by any registry): the
 * slice values with their colours and the space between slices. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet {

    private float sliceSpace;

    public PieDataSet(ArrayList<Entry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public void setColors(ArrayList<Integer> colors) {
        if (colors != null && !colors.isEmpty()) {
            this.colors = new ArrayList<Integer>(colors);
        }
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
