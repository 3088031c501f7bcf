package view.colorGenerator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.Locale;

import utilidades.AppCondra;

/**
 * Round tile with the first letter of a text, for the iv_initial images of the list rows.
 */
public class TextDrawable extends ShapeDrawable {

    private static final int SIZE = 96;
    private final String letter;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String letter, int color) {
        super(new OvalShape());
        this.letter = letter;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setIntrinsicWidth(SIZE);
        setIntrinsicHeight(SIZE);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // The text is half the tile's height: 48 on the 96-pixel intrinsic size.
        textPaint.setTextSize(r.height() / 2f);
        // ascent is negative, so subtracting half of descent + ascent centres the glyphs on
        // centerY.
        canvas.drawText(letter, r.centerX(), r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /**
     * The colour follows the text, so a row keeps its colour when redrawn; an empty text gives a
     * tile with no letter.
     */
    public static Drawable getRandomDrawable(String text) {
        String t = text == null ? "" : text.trim();
        String letter = t.length() > 0 ? t.substring(0, 1).toUpperCase(Locale.getDefault()) : "";
        // Equal texts have equal hashCodes, so the same trimmed text always gets the same colour.
        return new TextDrawable(letter, colorOf(t.hashCode()));
    }

    public static Drawable getRandomDrawable() {
        // A random hue, different from call to call.
        return new TextDrawable("", colorOf((int) (Math.random() * 360)));
    }

    public static Drawable getDefaultDrawable(int colorRes) {
        return new TextDrawable("", AppCondra.getInstance().getResources().getColor(colorRes));
    }

    private static int colorOf(int seed) {
        // For a negative seed, % gives -359 to 0, so abs keeps the hue within 0 to 359. A seed of
        // -725 gives 5.
        return Color.HSVToColor(new float[]{Math.abs(seed % 360), 0.55f, 0.75f});
    }
}
