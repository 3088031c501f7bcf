/*
 * Sends device and account details to the server at most once a day unless the send is forced. The
 * limit works through the "fecha_datos_usuario" preference. doInBackground compares it with the
 * current time, and onPostExecute rewrites it only when the server replies Datos.OK, so a failed
 * send is retried on the next run. onPreExecute must run first because it loads the context and
 * preferences the other methods use, and ejecutar keeps that order.
 */
package task;

import Objetos.Usuario;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utilidades.AppCondra;
import utilidades.CondraServer;
import utilidades.Datos;
import utilidades.DateUtils;
import utilidades.Log;

public class EnvioDatosUsuario extends AsyncTask<Void, Integer, Integer>{
	private Context c;
	private SharedPreferences prefs;
	/**
	 * False when the no-argument constructor is used, so only the daily limit applies.
	 */
	private boolean forceSend;
	public EnvioDatosUsuario(boolean forceSend){
		super();
		this.forceSend=forceSend;
	}

	public EnvioDatosUsuario(){
		super();
	}
	@Override
	protected Integer doInBackground(Void... params) {
		// An unset timestamp reads as 0, making the difference huge, so the first run always
		// sends.
		long fecha_datos_usuario=prefs.getLong("fecha_datos_usuario", 0);
        // Returned unchanged when the send is skipped.
        int result = 1;
		long now=System.currentTimeMillis();
		long dif= now- fecha_datos_usuario;
		System.out.println(dif);
		// Solo se envía si ha pasado más de un día, salvo que se fuerce
		boolean enviar =dif >  DateUtils.daysToMs(1);
        // The gap must be strictly greater than DateUtils.daysToMs(1); a run exactly one day later
        // does not send unless forced.
        if (enviar  || this.forceSend) {
			result=sendServer();
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		c = AppCondra.getInstance().getApplicationContext();
		prefs = c.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
        // Only a Datos.OK reply moves the timestamp forward; any other code, including -1 on
        // failure, leaves it as it was.
        if(result==Datos.OK){
		    SharedPreferences.Editor editor= prefs.edit();
            //Mark como enviado a la fecha actual
		    editor.putLong("fecha_datos_usuario", System.currentTimeMillis());
		    editor.commit();
        }
	}

	/**
	 * Reads the user and passwords from preferences, adds device details and the currency, and
	 * posts them all. The reply is parsed as an integer, and any exception yields -1.
	 */
	private Integer sendServer() {
		Integer codigo = -1;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String userBD= prefs.getString("userBD", "");
			String pass= prefs.getString("pass", "");
			nameValuePairs.add(new BasicNameValuePair("userBD", userBD));
			nameValuePairs.add(new BasicNameValuePair("pais_idioma", Usuario.getPaisIdioma()));
			nameValuePairs.add(new BasicNameValuePair("model", Usuario.getModel()));
			nameValuePairs.add(new BasicNameValuePair("android", Usuario.getAndroidV()));
			nameValuePairs.add(new BasicNameValuePair("mac", Usuario.getMac(c)));
			nameValuePairs.add(new BasicNameValuePair("app", Usuario.getVAPP()));
			nameValuePairs.add(new BasicNameValuePair("login_pass", pass));
			// The stored currency is used when present; otherwise Usuario's currency symbol is
			// sent.
			nameValuePairs.add(new BasicNameValuePair("currency", prefs.getString("currency", Usuario.getCurrencySymbol())));
			nameValuePairs.add(new BasicNameValuePair("imei", Usuario.getIMEI()));

			CondraServer server = new CondraServer(Datos.URL_DATOS_USUARIO, nameValuePairs);
			String response = server.sendServer();
			codigo = Integer.parseInt(response);
		} catch (Exception e) {
			Log.e("register_parse_error", e.toString());
		}
		return codigo;
	}

	/**
	 * Same executor choice as the other tasks: the thread pool from Honeycomb on, plain execute
	 * before it.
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
