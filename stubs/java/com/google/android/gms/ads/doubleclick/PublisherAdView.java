/* Stand-in for Play services ads' PublisherAdView (no ad service here): nothing is fetched;
 * loadAd() shows a plain full-width grey placeholder bar reading "Ad". */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private static final int HEIGHT_DP = 32;

    private AdSize[] adSizes;
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
        setBackgroundColor(0xffe0e0e0);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(0xff616161);
        label.setTextSize(12);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // Like a real ad view, it stays empty until an ad is requested.
        setVisibility(View.GONE);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A smart banner takes the whole width it is given and a fixed height.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        // A real smart banner is 32, 50 or 90 dp high depending on screen height; here it is
        // always 32.
        int height = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
