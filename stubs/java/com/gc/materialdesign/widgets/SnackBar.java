/* Stand-in for the MaterialDesign library's widgets.SnackBar (not served by any registry): a bar
 * added at the bottom of the activity's content frame with a message and an optional action
 * button; it removes itself after the dismiss timer or when the action is clicked. */
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar {

    private static final String TAG = "SnackBar";
    private static final int DEFAULT_DISMISS_TIMER = 3500;

    private final Activity activity;
    private final String text;
    private final String buttonText;
    private final View.OnClickListener onClick;
    private int backgroundColor = 0xff333333;
    private int buttonColor = 0xff80cbc4;
    private int dismissTimer = DEFAULT_DISMISS_TIMER;
    private View bar;

    public SnackBar(Activity activity, String text) {
        this(activity, text, null, null);
    }

    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClick) {
        this.activity = activity;
        this.text = text;
        this.buttonText = buttonText;
        this.onClick = onClick;
    }

    public void setBackgroundSnackBar(int color) {
        backgroundColor = color;
    }

    public void setDismissTimer(int ms) {
        dismissTimer = ms > 0 ? ms : DEFAULT_DISMISS_TIMER;
    }

    public void setColorButton(int color) {
        buttonColor = color;
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attach();
            }
        });
    }

    private void attach() {
        View content = activity.findViewById(android.R.id.content);
        FrameLayout frame = content instanceof FrameLayout ? (FrameLayout) content
                : (FrameLayout) activity.getWindow().getDecorView();
        // A newer message replaces the one still on screen.
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (TAG.equals(frame.getChildAt(i).getTag())) {
                frame.removeViewAt(i);
            }
        }

        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setTag(TAG);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(backgroundColor);
        layout.setPadding(padding, padding / 2, padding / 2, padding / 2);
        layout.setMinimumHeight((int) (48 * density));
        layout.setElevation(6 * density);
        layout.setClickable(true);

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(14);
        textView.setTextColor(isLight(backgroundColor) ? 0xde000000 : Color.WHITE);
        layout.addView(textView, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        if (buttonText != null) {
            Button button = new Button(activity);
            button.setText(buttonText);
            button.setTextColor(buttonColor);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClick != null) {
                        onClick.onClick(v);
                    }
                    dismiss();
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        bar = layout;
        frame.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, dismissTimer);
    }

    private void dismiss() {
        if (bar != null && bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        bar = null;
    }

    private static boolean isLight(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.75;
    }
}
