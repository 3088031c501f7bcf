/* Stand-in for MPAndroidChart's charts.PieChart (old 1.x API, not served by any registry): draws
 * slices proportional to the values in the data set's colours, the hole with its centre text,
 * slice labels and values (or percents) and a legend; a tap on a slice reports it to the
 * listener, and a drag turns the pie when rotation is enabled. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart {

    private PieData data;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean drawXValues = true;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private float rotationAngle = 270f;
    private float valueTextSize = 13f;
    private float centerTextSize = 12f;
    private int valueTextColor = Color.WHITE;
    private String centerText;
    private int highlighted = -1;

    // Layout worked out by prepare() for drawing and for taps.
    private float centerX;
    private float centerY;
    private float radius;
    private float legendColumn;
    private float startTouchAngle;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public void setDrawXValues(boolean enabled) {
        drawXValues = enabled;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    /** Size of the slice texts in sp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
        invalidate();
    }

    /** Size of the centre text in sp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
        invalidate();
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
        invalidate();
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    /**
     * Both durations are ignored and the pie is only redrawn at once, whereas MPAndroidChart's
     * animateXY animates the chart over the given x and y times.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    /** Highlights the slice of the first entry given; null or empty clears the highlight. */
    public void highlightValues(Entry[] entries) {
        highlighted = -1;
        if (entries != null && entries.length > 0 && hasData()) {
            List<Entry> all = data.getDataSet().getEntries();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i) == entries[0] || all.get(i).getXIndex() == entries[0].getXIndex()) {
                    highlighted = i;
                    break;
                }
            }
        }
        invalidate();
    }

    @Override
    protected boolean hasData() {
        return data != null && data.getDataSet() != null;
    }

    private List<Entry> entries() {
        return data.getDataSet().getEntries();
    }

    private float total() {
        float total = 0;
        for (Entry e : entries()) {
            if (e.getVal() > 0) {
                total += e.getVal();
            }
        }
        return total;
    }

    private List<String> legendLabels() {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < entries().size() && i < data.getXVals().size(); i++) {
            labels.add(data.getXVals().get(i));
        }
        return labels;
    }

    private List<Integer> legendColors() {
        List<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < entries().size(); i++) {
            colors.add(data.getDataSet().getColor(i));
        }
        return colors;
    }

    private boolean legendBeside() {
        return legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
    }

    /** Works out the pie's centre and radius, leaving room for the legend and description. */
    private void prepare() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight() - dp(4);
        float bottom = getHeight() - getPaddingBottom() - descriptionHeight();
        if (legendBeside()) {
            legendColumn = Math.min(legendWidth(legendLabels()), (right - left) * 0.4f);
            right -= legendColumn + dp(8);
        } else {
            bottom -= drawLegend(null, legendLabels(), legendColors(), 0, 0, right - left, false)
                    + dp(8);
        }
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        radius = Math.max(0, Math.min(right - left, bottom - top) / 2 - dp(10));
    }

    private float holeRadiusPx() {
        return drawHole ? radius * holeRadius / 100f : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            return;
        }
        prepare();
        if (radius <= 0) {
            return;
        }
        List<Entry> entries = entries();
        float total = total();
        paint.setStyle(Paint.Style.FILL);
        if (total <= 0) {
            paint.setColor(0xffe0e0e0);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        // The slices, with the highlighted one pushed out a little.
        PieDataSet set = data.getDataSet();
        float gap = entries.size() > 1
                ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0;
        float angle = rotationAngle;
        RectF oval = new RectF();
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float sweep = Math.max(0, entries.get(i).getVal()) / total * 360f;
            if (sweep <= 0) {
                continue;
            }
            float shift = i == highlighted ? dp(8) : 0;
            double middle = Math.toRadians(angle + sweep / 2);
            float cx = centerX + shift * (float) Math.cos(middle);
            float cy = centerY + shift * (float) Math.sin(middle);
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2, Math.max(sweep - gap, 0.5f), true, paint);
            angle += sweep;
        }

        float hole = holeRadiusPx();
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, hole, paint);
        }

        // Slice texts: the label and/or the value (or percent), skipping very thin slices.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(valueTextSize));
        textPaint.setColor(valueTextColor);
        float lineHeight = textPaint.getFontSpacing();
        float textRadius = drawHole ? (radius + hole) / 2 : radius * 0.65f;
        angle = rotationAngle;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float value = Math.max(0, entries.get(i).getVal());
            float sweep = value / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2);
            angle += sweep;
            if (sweep < 10f) {
                continue;
            }
            List<String> lines = new ArrayList<String>();
            if (drawXValues && i < data.getXVals().size()) {
                lines.add(data.getXVals().get(i));
            }
            if (drawYValues) {
                lines.add(usePercentValues
                        ? String.format("%.1f %%", value / total * 100f) : format(value));
            }
            float x = centerX + textRadius * (float) Math.cos(middle);
            float y = centerY + textRadius * (float) Math.sin(middle)
                    - lineHeight * (lines.size() - 1) / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
            for (String line : lines) {
                canvas.drawText(line, x, y, textPaint);
                y += lineHeight;
            }
        }

        if (drawHole && drawCenterText && centerText != null && centerText.length() > 0) {
            textPaint.setTextSize(sp(centerTextSize));
            textPaint.setColor(TEXT_COLOR);
            canvas.drawText(centerText, centerX,
                    centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }

        textPaint.setTextSize(sp(11));
        textPaint.setColor(TEXT_COLOR);
        if (legendBeside()) {
            float height = drawLegend(null, legendLabels(), legendColors(), 0, 0, legendColumn, true);
            drawLegend(canvas, legendLabels(), legendColors(),
                    getWidth() - getPaddingRight() - legendColumn - dp(4), centerY - height / 2,
                    legendColumn, true);
        } else {
            drawLegend(canvas, legendLabels(), legendColors(), getPaddingLeft() + dp(4),
                    centerY + radius + dp(18),
                    getWidth() - getPaddingLeft() - getPaddingRight() - dp(8), false);
        }
        drawDescription(canvas);
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    @Override
    protected void onTouchDown(float x, float y) {
        prepare();
        startTouchAngle = touchAngle(x, y) - rotationAngle;
    }

    @Override
    protected void onDrag(float x, float y) {
        if (rotationEnabled) {
            rotationAngle = (touchAngle(x, y) - startTouchAngle + 360f) % 360f;
            invalidate();
        }
    }

    @Override
    protected void onTap(float x, float y) {
        prepare();
        float distance = (float) Math.hypot(x - centerX, y - centerY);
        float total = total();
        int slice = -1;
        if (total > 0 && distance <= radius && distance >= holeRadiusPx()) {
            float angle = ((touchAngle(x, y) - rotationAngle) % 360f + 360f) % 360f;
            float end = 0;
            List<Entry> entries = entries();
            for (int i = 0; i < entries.size(); i++) {
                end += Math.max(0, entries.get(i).getVal()) / total * 360f;
                if (angle < end) {
                    slice = i;
                    break;
                }
            }
        }
        highlighted = slice;
        invalidate();
        if (slice >= 0) {
            selected(entries().get(slice), 0);
        } else {
            nothingSelected();
        }
    }
}
