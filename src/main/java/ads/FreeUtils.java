/*
 * Static helpers that load banner ads from a view or activity and manage two shared interstitial
 * ads. Interstitials load only when canDisplayAd passes, which needs a non-PRO build, SDK above 8
 * and Utilidades.advertiseTimePassed() being true. Each interstitial field is created once on
 * first use and reused, so later calls only send new load requests.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import norronix.TabsPager;

import utilidades.AppCondra;
import utilidades.Utilidades;

import view.InterstitialAdListener;

public class FreeUtils {

    public static final int GOOGLE_PLAY_SERVICE_FROYO_VERSION = 3266112;

    /**
     * Created by initInterstitial only while null, so its ad unit and listener are fixed on first
     * creation and a different adUnit passed later is ignored.
     */
    public static PublisherInterstitialAd interstitial;
    /**
     * Created by startInterstitialExit with the TabsPager as context, then kept for later calls.
     */
    public static PublisherInterstitialAd interstitialExit;

    /**
     * Checks only the SDK level, not PRO state or the time gate; the view with this id must be a
     * PublisherAdView.
     */
    public static void showAds(View rootview, int id) {
        if (isAdCompatible()) {
            PublisherAdView mAdView = ((PublisherAdView) rootview.findViewById(id));
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Returns 0 when the package is not installed, because the lookup exception is caught and
     * versionCode keeps its start value.
     */
    public static int getPlayServicesVersion() {
        int versionCode = 0;
        try {
            Context context = AppCondra.getInstance().getApplicationContext();
            versionCode = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * SDK 9 and up counts as compatible; unlike AdView.isAdCompatible this ignores PRO state.
     */
    public static boolean isAdCompatible() {
        return (Build.VERSION.SDK_INT > 8) ? true : false;
    }

    public static void showAds(Activity activity, int id) {
        if (isAdCompatible()) {
            PublisherAdView mAdView = ((PublisherAdView) activity.findViewById(id));
            // Start loading the ad in the background.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }


    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void setAdvertiseShownTime() {
        SharedPreferences settings = Utilidades.getPreference();
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putLong("last_shown_advertise", System.currentTimeMillis());
        prefEditor.apply();
    }

    /**
     * Returns whether canDisplayAd passed but never loads the ad, leaving that to
     * loadInterstitial; a null adUnit uses the default unit.
     */
    public static boolean initInterstitial(Activity activity, String adUnit) {
        boolean displayable = false;
        if (canDisplayAd()) {
            if (interstitial == null) {
                interstitial = new PublisherInterstitialAd(activity);
                // publisher adUnit
                interstitial.setAdUnitId(adUnit == null ?
                        "ca-app-pub-0000000000000000/1111111111" : adUnit);
                interstitial.setAdListener(new InterstitialAdListener(activity, interstitial));
            }

            displayable = true;
        }
        return displayable;
    }

    public static void startInterstitialExit(TabsPager tabsPager) {
        boolean firstTime = false;
        if (canDisplayAd()) {
            if (interstitialExit == null) {
                interstitialExit = new PublisherInterstitialAd(tabsPager);
                // publisher adUnit
                interstitialExit.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

                firstTime = true;

            }

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            interstitialExit.loadAd(adRequest);
        }

        // A newly created interstitial gets a second load request
        if (firstTime) {
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            interstitialExit.loadAd(adRequest);

        }
    }

    /**
     * The PRO check comes first, so the other checks are skipped for PRO users.
     */
    public static boolean canDisplayAd() {
        return !Utilidades.isPRO() && Build.VERSION.SDK_INT > 8 && Utilidades.advertiseTimePassed();
    }

    /**
     * Loading only on true is what makes interstitial non-null at the loadAd call.
     */
    public static void loadInterstitial(Activity activity, String adId) {
        boolean displayable = FreeUtils.initInterstitial(activity, adId);

        if (displayable) {
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    public static void loadInterstitial(Activity activity) {
        loadInterstitial(activity, null);
    }
}
