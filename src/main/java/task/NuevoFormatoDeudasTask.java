/*
 * Shows a blocking progress dialog while checking in the background whether any debts are tied to
 * accounting entries, then dismisses it. doInBackground returns true when that list is empty, and
 * onPostExecute only dismisses the dialog.
 */
package task;

import Objetos.Debt;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zennozo.condra.R;

public class NuevoFormatoDeudasTask extends AsyncTask<Void, Integer, Boolean>{

	private ProgressDialog pd;
	private Context activity;

	public NuevoFormatoDeudasTask(Context ctx) {
		this.activity=ctx;
	}

	@Override
	protected void onPreExecute() {
		// The context has to be able to host a dialog, normally an Activity.
		this.pd = new ProgressDialog(activity);
		this.pd.show();
		this.pd.setMessage(activity.getString(R.string.aplicando_cambios));
		this.pd.setCancelable(false);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(pd!=null){
			pd.dismiss();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// true si no hay deudas con contabilidad
		return Debt.getDeudasContabilidad(activity).isEmpty();
	}

}
