/*
 * Startup screen that records when the app was last used, waits for the initial load, then opens
 * the next screen. onCreate stores the start time, registers BRCargaInicial on the application
 * context and starts CargaInicialTask. When the matching broadcast arrives, continuarCarga
 * unregisters the receiver and opens TabsPager, or LoginActivity when pass_activo is set. The
 * static cargaInicial is the only writer of pass_activo, so it must run before continuarCarga for
 * the login choice to take effect.
 */
package norronix;

import Objetos.Usuario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zennozo.condra.R;

import java.util.Locale;

import task.CargaInicialTask;

import utilidades.AppCondra;
import utilidades.Datos;
import utilidades.Log;
import utilidades.Security;
import utilidades.Sql;
import utilidades.Utilidades;

public class Splash extends BaseActivity {

    /**
     * Written only by cargaInicial from the passBD_activo preference; until then it stays false,
     * which sends continuarCarga to TabsPager.
     */
    private static boolean pass_activo;
    /**
     * Start time in epoch milliseconds until the broadcast arrives, then the elapsed time of the
     * load.
     */
    private long carga;
    /**
     * True only between a successful registerReceiver and its unregister, so onDestroy unregisters
     * at most once; a second unregisterReceiver would throw IllegalArgumentException.
     */
    public static boolean bcCargaInicial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        AppCondra.setAppType();
        disableToolBar = true;
        carga=System.currentTimeMillis();
        SharedPreferences prefs = Utilidades.getPreference();
        SharedPreferences.Editor ed = prefs.edit();

        ed.putLong("last_use",carga);
        ed.apply();
        // Registered before the task starts, so a broadcast sent as soon as the load ends is not
        // missed.
        regReceiver();
        Log.d("Splash","isProd");
        new CargaInicialTask(this).ejecutar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed before the initial load finished: the receiver goes with it, so this screen
        // does not open the next one; the next Splash registers its own.
        if (bcCargaInicial) {
            AppCondra.getInstance().getApplicationContext().unregisterReceiver(BRCargaInicial);
            bcCargaInicial = false;
        }
    }

    @Override
    public String getBannerId() {
        return null;
    }

    @Override
    public String getInterstitialId() {
        return null;
    }

    private BroadcastReceiver BRCargaInicial = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            // Turns the start time into a duration: started at 1000 and received at 3500 gives
            // 2500.
            carga=System.currentTimeMillis()-carga;
            continuarCarga();
        }

    };



    private void regReceiver() {
        try {

            // Registered on the application context, so continuarCarga and onDestroy must
            // unregister there too; the action string must match what CargaInicialTask broadcasts
            // or the splash never moves on.
            AppCondra.getInstance().getApplicationContext().registerReceiver(BRCargaInicial, new IntentFilter("com.zennozo.norronix.CargaInicialTask"));
            bcCargaInicial=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void continuarCarga() {
        try {
            // If unregistering throws, the catch below skips both the navigation and finish, and
            // the splash stays open.
            AppCondra.getInstance().getApplicationContext().unregisterReceiver(BRCargaInicial);
            bcCargaInicial=false;

            if (!pass_activo){
                startActivity(new Intent(this, TabsPager.class));
            }
            else{
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.entrar_izquierda,R.anim.salir_derecha);
            }


            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public static void cargaInicial(boolean cargarBD) {


        Context c = AppCondra.getInstance().getApplicationContext();
        // Only with cargarBD are the databases created and the password fixed; fixCuentas and the
        // preference reads below run every time.
        if (cargarBD) {
            Sql.createDB();
            Sql.createDBInterna();
            Security.fixPassword();
        }

        Sql.fixCuentas();
        SharedPreferences prefs = Utilidades.getPreference();
        pass_activo = prefs.getBoolean("passBD_activo", false);
        // Stored as strings; a non-numeric value throws NumberFormatException out of this method,
        // since nothing here catches it.
        Datos.CARGA_INICIAL=Integer.parseInt(prefs.getString("list", "1"));
        int total = Integer.parseInt(prefs.getString("total", "1"));
        Datos.TOTAL_INICIAL = false;
        if (total == 1) {
            Datos.TOTAL_INICIAL = true;
        }
        Datos.DATE_FORMAT = Usuario.getDefaultDateFormat();
        setIdioma(c);
        Datos.listaGuardar = prefs.getBoolean("listaGuardar", false);
        Datos.CUENTA_DEFECTO = prefs.getLong("defaultAccount", -1);
        Datos.CURRENCY = prefs.getString("currency", Usuario.getCurrencySymbol());
    }

    public static void setIdioma(Context ct) {
        // Only CA and ES change the locale; any other code keeps the current configuration's
        // locale.
        String idioma = Usuario.getIdioma().toUpperCase(Locale.getDefault());
        Configuration c = new Configuration(ct.getResources().getConfiguration());
        Log.d(Datos.APP_NAME,"IDIOMA "+ Usuario.getPaisIdioma());
        Usuario.getPaisIdioma();
        if (idioma.equals("CA")) {
            Locale cat = new Locale("es", "CA");
            c.locale = cat;
        } else if (idioma.equals("ES")) {

            Locale es = new Locale("es", "ES");
            c.locale = es;
        }

        ct.getResources().updateConfiguration(c, ct.getResources().getDisplayMetrics());
    }
}
