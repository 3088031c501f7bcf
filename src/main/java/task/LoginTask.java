/*
 * Checks the user name and password typed into two fields against the server and acts on the
 * reply. doInBackground posts both values and returns the reply, or "-1" if the request throws.
 * onPostExecute parses the reply and always ends with a toast. On OK it stores the credentials,
 * turns sync on and starts EnvioDatosUsuario with its flag set to true. If no accounting
 * descriptions exist locally, it also starts ExistingDataTask to offer importing server data.
 */
package task;

import Objetos.Contabilidad;

import android.os.AsyncTask;
import android.widget.EditText;

import com.zennozo.condra.R;
import com.gc.materialdesign.widgets.ProgressDialog;

import norronix.DatabaseActivity;
import norronix.SyncActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utilidades.CondraServer;
import utilidades.Datos;
import utilidades.CustomToast;
import utilidades.Log;
import utilidades.Utilidades;

public class LoginTask extends AsyncTask<Void, Integer, String> {

	private ProgressDialog pd;
	private SyncActivity activity;
	private EditText user;
	private EditText pass;
	
	String email = "";

	public LoginTask(SyncActivity activity, EditText user, EditText pass) {
		this.activity = activity;
		this.user=user;
		this.pass=pass;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(activity,activity.getString(R.string.loading),activity.getResources().getColor(R.color.font_color));
		pd.show();
		pd.setCancelable(false);
	}

	@Override
	protected void onPostExecute(String result) {
		// Starts as INFO and changes to ERROR only inside the switch, so a reply that fails to
		// parse shows ERROR with the INFO style.
		int type = CustomToast.INFO;
		try {
			if (pd != null) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String msg;
		try {
			int codigo = Integer.parseInt(result);

			switch (codigo) {

				case Datos.OK:
					msg = activity.getString(R.string.check_login_ok);
					// Saves the values as they are in the fields at this moment.
					DatabaseActivity.setServerData(user.getText().toString(), pass.getText().toString());
					Utilidades.activateSync();
					new EnvioDatosUsuario(true).ejecutar();
					// Si no contiene datos que cargue los datos viejos
					if (Contabilidad.getAllDescription().isEmpty()) {
						new ExistingDataTask(activity).ejecutar();
					}
					break;
				case Datos.LOGIN_FAIL:
					type = CustomToast.ERROR;
					msg = activity.getString(R.string.check_login_fail);
					break;
				default:
					type = CustomToast.ERROR;
					msg = "ERROR";
					break;

			}

		} catch (Exception e) {
			e.printStackTrace();
			msg = "ERROR";
		}

		CustomToast.create(activity, type, msg).show();

	}

	@Override
	protected String doInBackground(Void... params) {
		return sendServer();
	}

	private String sendServer() {
		String result;

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userBD",user.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("passBD", pass.getText().toString()));

			CondraServer server = new CondraServer(Datos.URL_CHECK_LOGIN,nameValuePairs);
			result = server.sendServer();

		} catch (Exception e) {
			Log.e("register_parse_error", e.toString());
			// -1 falls to the default branch and is shown as ERROR.
			result = "-1";
		}

		return result;
	}

	

}
