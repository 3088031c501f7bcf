/* Stand-in for MPAndroidChart's data.LineDataSet (old 1.x API, not served by any registry): the
 * entries of one line with its colour, width and circle style. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineDataSet extends DataSet {

    private float lineWidth = 1f;
    private float circleSize = 4f;
    private int circleColor = 0xff8ceaff;
    private int highLightColor = 0xffff9800;

    public LineDataSet(ArrayList<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getHighLightColor() {
        return highLightColor;
    }
}
