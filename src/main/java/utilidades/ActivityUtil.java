package utilidades;

import android.content.Context;
import android.content.Intent;

public class ActivityUtil {
    /**
     * Returns the class named like clazz plus "Extended" when it exists, else clazz itself.
     */
    public static Class getActivityClass(Class clazz) {
        String extClassName = clazz.getName() + "Extended";

        Log.w(Datos.APP_NAME, extClassName);

        try {
            return Class.forName(extClassName);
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
        return new Intent(context, activityClass);
    }
}
