package norronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherCreatesTheDatabasesAndOpensTheMainScreen() throws Exception {
        Ui.server();
        List<Activity> screens = AppStart.launch();
        Context app = RuntimeEnvironment.getApplication();
        for (String db : new String[]{"condra", "interna", "user"})
            assertTrue(db, app.getDatabasePath(db).exists());
        assertTrue(screens.get(0).isFinishing());
        assertEquals(TabsPager.class, screens.get(1).getClass());
        // First start: the disclaimer comes over the main screen.
        assertEquals(WelcomeActivity.class, screens.get(2).getClass());
    }
}
