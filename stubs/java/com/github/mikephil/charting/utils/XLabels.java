/* Stand-in for MPAndroidChart's utils.XLabels (old 1.x API, not served by any registry): how the
 * line chart draws its x labels. */
package com.github.mikephil.charting.utils;

public class XLabels {

    public enum XLabelPosition {
        /**
         * The library also offers other label positions; this enum has only one.
         */
        BOTTOM
    }

    private boolean centerXLabelText;
    private XLabelPosition position = XLabelPosition.BOTTOM;

    public void setCenterXLabelText(boolean enabled) {
        centerXLabelText = enabled;
    }

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public boolean isCenterXLabelText() {
        return centerXLabelText;
    }
}
