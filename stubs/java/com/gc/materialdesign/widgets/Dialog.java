/* Stand-in for the MaterialDesign library's widgets.Dialog (not served by any registry): a dialog
 * with a title, a message, an accept button and an optional cancel button. */
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

public class Dialog extends android.app.Dialog {

    private final ButtonFlat acceptButton;
    private final ButtonFlat cancelButton;
    private View.OnClickListener onAcceptClick;
    private View.OnClickListener onCancelClick;

    public Dialog(Activity context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding / 3);
        layout.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xde000000);
        layout.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(16);
        messageView.setTextColor(0x8a000000);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        cancelButton = new ButtonFlat(context);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's listeners dismiss the dialog themselves; without one, the button does.
                if (onCancelClick != null) {
                    onCancelClick.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancelButton);
        acceptButton = new ButtonFlat(context);
        acceptButton.setText(android.R.string.ok);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAcceptClick != null) {
                    onAcceptClick.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(acceptButton);
        layout.addView(buttons);

        setContentView(layout);
    }

    public void addCancelButton(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        onCancelClick = listener;
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        onAcceptClick = listener;
    }
}
