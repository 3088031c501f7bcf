package servicios;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import task.SendDataTask;

/**
 * Background sync started by Utilidades.sendData; SendDataTask stops the service when done.
 */
public class SendDataService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new SendDataTask(this).ejecutar();
        // The system does not restart the service if the process dies while it runs.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
