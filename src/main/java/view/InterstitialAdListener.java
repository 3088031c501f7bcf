/*
 * Handles load events for one interstitial ad: when an ad loads, onAdLoaded shows it at once.
 * Every show goes through showInterstitial, which then calls FreeUtils.setAdvertiseShownTime. Load
 * failures are only logged, with the numeric code turned into a readable reason.
 */
package view;

import ads.FreeUtils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import utilidades.Datos;
import utilidades.Log;

public class InterstitialAdListener extends AdListener {

		private static final String LOG_TAG = Datos.APP_NAME;
		private PublisherInterstitialAd interstitial;
		private Activity mainActivity;
		
		public InterstitialAdListener(Activity activity, PublisherInterstitialAd interstitial) {
			this.mainActivity = activity;
			this.interstitial = interstitial;
		}
		
		@Override
		public void onAdLoaded() {
	        Log.d(LOG_TAG, "onAdLoaded");
	        showInterstitial(false);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			String message = String.format("onAdFailedToLoad (%s)",
	                getErrorReason(errorCode));
	        Log.d(LOG_TAG, message);
	        
		}
		
		
		/**
		 * With force false, it shows the ad only when isLoaded() is true; force true skips that
		 * check. A null interstitial makes the call do nothing, and the shown time is recorded
		 * only when show() runs.
		 */
		public void showInterstitial(boolean force) {
	        // Show the ad if it's ready or if forced
			if (interstitial != null) {
				if (interstitial.isLoaded() || force) {
					interstitial.show();
					FreeUtils.setAdvertiseShownTime();
				} else {
					Log.d(LOG_TAG, "Interstitial ad was not ready to be shown.");
				}
			}
	        
	    }

		@Override
		public void onAdOpened() {
            Log.d(LOG_TAG, "onAdOpened");
            // Passes force as true, so show() runs again without the loaded check and the shown
            // time is recorded a second time.
            showInterstitial(true);
        }

		@Override
		public void onAdClosed() {
            Log.d(LOG_TAG, "onAdClosed");
        }

		@Override
		public void onAdLeftApplication() {
            Log.d(LOG_TAG, "onAdLeftApplication");
        }


		
		/**
		 * Any code that matches none of the four AdRequest constants becomes "Unknown error".
		 */
		private String getErrorReason(int errorCode) {
	        String errorReason = "";
	        switch(errorCode) {
	            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	                errorReason = "Internal error";
	                break;
	            case AdRequest.ERROR_CODE_INVALID_REQUEST:
	                errorReason = "Invalid request";
	                break;
	            case AdRequest.ERROR_CODE_NETWORK_ERROR:
	                errorReason = "Network Error";
	                break;
	            case AdRequest.ERROR_CODE_NO_FILL:
	                errorReason = "No fill";
	                break;
	            default:
	            	errorReason = "Unknown error";
	            	break;
	        }
	        return errorReason;
	    }
		

}
