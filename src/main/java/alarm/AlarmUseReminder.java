/*
 * Broadcast receiver that shows the use reminder notification on every broadcast, ignoring the
 * intent's contents.
 */
package alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import utilidades.Utilidades;

public class AlarmUseReminder
        extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utilidades.showReminderNotification();
    }
}
