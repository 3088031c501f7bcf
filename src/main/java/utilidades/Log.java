package utilidades;

/**
 * The app's log: android.util.Log, taking null messages (many callers pass e.getMessage()).
 */
public class Log {

    public static void d(String tag, String msg) {
        // android.util.Log throws on a null message. String.valueOf turns null into the text
        // "null".
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    /**
     * Trace of the background sync (AlarmSendData), which has no screen to show it.
     */
    public static void log(String tag, String msg) {
        i(tag, msg);
    }
}
