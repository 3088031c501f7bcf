/*
 * On device boot, sets the app name and then re-creates the alarms the system clears at restart.
 * These are the periodic data-send alarm, a one-shot send alarm when the alarm preference is on
 * and the stored frequency is neither 15 nor 30, and the reminder alarm if it is enabled.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import utilidades.Datos;
import utilidades.Utilidades;

public class BootReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context c, Intent intent) {
		Datos.APP_NAME=Utilidades.getAppName(c);
		Utilidades.crearAlarmaEnvioDatosPref();
		//Recuperar las horas alarmas para setearlas
		SharedPreferences prefs = c.getSharedPreferences("Preference", Context.MODE_PRIVATE);	
		boolean alarm =prefs.getBoolean("alarm", false);
		if(alarm){
			int frequency=prefs.getInt("alarmFrec", 5);
			// An unset frequency reads as 5, so an enabled alarm with no stored frequency also
			// gets the one-shot alarm.
			if(frequency!=15 && frequency!=30){ //No hay que repetir
				Utilidades.crearAlarmaEnvioDatosNoRepeat(Datos.MINUTE_SET_ALARM);
			}
		}
		Utilidades.createReminderAlarmIfEnabled();
	}

}
