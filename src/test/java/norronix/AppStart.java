package norronix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app the way its host does: the manifest's launcher activity is built, its start-up
 * work (AsyncTasks, broadcasts) is let finish, and each activity it opens is followed in turn.
 * Prints the screens reached and the texts they show. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        for (Activity a : launch()) {
            System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
            for (String text : Ui.texts(a))
                System.out.println("  " + text);
        }
    }

    /** The launcher activity, then each activity opened in turn, until one opens no other. */
    public static List<Activity> launch() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        List<Activity> screens = new ArrayList<>();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and start() then fails on it.
        screens.add(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        Activity next;
        while ((next = follow()) != null)
            screens.add(next);
        return screens;
    }

    /** Builds the activity the intent names and lets its start-up work finish. */
    public static Activity start(Intent intent) throws InterruptedException {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(screen, intent).setup().get();
            // appcompat's TintResources has no class loader, so the system one (outside the sandbox)
            // would load the framework's own drawable classes, e.g. a ProgressDialog's spinner
            ReflectionHelpers.setField(a.getResources(), "mClassLoader", a.getClassLoader());
            ReflectionHelpers.setField(a.getResources(), "mDrawableInflater", null);
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity the app asked to open last, started; null when it asked for none. */
    public static Activity follow() throws InterruptedException {
        // Each call takes the intent off the recorded list, so no activity is followed twice.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without a component, such as an implicit view request, ends the walk, because
        // start() needs a class name to build.
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /** Runs the main thread until it and the AsyncTask threads have nothing left to do. */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Returns only after three passes in a row, 20 ms apart, find no AsyncTask running or
        // queued. A busy pass resets the count, so work that a finished task posts to the main
        // thread runs on a later pass. This never returns while tasks keep arriving.
        for (int quiet = 0; quiet < 3; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
