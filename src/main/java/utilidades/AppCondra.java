package utilidades;

import android.app.Application;

/**
 * The application: the process-wide Context that the rest of the code reaches through
 * getInstance().
 */
public class AppCondra extends Application {

    private static AppCondra instance;

    /**
     * null until onCreate has run.
     */
    public static AppCondra getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before anything touches Datos, whose static fields read this instance.
        instance = this;
        super.onCreate();
    }

    /**
     * Free or PRO, from the package name, as the receivers that run without Splash do.
     */
    public static void setAppType() {
        // Uses instance, so it works only once onCreate has run.
        Datos.APP_NAME = Utilidades.getAppName(instance);
    }
}
