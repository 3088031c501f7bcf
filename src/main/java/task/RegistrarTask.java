/*
 * Registers a new account by posting the user name, password and email, plus device, language, app
 * version and currency fields, to the registration URL on a worker thread while a non-cancelable
 * progress dialog is shown. onPostExecute maps the numeric reply to a message in an alert dialog.
 * Only for the email-sent code does pressing OK close this activity and open the tab screen. The
 * email-error code also starts EnvioDatosUsuario. If the request fails, sendServer returns "-1",
 * which the switch handles like any other reply code.
 */
package task;

import Objetos.Usuario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zennozo.condra.R;

import norronix.TabsPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utilidades.AppCondra;
import utilidades.CondraServer;
import utilidades.Datos;
import utilidades.Log;

public class RegistrarTask extends AsyncTask<Void, Integer, String> {
	private ProgressDialog pd;
	private String user = "";
	private String pass = "";
	private String email = "";
	/**
	 * Must be an Activity, not just a Context: it owns both dialogs, and startActivity finishes it
	 * and sets its transition.
	 */
	private Activity c;

	public RegistrarTask(Activity c, String user, String pass, String email) {
		this.c = c;
		this.user = user;
		this.pass = pass;
		this.email = email;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(c);
		pd.show();
		pd.setMessage(c.getString(R.string.sending_data));
		// Not cancelable, so the user cannot dismiss the dialog before onPostExecute replaces it
		// with the result dialog.
		pd.setCancelable(false);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// The server reply must parse as an int; a non-numeric reply throws here, is caught by
			// the outer handler, which closes the progress dialog, and no dialog is shown.
			final int codigo = Integer.parseInt(result);
			String msg = ""; 
			
			try {
				// The progress dialog is dismissed before the switch, so it is gone even if
				// looking up a string throws.
				if (pd != null)
					pd.dismiss();
	
				switch (codigo) {
				case Datos.USER_EXISTS: // usuario existente
					msg = c.getString(R.string.user_exists);
					break;
				case Datos.EMAIL_SENT: // Registro OK
					msg = c.getString(R.string.email_sent);
					break;
				case Datos.EMAIL_ERROR: // no se envio el email
					msg = c.getString(R.string.email_error);
					// The email-error text is still shown; EnvioDatosUsuario is started on its own
					// through ejecutar and does not delay the dialog.
					new EnvioDatosUsuario().ejecutar();
					break;
				default:
					msg = "ERROR";
					break;
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				msg = "ERROR";
			}
			
			// Strings come from the application context, but the builder gets the activity,
			// because an AlertDialog needs an activity window to show in.
			final Context c_local = c.getApplicationContext();
			final AlertDialog dialogInfo = new AlertDialog.Builder(
					c
			).create();
			dialogInfo.setTitle(c_local.getString(R.string.register));
			dialogInfo.setMessage(msg);
			dialogInfo.setButton(DialogInterface.BUTTON_POSITIVE, 
				c_local.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// codigo is final so the listener can read it; any other reply just closes
						// the dialog and leaves the user on this screen.
						if (codigo == Datos.EMAIL_SENT)
							startActivity();
					}
			});
			dialogInfo.show();
		} catch (Exception e) {
			e.printStackTrace();
			if (pd != null)
				pd.dismiss();
		}
	}
	
	private void startActivity(){
		// Skips navigation when the activity is null or already finishing, for example when OK is
		// pressed while it is being closed.
		if (c != null && !c.isFinishing()) {
			c.finish();
			Intent intent = new Intent();
			intent.setClass(c, TabsPager.class);
			c.finish();
			c.startActivity(intent);
			c.overridePendingTransition(R.anim.entrar_izquierda,
					R.anim.salir_derecha);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return sendServer();
	}

	private String sendServer() {
		String response = "";
		try {
			SharedPreferences prefs = AppCondra.getInstance()
					.getApplicationContext()
					.getSharedPreferences("Preference", Context.MODE_PRIVATE);
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("userBD", user));
			nameValuePairs.add(new BasicNameValuePair("passBD", pass));
			nameValuePairs.add(new BasicNameValuePair("idioma", Usuario.getIdioma()));
			nameValuePairs.add(new BasicNameValuePair("model", Usuario.getModel()));
			nameValuePairs.add(new BasicNameValuePair("android", Usuario.getAndroidV()));
			nameValuePairs.add(new BasicNameValuePair("mac", Usuario.getMac(c)));
			nameValuePairs.add(new BasicNameValuePair("vapp", Usuario.getVersionAPP() + ""));
			// A currency saved under "currency" in the "Preference" file takes precedence over the
			// device's currency symbol.
			nameValuePairs.add(new BasicNameValuePair("currency",
					prefs.getString("currency", Usuario.getCurrencySymbol())));

			CondraServer server = new CondraServer(
					Datos.URL_REGISTER,
					nameValuePairs);
			response = server.sendServer();
		} catch (Exception e) {
			Log.e("register_parse_error", e.toString());
			// Any failure while building or sending the request, not only a parse error, becomes
			// "-1".
			response = "-1";
		}
		return response;
	}

}
