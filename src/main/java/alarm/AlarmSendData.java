/*
 * Broadcast receiver that hands every broadcast it gets to Utilidades.sendData with the receiving
 * context.
 */
package alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import utilidades.Utilidades;

public class AlarmSendData
        extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utilidades.sendData(context);
    }
}
