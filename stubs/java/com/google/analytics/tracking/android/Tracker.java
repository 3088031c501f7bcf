/* Stand-in for Google Analytics v3's Tracker (no Maven artifact exists): keeps the fields set on
 * it; send() sends nothing. */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker() {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        // No analytics service here: the hit is dropped.
    }
}
