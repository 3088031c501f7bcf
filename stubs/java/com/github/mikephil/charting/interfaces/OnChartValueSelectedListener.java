/* Stand-in for MPAndroidChart's interfaces.OnChartValueSelectedListener (old 1.x API, not served
 * by any registry): told when a tap on a chart selects a value or nothing. */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
