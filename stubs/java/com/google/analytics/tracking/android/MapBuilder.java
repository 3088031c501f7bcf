/* Stand-in for Google Analytics v3's MapBuilder (no Maven artifact exists): builds the field map
 * of an event or screen view hit, keyed by the Measurement Protocol parameter names. */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new HashMap<String, String>();

    private MapBuilder(String hitType) {
        fields.put("&t", hitType);
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder("event");
        builder.fields.put("&ec", category);
        builder.fields.put("&ea", action);
        builder.fields.put("&el", label);
        builder.fields.put("&ev", value != null ? value.toString() : null);
        return builder;
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
