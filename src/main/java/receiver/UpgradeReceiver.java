/*
 * Reacts to package broadcasts whose data string contains this app's package name. For a match it
 * re-creates the reminder alarm, reruns the initial load with true, starts the database date fix
 * and sends user data with the daily limit bypassed. When the alarm preference is on, it also
 * re-creates the send alarms. Any exception is printed and swallowed, so the receiver itself does
 * not throw.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import norronix.Splash;

import task.EnvioDatosUsuario;

import utilidades.AppCondra;
import utilidades.Datos;
import utilidades.Sql;
import utilidades.Utilidades;

public class UpgradeReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context c, Intent intent) {
        try {
            String act = intent.getAction();
            // A broadcast without an action is ignored.
            if (act != null) {
                PackageManager pkMgr = AppCondra.getInstance().getPackageManager();
                // The package name comes from the package manager. The data string is only tested
                // with contains, so any prefix it carries does not matter.
                ApplicationInfo ai = pkMgr.getApplicationInfo(AppCondra.getInstance().getPackageName(), 0);
                //Only run in our Application
                if (intent.getDataString().contains(ai.packageName)) {
                    Utilidades.createReminderAlarmIfEnabled();
                    Splash.cargaInicial(true);
                    Sql.startDateFix();
                    SharedPreferences sharedPreferences = c.getSharedPreferences("Preference", Context.MODE_PRIVATE);
                    Datos.APP_NAME = Utilidades.getAppName(c);
                    // Forcing the send skips the one-day limit in EnvioDatosUsuario.
                    EnvioDatosUsuario envio = new EnvioDatosUsuario(true);
                    envio.ejecutar();
                    boolean alarm = sharedPreferences.getBoolean("alarm", false);
                    if (alarm) {
                        Utilidades.crearAlarmaEnvioDatosPref();
                        int frequency = sharedPreferences.getInt("alarmFrec", 5);
                        // Any frequency other than 15 or 30, including the default 5, also gets a
                        // non-repeating alarm at Datos.MINUTE_SET_ALARM.
                        if (frequency != 15 && frequency != 30) { //No hay que repetir
                            Utilidades.crearAlarmaEnvioDatosNoRepeat(Datos.MINUTE_SET_ALARM);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
