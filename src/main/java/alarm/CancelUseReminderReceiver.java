/*
 * Broadcast receiver that turns the use reminder off: it clears the use_reminder_enabled
 * preference, reschedules the reminder alarm by that setting, then removes the reminder
 * notification.
 */
package alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import utilidades.Datos;
import utilidades.Log;
import utilidades.Utilidades;

public class CancelUseReminderReceiver
        extends BroadcastReceiver {

    private static final String LOG_TAG = CancelUseReminderReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences.Editor editor = Utilidades.getEditor();
        // The flag must be stored before the next call acts on the setting; apply() makes the
        // change visible in memory at once.
        editor.putBoolean("use_reminder_enabled", false);
        editor.apply();
        // With the setting off this cancels the weekly alarm, which would show the reminder again.
        Utilidades.createReminderAlarmIfEnabled();

        Utilidades.cancelNotification(context, Datos.NOTIFICATION_USE_REMINDER);
        Log.d(LOG_TAG, "canceled use_reminder_enabled");

    }
}
