/*
 * Runs Splash.cargaInicial(true) off the UI thread and, when it returns, sends an app-wide
 * broadcast with the BRCargaInicial action. The broadcast carries no extras, so receivers learn
 * only that the load has ended.
 */
package task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import norronix.Splash;

import utilidades.AppCondra;

public class CargaInicialTask extends AsyncTask<Void, Integer, String>{
	private Activity splash;
	/**
	 * Action of the completion broadcast; receivers must register for this exact string.
	 */
	public static final String BRCargaInicial = "com.zennozo.norronix.CargaInicialTask";

    public CargaInicialTask(Activity splash) {
		this.splash = splash;
	}

	@Override
    protected void onPreExecute() { }

    @Override
    protected void onPostExecute(String result) {
    	Intent bufferIntent = new Intent(BRCargaInicial);
    	AppCondra.getInstance().getApplicationContext().sendBroadcast(bufferIntent);
     }

    @Override
    protected String doInBackground(Void... params) {
    	Splash.cargaInicial(true);
    	return null;
    }
    
    /**
     * From Honeycomb on, execute serializes tasks, so the thread pool executor is used to let this
     * task run in parallel with others.
     */
    @SuppressLint("NewApi")
    public void ejecutar() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			this.execute();
		}
    }
    
}
