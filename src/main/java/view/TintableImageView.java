/*
 * Reads tintColor once in the constructor, then at each drawable state change sets a colour filter
 * with that list's colour for the current state.
 */
package view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zennozo.condra.R;

/**
 * ImageView whose image is tinted from the tintColor colour state list, following its state.
 */
public class TintableImageView extends ImageView {

    private ColorStateList tint;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView);
        tint = a.getColorStateList(R.styleable.TintableImageView_tintColor);
        a.recycle();
        // The super constructor may already call drawableStateChanged while tint is still null;
        // this call applies the tint.
        drawableStateChanged();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without tintColor nothing is filtered; a state the list lacks gets 0, transparent.
        if (tint != null)
            setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }
}
