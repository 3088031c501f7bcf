/* Stand-in for MPAndroidChart's data sets (old 1.x API, not served by any registry): the part
 * shared by LineDataSet and PieDataSet, i.e. the entries, the label and the colours; the getters
 * are what the charts draw from. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet {

    private final List<Entry> entries;
    private final String label;
    protected List<Integer> colors = new ArrayList<Integer>();

    protected DataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<Entry>();
        this.label = label;
        colors.add(0xff8ceaff);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /** Colour of the i-th entry; the colours repeat when there are fewer colours than entries. */
    public int getColor(int i) {
        return colors.get(i % colors.size());
    }
}
