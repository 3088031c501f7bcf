package alarm;

import Objetos.Debt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennozo.condra.R;

import utilidades.Log;
import utilidades.Utilidades;

/*
 * Alarma que mostra la notificació d'una deuda
 */

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("AlarmService_CONDRA", "onReceive");
        try {
            //Obtenint el id de la deuda passada per parametres
            long id = intent.getExtras().getLong("id");
            Log.v("id_deuda", "" + id);

            //Obtenim la deuda de la base de dades
            Debt deuda = new Debt(id, context);

            // Zero means the alarm was already handled or not set, so no notification is shown.
            if (deuda.alarma != 0) {
                String nom_per_notificar = null;
                if (deuda.getIngreso()) {
                    nom_per_notificar = deuda.getDeudor() + " " + context.getString(R.string.debt_not_b1)
                            + " " + Utilidades.deleteZeroAppendCurrency(deuda.getCantidad());

                } else {
                    nom_per_notificar = context.getString(R.string.debt_not_a1) + " "
                            + Utilidades.deleteZeroAppendCurrency(deuda.getCantidad())
                            + " " + context.getString(R.string.debt_not_a2)
                            + " " + deuda.getDeudor();
                }
                Utilidades.mostrarNotificacion(nom_per_notificar);
                //posem la alarma a 0 i guardem la deuda
                deuda.alarma = 0;
                deuda.save(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AlarmService_CONDRA", e.toString());

        }


    }
}
