/* Stand-in for the MaterialDesign library's ButtonFloat (not served by any registry): a round
 * floating ImageButton that slides out of sight with hide() and back with show(). */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class ButtonFloat extends ImageButton {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_COLOR = 0xff1e88e5;
    private static final int DURATION = 200;

    private boolean shown;

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background given in the layout wins over the default round one.
        if (attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(DEFAULT_COLOR);
            setBackground(circle);
        }
        setScaleType(ScaleType.CENTER);
        setElevation(6 * getResources().getDisplayMetrics().density);
        shown = getVisibility() == View.VISIBLE;
    }

    public void show() {
        shown = true;
        animate().cancel();
        setVisibility(View.VISIBLE);
        if (isLaidOut() && getTranslationY() != 0) {
            animate().translationY(0).setDuration(DURATION);
        } else {
            setTranslationY(0);
        }
    }

    public void hide() {
        shown = false;
        animate().cancel();
        View parent = (View) getParent();
        if (isLaidOut() && parent != null && getVisibility() == View.VISIBLE) {
            // Slide below the parent's bottom edge, then stop drawing it.
            float distance = parent.getHeight() - getTop();
            animate().translationY(distance).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!shown) {
                        setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShow() {
        return shown;
    }
}
