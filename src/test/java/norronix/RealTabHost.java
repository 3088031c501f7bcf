package norronix;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake TabHost, which never hides a tab, so the platform's own TabHost code runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * An empty shadow for TabSpec as well, so its own platform code runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
