/* Stand-in for Play services ads' AdSize (no ad service here): the banner size constant the app
 * names. */
package com.google.android.gms.ads;

public final class AdSize {

    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
