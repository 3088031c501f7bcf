/*
 * Asks the server whether it holds data for the current user and, if so, offers to import it.
 * doInBackground posts the user name and returns the raw reply, or "-1" when the request throws.
 * onPostExecute parses the reply as a code. Only the EXISTING_DATA code shows a dialog, and its
 * positive button starts ActualizarTask with its flag set to true.
 */
package task;

import Objetos.Usuario;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennozo.condra.R;

import norronix.SyncActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utilidades.CondraServer;
import utilidades.Datos;
import utilidades.Log;
import utilidades.Utilidades;

import view.Dialog;

public class ExistingDataTask extends AsyncTask<Void, Integer, String>{

	private static final String LOG_TAG = ExistingDataTask.class.getSimpleName();

	private SyncActivity activity;
	
	public ExistingDataTask(SyncActivity activity) {
		this.activity=activity;
	}

	@Override
	protected void onPostExecute(String result){

		try{

			// A null or non-numeric reply makes parseInt throw; the catch only prints the trace,
			// and no dialog is shown.
			int codigo = Integer.parseInt(result);

			switch(codigo){

				case Datos.EXISTING_DATA:
                    Log.d(LOG_TAG, "existing data");
					final MaterialDialog.Builder md = Dialog.MaterialDialogDefault(activity, Utilidades.getString(R.string.imp), Utilidades.getString(R.string.import_old_data));
					md.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							// Runs on the UI thread from the button callback and starts the import
							// as a separate task.
							new ActualizarTask(activity,true).execute();
						}
					});
					md.show();
					break;
				default:
                    Log.d(LOG_TAG, "nothing");
					break;

			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return sendServer();
	}
	
	private String sendServer(){
		String result = null;

		try{

			Usuario user = Usuario.instance();
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user", user.user));
			

			CondraServer server = new CondraServer(Datos.URL_EXISTING_DATA,nameValuePairs);
			result  = server.sendServer();

		}catch(Exception e){
			Log.e("register_parse_error", e.toString());
			result="-1";
		}

		return result;
	}
	
	/**
	 * API Level 11 or higher
	 * API Level < 11
	 */
	@SuppressLint("NewApi")
	public void ejecutar(){
		// Uses the parallel thread pool from API 11, where execute() would queue it behind other
		// tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
            execute();
		}
	}
	
}
