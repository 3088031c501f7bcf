/*
 * Shows a colored SnackBar message from the Material Design widget library on an activity. A toast
 * is configured either by the static create overloads or by the Builder, then displayed by show,
 * which needs the activity to be set. The style is a color resource id that show resolves to a
 * background color. Durations are milliseconds for the SnackBar's dismiss timer.
 */
package utilidades;

import android.app.Activity;

import com.zennozo.condra.R;
import com.gc.materialdesign.widgets.SnackBar;

/**
 *
 * uses Material Design Widget
 *
 */
public class CustomToast {

    /**
     * Styles are color resource ids, not flags; show passes them straight to getColor.
     */
    public static int INFO = R.color.azul_oscuro;
    public static int ALERT = R.color.naranja;
    public static int ERROR = R.color.summary_expense_color;
    public static int CONFIRM = R.color.font_color;

    public static int DURATION_SHORT = 1500;
    public static int DURATION_MEDIUM = 3000;
    public static int DURATION_LONG = 5000;
    public static int DURATION_EXTRA_SHORT = 750;

    public int style = CustomToast.INFO;
    public long duration = CustomToast.DURATION_SHORT;
    public Activity activity;
    public String text;
    public boolean dismissible = false;
    public int textResource;

    /* Begin builder pattern */
    public static final class Builder {

        /**
         * Builder fields start at Java defaults, so a toast built without style() or duration()
         * gets 0 for them, not INFO and DURATION_SHORT.
         */
        int textResource;
        private String text;
        private int style;
        private Activity activity;
        private long duration;
        private boolean dismissible;

        public Builder text(String val) {
            text = val;
            return this;
        }

        public Builder style(int val) {
            style = val;
            return this;
        }

        public Builder textResource(int val) {
            textResource = val;
            return this;
        }

        public Builder activity(Activity val) {
            activity = val;
            return this;
        }

        public Builder duration(long val) {
            duration = val;
            return this;
        }

        public Builder dismissible(boolean val) {
            dismissible = val;
            return this;
        }

        public CustomToast build() {
            return new CustomToast(this);
        }
    }

    private CustomToast(Builder builder) {

        this.setText(builder.text);
        this.setStyle(builder.style);
        this.setActivity(builder.activity);
        this.setDuration(builder.duration);
        this.setDismissible(builder.dismissible);
        // textResource is copied only here; the create overloads leave it at 0, so their text has
        // to be given as a string.
        this.textResource = builder.textResource;

    }

    private CustomToast() {
    }

    public void setDismissible(boolean _dis) {
        this.dismissible = _dis;
    }

    public void setText(String _text) {
        this.text = _text;
    }

    public void setStyle(int _style) {
        this.style = _style;
    }

    public void setActivity(Activity _activity) {
        this.activity = _activity;
    }

    public void setDuration(long _duration) {
        this.duration = _duration;
    }

    public static CustomToast create(Activity activity, int style, String text) {
        return create(activity, style, text, CustomToast.DURATION_SHORT, false);
    }

    /**
     * The resource is resolved to a string at once, so show never needs textResource for a toast
     * made this way.
     */
    public static CustomToast create(Activity activity, int style, int textResource) {
        return create(activity, style, activity.getString(textResource));
    }

    public static CustomToast create(
            Activity activity,
            int style,
            String text,
            long duration) {
        // Unlike the three-argument overloads, this one marks the toast dismissible.
        return create(activity, style, text, duration, true);
    }

    public static CustomToast create(Activity activity, int style, String text, long duration, boolean dismissible) {

        CustomToast customToast = new CustomToast();

        customToast.setText(text);
        customToast.setStyle(style);
        customToast.setActivity(activity);
        customToast.setDuration(duration);
        customToast.setDismissible(dismissible);

        return customToast;

    }

    public void show() {

        int color = this.activity.getResources().getColor(this.style);

        // A text that is already set wins; textResource is read only when text is null and the id
        // is nonzero.
        if (this.text == null && this.textResource != 0)
            this.text = this.activity.getString(this.textResource);
        SnackBar snackbar = new SnackBar(activity, this.text);

        snackbar.setBackgroundSnackBar(color);
        // The long duration is narrowed to int for the SnackBar timer.
        snackbar.setDismissTimer((int) duration);
        snackbar.show();
    }

}
