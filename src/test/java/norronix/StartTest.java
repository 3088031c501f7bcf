/*
 * Checks how the app starts, using Robolectric. A full launch must create the three databases and
 * open the main screen with the welcome screen over it. A splash destroyed before its background
 * load has run must start no activity at all.
 */
package norronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherCreatesTheDatabasesAndOpensTheMainScreen() throws Exception {
        Ui.server();
        List<Activity> screens = AppStart.launch();
        Context app = RuntimeEnvironment.getApplication();
        for (String db : new String[]{"condra", "interna", "user"})
            assertTrue(db, app.getDatabasePath(db).exists());
        // The first launched screen hands over and finishes itself.
        assertTrue(screens.get(0).isFinishing());
        assertEquals(TabsPager.class, screens.get(1).getClass());
        // First start: the disclaimer comes over the main screen.
        assertEquals(WelcomeActivity.class, screens.get(2).getClass());
    }

    @Test
    public void aSplashClosedBeforeTheLoadEndsOpensNothing() throws Exception {
        // The start-up load is held until the screen is gone.
        List<Runnable> load = new ArrayList<>();
        // Each queued AsyncTask goes into the list instead of running. This lets the splash be set
        // up and destroyed before any load work runs.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        Robolectric.buildActivity(Splash.class).setup().destroy();
        // The executor is restored before the held work is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable r : load)
            r.run();
        AppStart.idle();
        // No activity start was recorded, even after the late load finished.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
