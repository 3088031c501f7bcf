/* Stand-in for MPAndroidChart's chart base (old 1.x API, not served by any registry): what
 * LineChart and PieChart share - description, value texts, the selection listener, tap handling,
 * the legend and number formatting. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;

import java.util.List;

public abstract class Chart extends View {

    protected static final int TEXT_COLOR = 0xff555555;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Legend legend = new Legend();
    protected String description = "";
    protected boolean drawYValues = true;
    protected OnChartValueSelectedListener listener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(sp(11));
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
        invalidate();
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** True when there is something to draw and to tap on. */
    protected abstract boolean hasData();

    /** A tap (down and up without moving) at x, y in view coordinates. */
    protected abstract void onTap(float x, float y);

    /** A finger went down; drags follow. Nothing by default. */
    protected void onTouchDown(float x, float y) {
    }

    /** A finger moved past the touch slop. Nothing by default. */
    protected void onDrag(float x, float y) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                onTouchDown(x, y);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (moved || Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    onDrag(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                    onTap(x, y);
                }
                break;
            default:
                break;
        }
        return true;
    }

    protected void selected(Entry entry, int dataSetIndex) {
        if (listener != null) {
            listener.onValueSelected(entry, dataSetIndex);
        }
    }

    protected void nothingSelected() {
        if (listener != null) {
            listener.onNothingSelected();
        }
    }

    /**
     * Lays out the legend entries from (left, top) within maxWidth: in a row that wraps, or one
     * per line when vertical. Draws them when canvas is not null. Returns the height used.
     */
    protected float drawLegend(Canvas canvas, List<String> labels, List<Integer> colors,
                               float left, float top, float maxWidth, boolean vertical) {
        if (labels.isEmpty() || maxWidth <= 0) {
            return 0;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float box = dp(8);
        float boxGap = dp(4);
        float xSpace = dp(legend.getXEntrySpace());
        float ySpace = dp(legend.getYEntrySpace());
        float x = left;
        float y = top;
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) != null ? labels.get(i) : "";
            float textRoom = maxWidth - box - boxGap;
            label = TextUtils.ellipsize(label, new android.text.TextPaint(textPaint), textRoom,
                    TextUtils.TruncateAt.END).toString();
            float width = box + boxGap + textPaint.measureText(label);
            if (i > 0) {
                if (vertical || x + width > left + maxWidth) {
                    x = left;
                    y += lineHeight + ySpace;
                }
            }
            if (canvas != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colors.get(i));
                float boxTop = y + (lineHeight - box) / 2;
                canvas.drawRect(x, boxTop, x + box, boxTop + box, paint);
                canvas.drawText(label, x + box + boxGap, y - fm.ascent, textPaint);
            }
            x += width + xSpace;
        }
        return y + lineHeight - top;
    }

    /** Widest legend entry, for a legend drawn beside the chart. */
    protected float legendWidth(List<String> labels) {
        float widest = 0;
        for (String label : labels) {
            widest = Math.max(widest, textPaint.measureText(label != null ? label : ""));
        }
        return dp(8) + dp(4) + widest + 1;
    }

    /** Height of the description line at the bottom, 0 when there is none. */
    protected float descriptionHeight() {
        return description.length() == 0 ? 0 : textPaint.getFontSpacing();
    }

    protected void drawDescription(Canvas canvas) {
        if (description.length() > 0) {
            textPaint.setColor(TEXT_COLOR);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(4),
                    getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }

    /** Whole numbers without decimals, others with two. */
    protected static String format(float value) {
        if (Math.abs(value - Math.round(value)) < 0.005f) {
            return String.valueOf(Math.round(value));
        }
        return String.format("%.2f", value);
    }
}
