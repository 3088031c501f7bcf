package norronix;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennozo.condra.R;

import item.EntryItem;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import utilidades.Utilidades;

/**
 * What the tests do on the screens, as a user would.
 */
public class Ui {

    /** Starts the app from its launcher, past the first-start disclaimer, to the main screen. */
    public static TabsPager main() throws Exception {
        // Started before the launch so the server already prints "listening" when the app first
        // runs.
        server();
        // commit() writes synchronously, so the value is stored before the launch reads
        // preferences.
        Utilidades.getEditor().putBoolean("new_disclaimer", true).commit();
        List<Activity> screens = AppStart.launch();
        // The last launched screen must be the main one; anything else fails the cast.
        return (TabsPager) screens.get(screens.size() - 1);
    }

    /** Starts the stand-in server once per JVM on the port the build reserved (condra.server). */
    public static File server() throws Exception {
        // Set only after a successful start, so later calls reuse the running server.
        String data = System.getProperty("condra.data");
        if (data != null)
            return new File(data);
        File dir = Files.createTempDirectory("condra-server").toFile();
        File out = new File(dir, "out.txt");
        // The URL must name its port; without one getPort gives -1.
        int port = new URL(System.getProperty("condra.server")).getPort();
        final Process p = new ProcessBuilder("python3", "stubs/server/condra_server.py", "--port", "" + port,
                "--data", dir.getPath()).redirectOutput(out).redirectError(new File(dir, "err.txt")).start();
        // Kills the server process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        // Polls every 50 ms. If the process exits before printing "listening", this fails instead
        // of looping on.
        while (!read(out).contains("listening")) {
            if (!p.isAlive())
                throw new IllegalStateException("the server did not start");
            Thread.sleep(50);
        }
        System.setProperty("condra.data", dir.getPath());
        return dir;
    }

    public static String read(File f) throws Exception {
        // A file not created yet reads as "", which counts as not ready.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Taps the drawer entry with that EntryItem id and returns the screen it opened. */
    public static Activity drawer(TabsPager main, int entry) throws InterruptedException {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Matches on the EntryItem id, not the position; other items are skipped.
            if (item instanceof EntryItem && ((EntryItem) item).id == entry) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return AppStart.follow();
            }
        }
        // Thrown when no entry has that id.
        throw new AssertionError("no drawer entry " + entry);
    }

    /** Chooses the options menu item with that title, as the menu passes it to the screen. */
    public static void menu(Activity a, int title) throws InterruptedException {
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(a).setTitle(title));
        AppStart.idle();
    }

    /** Presses a button of the dialog shown last. */
    public static void press(DialogAction which) throws InterruptedException {
        // Fails if no dialog was shown, or if the last one is not a MaterialDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((MaterialDialog) d).getActionButton(which).performClick();
        AppStart.idle();
    }

    /** The texts shown in a view and its children, in order. */
    public static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        collect(v, texts);
        return texts;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> texts) {
        // Hidden or gone views are skipped, together with all their children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are left out. A parent's text comes before its children's.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
