package ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zennozo.condralib.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import utilidades.Utilidades;

/*
 * Custom AdView to encapsulate the AdView inside the project and make it simple to inflate
 *
 * This view can be created from xml and from java
 */

@SuppressWarnings("FieldCanBeLocal")
public class AdView extends LinearLayout {
    /**
     * Default unit id, kept when the xml attribute is absent or empty and replaced by the String
     * constructor or setAdUnitId.
     */
    String AdUnitId = "ca-app-pub-0000000000000000/0000000000";
    boolean autoload = true;


    public AdView(Context context) {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styles via xml (Custom attributes): index 0 is the ad id, index 1 is autoload
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdView);
        String adId = a.getString(0);
        // An empty or missing attribute keeps the default unit id instead of passing an empty id
        // to the ad view.
        if (adId != null && !adId.equals("")) {
            AdUnitId = adId;
        }
        autoload = a.getBoolean(1, true); // true if not declared
        a.recycle();
        init();
    }

    /**
     * Builds a view that loads immediately with the given unit id, since autoload stays true.
     */
    public AdView(Context context, String adId) {

        super(context);
        AdUnitId = adId;
        init();
    }

    private void init() {
        // Clears any earlier ad so repeated calls, such as from loadAd, never stack several ad
        // views.
        removeAllViews();
        // No ad view is created below API 9, for PRO users, or while autoload is false, leaving
        // this layout empty.
        if (isAdCompatible() && autoload) {
            PublisherAdView mAdView = new PublisherAdView(getContext());

            mAdView.setAdSizes(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(AdUnitId);
            // Build a AdRequest for the adView
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            addView(mAdView);
        }
    }

    /**
     * Forces autoload on, so a view declared with autoload false loads only when this is called.
     */
    public void loadAd() {
        autoload = true;
        init();
    }

    public String getAdUnitId() {
        return AdUnitId;
    }

    /**
     * Affects only ads created by a later init, for example through loadAd; an ad already added
     * keeps its old id.
     */
    public void setAdUnitId(String adUnitId) {
        AdUnitId = adUnitId;
    }


    public static boolean isAdCompatible() {
        // Unlike FreeUtils.isAdCompatible, this also hides ads for PRO users.
        return (Build.VERSION.SDK_INT > 8) && !Utilidades.isPRO();
    }
}
