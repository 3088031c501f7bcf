/*
 * Sends a password reminder request for the given user name and reports the outcome in a dialog.
 * The blocking progress dialog is shown before the request and dismissed first in onPostExecute.
 * Each handled server code maps to a message, and EMAIL_ERROR also starts EnvioDatosUsuario. Any
 * other code, a "-1" from a failed request or a non-numeric reply shows the text ERROR.
 */
package task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.zennozo.condra.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utilidades.CondraServer;
import utilidades.Datos;
import utilidades.Log;

public class ForgotTask extends AsyncTask<Void, Integer, String> {

	private ProgressDialog pd;
	private Activity c;
	private String msg;
	/**
	 * Starts empty; the constructor replaces it with whatever the caller passes, null included.
	 */
	private String user = "";

	public ForgotTask(Activity activity, String user) {
		this.c = activity;
		this.user=user;
	}

	@Override
	protected void onPreExecute() {
		this.pd = new ProgressDialog(c);
		this.pd.show();
		this.pd.setMessage(c.getString(R.string.sending_data));
		this.pd.setCancelable(false);
	}

	@Override
	protected void onPostExecute(String result) {
		if (pd != null) {
			pd.dismiss();
		}
		try{
			int codigo = Integer.parseInt(result);

			switch(codigo){
				case Datos.EMAIL_SENT:
					msg = c.getString(R.string.email_sent_forgot);
					break;
				case Datos.EMAIL_ERROR:
					msg= c.getString(R.string.email_error);
					new EnvioDatosUsuario().ejecutar();
					break;
				case Datos.USER_NOT_EXISTS:
					msg = c.getString(R.string.user_not_exists);
					break;
				default: 
					msg = "ERROR";
					break;

			}

		}catch(Exception e){
			e.printStackTrace();
			msg = "ERROR";
		}

		// The dialog is shown in every case and has a single dismiss button.
		AlertDialogWrapper.Builder dialogBuilder = new AlertDialogWrapper.Builder(c);

		dialogBuilder.setMessage(msg);
		dialogBuilder.setTitle(R.string.register);
		dialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	@Override
	protected String doInBackground(Void... params) {
		return sendServer();
	}

	private String sendServer() {
		String result = null;

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userBD", user));

			CondraServer server = new CondraServer(
					Datos.URL_FORGOT, nameValuePairs);
			result = server.sendServer();

		} catch (Exception e) {
			Log.e("register_parse_error", e.toString());
			// -1 matches none of the handled codes, so the user sees ERROR.
			result = "-1";
		}

		return result;
	}

}
