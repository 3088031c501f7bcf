/*
 * Sends Google Analytics event and screen-view hits through one tracker. The static helpers lazily
 * create a single shared instance in Datos.analytics on first use and forward to it, so every
 * caller reports through the same tracker. When no AppCondra instance exists at construction, the
 * tracker stays null and every send becomes a no-op. That lasts for later calls too, because the
 * shared instance is kept.
 */
package utilidades;

import android.content.Context;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {

    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

    // Dispatch period in seconds
    private static final int GA_DISPATCH_PERIOD = 30;

    private static final String TRACKING_ID = "UA-XXXXXXXX-X";

    public Analytics() {
        if (this.mGaInstance == null && this.mGaTracker == null) {

            AppCondra app = AppCondra.getInstance();
            if (app != null) {

                this.mGaInstance = GoogleAnalytics.getInstance(app);
                this.mGaTracker = this.mGaInstance.getTracker(TRACKING_ID);

                // Hits queued by the library are dispatched every 30 seconds, a setting on the
                // shared service manager rather than on this tracker.
                GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
            }
        }
    }

    public void sendEvent(String category, String action, String label) {
        if (this.mGaTracker != null) {
            // The event value is left null, so each hit carries only category, action and label.
            MapBuilder eventBuilder =
                    MapBuilder.createEvent(category,  // Event category
                            action,       // Event action
                            label,    // Event label
                            null);            // Event value

            this.mGaTracker.send(eventBuilder.build());
        }
    }

    /**
     * Events always use Datos.APP_NAME as the category, so callers supply only the action and
     * label.
     */
    public static void sendEvent(String action, String label) {
        if (Datos.analytics == null) {
            Datos.analytics = new Analytics();
        }

        Datos.analytics.sendEvent(
                Datos.APP_NAME,
                action,
                label);
    }

    public void sendView(String screenName) {
        if (mGaTracker != null) {
            // Set screen name.
            mGaTracker.set("&cd", screenName);
            // The screen name set on the tracker stays on it, so it goes with this app-view hit
            // and with later hits until it is set again.
            mGaTracker.send(MapBuilder.createAppView().build());
        }
    }

    public static void sendView(Context context, String screenName) {
        if (Datos.analytics == null) {
            Datos.analytics = new Analytics();
        }

        Datos.analytics.sendView(screenName);
    }

    public void sendException(String description, Throwable fatal) {
        if (mGaTracker != null) {
        }
    }

    public static void sendException(Context context, String descripcion, Throwable th) {
        if (Datos.analytics == null) {
            Datos.analytics = new Analytics();
        }

        Datos.analytics.sendException(descripcion, th);
    }

    public void destroy() {
    }


    public static void destroy(Context context) {
        if (Datos.analytics == null) {
            Datos.analytics = new Analytics();
        }

        Datos.analytics.destroy();
    }

}
