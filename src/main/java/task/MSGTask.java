/*
 * Fetches an INI file of announcements from the message server and shows its text once per new
 * message number. doInBackground compares MSG.new from the file with the number saved under the
 * new preference. When the file's number is larger, it picks the Spanish or English text by the
 * user's language and saves that number, so the same message is not shown again. onPostExecute
 * always starts EnvioDatosUsuario and shows the dialog only when mostrar was set.
 */
package task;

import Objetos.Usuario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zennozo.condra.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.ini4j.Ini;

import utilidades.Log;

public class MSGTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * The base address can be overridden with the condra.server system property.
	 */
	String msgServer = System.getProperty("condra.server", "http://dl.msg-server.example") + "/CondraServer/msgCondra.ini";
	String message = "";
	private Activity activity;

	/**
	 * Set in the background step and read in onPostExecute; stays false if the download or parsing
	 * throws first.
	 */
	private boolean mostrar;

	public MSGTask(Activity ctx) {
		activity=ctx;
	}

	@Override
	protected void onPreExecute() {}

	@Override
	protected void onPostExecute(Void result) {
		try {
			new EnvioDatosUsuario().ejecutar();
			if(mostrar){
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

				alertDialog.setTitle(activity.getString(R.string.infoTi));
				alertDialog.setMessage(message);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}); 
				alertDialog.show();
			}
			this.cancel(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			URL url = new URL(msgServer);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			Ini ini = new Ini(in);
			in.close();
			// Stays 0 when MSG.new is missing or not a number, so with the default saved value of
			// 0 nothing is shown.
			int vInt = 0;
			try {
				String v = ini.get("MSG", "new");
				vInt = Integer.parseInt(v);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SharedPreferences prefs = activity.getSharedPreferences("Preference", Context.MODE_PRIVATE);
			// A non-numeric saved value throws here, which skips the message for this run.
			int newmsg = Integer.parseInt(prefs.getString("new", "0"));

			// For example, a saved 3 and a file value of 4 shows the message and saves 4; a saved
			// 4 and a file value of 4 shows nothing.
			mostrar=newmsg<vInt;
			
			if(mostrar){
				
				String idioma = Usuario.getIdioma();

				// Any language other than es, in any letter case, gets the English text.
				String field = "msg_en";
				if(idioma.equalsIgnoreCase("es")){
					field = "msg_es";
				}

				message = ini.get("MSG", field);

				System.out.println("MSG: "+message);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("new", ""+vInt);
				editor.commit();
			}else{
				System.out.println("MSG: "+newmsg);
			}

		} catch (Exception e) {
			Log.e("MSGTask", e.toString());
		}

		return null;
	}

}
