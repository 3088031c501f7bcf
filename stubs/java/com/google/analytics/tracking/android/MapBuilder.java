/* Stand-in for Google Analytics v3's MapBuilder (no Maven artifact exists): builds an empty hit,
 * since nothing is sent. */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private MapBuilder() {
    }

    /**
     * The arguments are dropped; the real builder puts them into the hit.
     */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder();
    }

    public static MapBuilder createAppView() {
        return new MapBuilder();
    }

    public Map<String, String> build() {
        return new HashMap<String, String>();
    }
}
