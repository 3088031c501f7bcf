/* Stand-in for Google Analytics v3's GAServiceManager (no Maven artifact exists): nothing is ever
 * dispatched. */
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The period is ignored here; the real manager dispatches queued hits at this interval.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }
}
