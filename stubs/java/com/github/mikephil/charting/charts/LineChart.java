/* Stand-in for MPAndroidChart's charts.LineChart (old 1.x API, not served by any registry): draws
 * each data set as a line with circles in its colour over x labels, a few y labels and a legend
 * of the data set labels; a tap on a point reports it to the listener. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart {

    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private LineData data;
    private boolean drawVerticalGrid = true;
    private boolean drawGridBackground = true;
    private int highlightSet = -1;
    private int highlightEntry = -1;

    // Layout worked out by prepare() for drawing and for taps.
    private final RectF content = new RectF();
    private float yMin;
    private float yMax;
    private float yStep;
    private int xCount;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawVerticalGrid(boolean enabled) {
        drawVerticalGrid = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public void setData(LineData data) {
        this.data = data;
        highlightSet = -1;
        highlightEntry = -1;
        invalidate();
    }

    /**
     * Both the duration and any animation are ignored here, and the chart is only redrawn at once,
     * whereas MPAndroidChart's animateX plays the drawing in along the x axis over the given time.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected boolean hasData() {
        return data != null && !data.getDataSets().isEmpty();
    }

    private List<String> legendLabels() {
        List<String> labels = new ArrayList<String>();
        for (LineDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
        }
        return labels;
    }

    private List<Integer> legendColors() {
        List<Integer> colors = new ArrayList<Integer>();
        for (LineDataSet set : data.getDataSets()) {
            colors.add(set.getColor(0));
        }
        return colors;
    }

    /** Works out the value range, the y label step and the plotting area. */
    private void prepare() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        xCount = data.getXVals().size();
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                if (Float.isNaN(e.getVal()) || Float.isInfinite(e.getVal())) {
                    continue;
                }
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
                xCount = Math.max(xCount, e.getXIndex() + 1);
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        min = Math.min(min, 0);
        if (max <= min) {
            max = min + 1;
        }
        yStep = niceStep((max - min) / (yLabels.getLabelCount() - 1));
        yMin = (float) Math.floor(min / yStep) * yStep;
        yMax = (float) Math.ceil(max / yStep) * yStep;

        float widest = 0;
        for (int k = 0; k <= yLabelSteps(); k++) {
            widest = Math.max(widest, textPaint.measureText(yLabel(yMin + k * yStep)));
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float legendHeight = drawLegend(null, legendLabels(), legendColors(), 0, 0, width - dp(8),
                false);
        float textHeight = textPaint.getFontSpacing();
        content.set(getPaddingLeft() + widest + dp(6), getPaddingTop() + textHeight,
                getWidth() - getPaddingRight() - dp(16),
                getHeight() - getPaddingBottom() - descriptionHeight() - legendHeight
                        - textHeight - dp(10));
    }

    private int yLabelSteps() {
        return Math.round((yMax - yMin) / yStep);
    }

    private static float niceStep(float rough) {
        if (!(rough > 0) || Float.isInfinite(rough)) {
            return 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double fraction = rough / magnitude;
        double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    private String yLabel(float value) {
        return yStep >= 1 ? String.valueOf(Math.round(value)) : format(value);
    }

    private float xPos(int xIndex) {
        if (xCount <= 1) {
            return content.centerX();
        }
        return content.left + xIndex * content.width() / (xCount - 1);
    }

    private float yPos(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            return;
        }
        prepare();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textPaint.setColor(TEXT_COLOR);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xfff0f0f0);
            canvas.drawRect(content, paint);
        }

        // Horizontal grid lines with the y labels.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.75f));
        paint.setColor(0xffd0d0d0);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int k = 0; k <= yLabelSteps(); k++) {
            float v = yMin + k * yStep;
            float y = yPos(v);
            canvas.drawLine(content.left, y, content.right, y, paint);
            canvas.drawText(yLabel(v), content.left - dp(4), y - (fm.ascent + fm.descent) / 2,
                    textPaint);
        }

        // Vertical grid lines and the x labels, skipping labels that would overlap.
        List<String> xVals = data.getXVals();
        float widest = 0;
        for (String label : xVals) {
            widest = Math.max(widest, textPaint.measureText(label));
        }
        float spacing = xCount > 1 ? content.width() / (xCount - 1) : content.width();
        int every = Math.max(1, (int) Math.ceil((widest + dp(4)) / spacing));
        textPaint.setTextAlign(xLabels.isCenterXLabelText() ? Paint.Align.CENTER : Paint.Align.LEFT);
        float labelY = content.bottom + dp(4) - fm.ascent;
        for (int i = 0; i < xCount; i++) {
            float x = xPos(i);
            if (drawVerticalGrid) {
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (i < xVals.size() && i % every == 0) {
                canvas.drawText(xVals.get(i), x, labelY, textPaint);
            }
        }
        paint.setColor(0xff9e9e9e);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);

        // The lines, their circles and, if asked, their values.
        textPaint.setTextAlign(Paint.Align.CENTER);
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            List<Entry> entries = set.getEntries();
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) {
                    path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                } else {
                    path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xPos(e.getXIndex());
                float y = yPos(e.getVal());
                if (s == highlightSet && i == highlightEntry) {
                    paint.setColor(set.getHighLightColor());
                    paint.setStrokeWidth(dp(1));
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                    canvas.drawLine(content.left, y, content.right, y, paint);
                    canvas.drawCircle(x, y, dp(set.getCircleSize()) * 1.5f, paint);
                }
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleSize()), paint);
                if (drawYValues) {
                    textPaint.setColor(set.getColor(0));
                    canvas.drawText(format(e.getVal()), x,
                            y - dp(set.getCircleSize()) - dp(3), textPaint);
                }
            }
        }
        textPaint.setColor(TEXT_COLOR);

        float legendTop = content.bottom + dp(10) + textPaint.getFontSpacing();
        drawLegend(canvas, legendLabels(), legendColors(), getPaddingLeft() + dp(4), legendTop,
                getWidth() - getPaddingLeft() - getPaddingRight() - dp(8), false);
        drawDescription(canvas);
    }

    @Override
    protected void onTap(float x, float y) {
        prepare();
        float best = dp(24);
        int bestSet = -1;
        int bestEntry = -1;
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            List<Entry> entries = sets.get(s).getEntries();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float distance = (float) Math.hypot(xPos(e.getXIndex()) - x, yPos(e.getVal()) - y);
                if (distance <= best) {
                    best = distance;
                    bestSet = s;
                    bestEntry = i;
                }
            }
        }
        highlightSet = bestSet;
        highlightEntry = bestEntry;
        invalidate();
        if (bestSet >= 0) {
            selected(sets.get(bestSet).getEntries().get(bestEntry), bestSet);
        } else {
            nothingSelected();
        }
    }
}
