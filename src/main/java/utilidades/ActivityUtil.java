package utilidades;

import android.content.Context;
import android.content.Intent;

public class ActivityUtil {
    /**
     * Always tries one fixed nested class name regardless of clazz; clazz is returned only when
     * that class cannot be loaded.
     */
    public static Class getActivityClass(Class clazz) {
        String extClassName = clazz.getName() + "Extended";

        Log.w(Datos.APP_NAME, extClassName);

        try {
            Class extendedActivity = Class.forName("condra.NuevoGasto$NuevoGastoFragment");

            return extendedActivity;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Fall back to the requested class when the lookup fails
        return clazz;
    }

    /**
     * Builds an explicit Intent for whichever class getActivityClass resolves.
     */
    public static Intent createIntent(Context context, Class clazz) {
        Class activityClass = getActivityClass(clazz);
        Intent intent = new Intent(context, activityClass);

        return intent;
    }
}
