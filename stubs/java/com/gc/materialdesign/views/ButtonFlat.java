/* Stand-in for the MaterialDesign library's ButtonFlat (not served by any registry): a flat,
 * borderless android.widget.Button with coloured text and a light press highlight. */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_TEXT_COLOR = 0xff1e88e5;

    public ButtonFlat(Context context) {
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x22000000));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        setBackground(background);
        // A text colour given in the layout wins over the default one.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(DEFAULT_TEXT_COLOR);
        }
    }
}
