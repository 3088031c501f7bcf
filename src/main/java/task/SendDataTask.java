/*
 * Uploads locally pending records to the server, then applies the result to local storage.
 * doInBackground first calls the update endpoint with the stored version and sets importar if the
 * answer is ACTUALIZAR_BD. background() then, when export is set, loads six lists of pending
 * entities from Sql, skips the request if all are empty, and otherwise posts them as JSON.
 * postExecute parses the reply. For a success code above 100 it saves or deletes each record
 * locally and stores the code as the new Sql version. onPostExecute then either starts
 * ActualizarTask or records the update time and stops the service. msg, importar and the lists are
 * written on the worker thread and read on the UI thread afterwards. The progress dialog, toast
 * and title updates appear only when an Activity constructor is used.
 */
package task;

import Objetos.Categoria;
import Objetos.ContaCat;
import Objetos.Contabilidad;
import Objetos.Cuenta;
import Objetos.Debt;
import Objetos.Note;
import Objetos.Usuario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.zennozo.condra.R;
import com.gc.materialdesign.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utilidades.AppCondra;
import utilidades.CondraServer;
import utilidades.Datos;
import utilidades.CustomToast;
import utilidades.Log;
import utilidades.Sql;
import utilidades.Utilidades;

public class SendDataTask extends AsyncTask<Void, Integer, Long> {
	private static final String LOG_TAG = SendDataTask.class.getSimpleName();
	private ProgressDialog pd;
	private ArrayList<Contabilidad> arrConta;
	private ArrayList<Debt> arrDeuda;
	private ArrayList<ContaCat> arrContaCat;
	private ArrayList<Categoria> arrCategoria;
	private ArrayList<Cuenta> arrCuenta;
	private ArrayList<Note> arrNote;
	private Activity c;
	private Context ctx;
	/**
	 * 5 makes postExecute save or delete each record before its cleanup call. Any other value,
	 * including the 0 left by the Service and no-argument constructors, runs only the cleanup
	 * calls.
	 */
	private int codigo;
	/**
	 * Set when the update check answers ACTUALIZAR_BD. It suppresses the no_send message, keeps
	 * the stored version unchanged and makes onPostExecute start ActualizarTask.
	 */
	private boolean importar;
	/**
	 * Taken just before the upload and passed to every toJSON call, so all six payloads share one
	 * timestamp.
	 */
	private long ms = 0;
	private String msg = "";
	private Service service;
	/**
	 * True makes background() fill the lists from Sql. The list constructor sets it false to send
	 * the caller's lists.
	 */
	private boolean export = true;
	/**
	 * True only in the Activity constructors. Every use of pd and c for UI depends on it.
	 */
	private boolean showMsg = false;
	/**
	 * Passed to every Sql.saveNew* call. It stays false unless the two-argument Activity
	 * constructor sets it.
	 */
	private boolean forceSend;

	public SendDataTask() {
	}

	public SendDataTask(Service service) {
		this.service = service;
		showMsg = false;
	}

	public SendDataTask(Activity c, boolean forceSend) {
		this.c = c;
		codigo = 5;
		export = true;
		this.forceSend = forceSend;
		showMsg = true;
	}

	public SendDataTask(Activity c) {
		showMsg = true;
		this.c = c;
		codigo = 5;
		export = true;
	}

	/**
	 * Caller supplies the lists, so export is false and background() never loads them. arrCuenta
	 * and arrNote start empty here: no accounts or notes are sent.
	 */
	public SendDataTask(Activity context, ArrayList<Contabilidad> arrConta,
			ArrayList<Debt> arrDeuda, ArrayList<Categoria> arrCat,
			ArrayList<ContaCat> arrContaCat, int codigo) {
		showMsg = true;
		export = false;
		this.c = context;
		this.arrConta = arrConta;
		this.arrDeuda = arrDeuda;
		this.codigo = codigo;
		this.arrContaCat = arrContaCat;
		this.arrCategoria = arrCat;
		this.arrCuenta = new ArrayList<Cuenta>();
		this.arrNote = new ArrayList<Note>();
	}

	@Override
	protected void onPreExecute() {
		// ctx is used for strings on the worker thread because c is null for the Service and
		// no-argument constructors.
		ctx = AppCondra.getInstance();
		if (showMsg) {
			// The dialog is only created here. background() shows it later, and only when the
			// device is connected.
			pd = new ProgressDialog(c, c.getString(R.string.sending_data), 
					c.getResources().getColor(R.color.font_color));
			pd.setCancelable(false);
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		try {
			boolean ok = false;
			if (showMsg) {
				try{
					pd.dismiss();
				}catch (Exception  e) {
					Log.w(LOG_TAG, e.toString());
				}
				if(msg != null && msg.length() > 0)
					CustomToast.create(c, CustomToast.INFO, msg).show();
			}

			boolean login_ok = result.longValue() != Datos.LOGIN_FAIL;
			// SIN_DATOS is left out of actualizacionOK but still makes ok true below. So an import
			// can still follow, but setUltimaMod is not called for that code.
			boolean actualizacionOK = login_ok
					&& result.longValue() != Datos.ERROR
					&& result.longValue() != Datos.ACTUALIZAR_APP
					&& result.longValue() != Datos.TIME_OUT
					&& result.longValue() != Datos.SIN_DATOS;
			if (actualizacionOK
					|| result.longValue() == Datos.SIN_DATOS)
				ok = true;

			// In this branch the service is not stopped here; it is passed to ActualizarTask
			// instead.
			if (ok && importar) {
				ActualizarTask actualizar = new ActualizarTask(service,
						showMsg, c);
				actualizar.execute();
			} else {
				if(actualizacionOK)
					Utilidades.setUltimaMod();
				if (service != null)
					service.stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Long doInBackground(Void... params) {
		// The update check runs before any upload. On failure it returns -1, which only leaves
		// importar false.
		long respuesta = actualizar();
		if (respuesta == Datos.ACTUALIZAR_BD)
			importar = true;

		String result = background();
		return postExecute(result);
	}

	@SuppressWarnings("deprecation")
	private long postExecute(String result) {
		// Stays -1 if the reply does not parse; the catch then sets the eConn message.
		long code = -1;
		try {
			setPBMessage(ctx.getString(R.string.delTemp));
			Log.d("RESULT", result);
			code = Long.parseLong(result);
			if (code == Datos.LOGIN_FAIL) {
				if (!showMsg)
					Utilidades.mostrarNotificacion(R.string.login_error);

				msg = ctx.getString(R.string.login_error);
			} else if (code == Datos.ERROR
					|| code == Datos.ACTUALIZAR_APP
					|| code == Datos.SIN_DATOS
					|| code <= 100L) {
				if (code == Datos.ACTUALIZAR_APP) {
					msg = ctx.getString(R.string.update_app);
				}
			} else {

				Contabilidad conta = null;
				// With codigo 5, a record flagged borrado is deleted and one with a nonzero amount
				// is saved; a zero-amount record is neither. delInterna runs for every record.
				for (int i = 0; i < arrConta.size(); i++) {
					conta = arrConta.get(i);
					if (codigo == 5
							&& conta.getBorrado() == 1)
						conta.del(true);
					else if (codigo == 5
							&& conta.getCantidad() != 0)
						conta.save();
					conta.delInterna();
				}

				Debt deuda = null;
				for (int i = 0; i < arrDeuda.size(); i++) {
					deuda = arrDeuda.get(i);
					if (codigo == 5) {
						if (deuda.getBorrado() == 1)
							deuda.del();
						else
						if (deuda.getCantidad() != 0)
							deuda.save(ctx);
					}
					deuda.delInterna();
				}

				Categoria cat = null;
				// With codigo 5, a deleted category is removed through deleteForce(false) and one
				// with a nonzero id is saved. Every category then gets deleteForce(true).
				for (int i = 0; i < arrCategoria.size(); i++) {
					cat = arrCategoria.get(i);
					if (codigo == 5) {
						if (cat.deleted == 1) {
							cat.setModificationUpdate(false);
							cat.deleteForce(false);
						} else if (cat.id != 0) {
							cat.setModificationUpdate(false);
							cat.saveCategoria(ctx);
						}
					}
					cat.deleteForce(true);
				}

				ContaCat contacat = null;
				for (int i = 0; i < arrContaCat.size(); i++) {
					contacat = arrContaCat.get(i);
					if (codigo == 5) {
						if (contacat.borrado == 1)
							contacat.delContaCat(false);
						else if (contacat.id_conta_categoria != 0)
							contacat.saveContaCat(ctx);
					}
					// Cleanup for links uses the static delete by id_conta_categoria rather than a
					// call on the instance.
					ContaCat.delContaCate(contacat.id_conta_categoria, true);
				}

				Note note = null;
				// With codigo 5, a deleted note is removed and any other note with a nonzero id
				// only has its modification flag set to false.
				for (int i = 0; i < arrNote.size(); i++) {
					note = arrNote.get(i);
					if (codigo == 5) {
						if (note.deleted == 1) {
							note.setModificationUpdate(false);
							note.deleteForce();
						} else if (note.id != 0) {
							note.setModificationUpdate(false);
						}
					}
				}

				// When an import follows, the stored version is left unchanged and no exportOK
				// message is set.
				if (code > 100L
						&& !importar) {
					Sql.setVersion(code);
					msg = ctx.getString(R.string.exportOK);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = ctx.getString(R.string.eConn);
			Log.e("error_result_exception", e.toString());
		}
		return code;
	}

	private long actualizar() {
		long resultado = 0;
		try {
			SharedPreferences prefs = AppCondra.getInstance()
					.getSharedPreferences("Preference", Context.MODE_PRIVATE);

			long fecha = Sql.getVersion();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// login_pass is read from the "pass" preference, or an empty string if it is absent.
			String pass = prefs.getString("pass", "");
			Usuario user = Usuario.instance(); 
			nameValuePairs.add(new BasicNameValuePair("userBD", user.user));
			nameValuePairs.add(new BasicNameValuePair("passBD", user.getPassword(false)));
			nameValuePairs.add(new BasicNameValuePair("fecha", "" + fecha));
			nameValuePairs.add(new BasicNameValuePair("vapp", user.vapp));
			nameValuePairs.add(new BasicNameValuePair("login_pass", pass));

			CondraServer server = new CondraServer(
					Datos.URL_ACTUALIZAR,
					nameValuePairs);
			String response = server.sendServer();
			resultado = Long.parseLong(response);
		} catch (Exception e) {
			Log.e("sendServer_READER", e.toString());
			// Network errors and non-numeric replies both give -1, so importar stays false.
			resultado = -1;
		}
		return resultado;
	}

	@SuppressWarnings("deprecation")
	private String background() {
		String response = "";
		// Without a connection nothing is sent: the reply is "-1" with the connect_internet
		// message.
		if (Utilidades.isConnected()) {
			if (showMsg && c != null) {
				// background() runs off the UI thread, so showing the dialog is posted to it. It
				// is skipped if the activity is finishing.
				c.runOnUiThread(new Runnable() {
					public void run() {
						if (pd != null)
							if (!c.isFinishing())
								pd.show();
					}
				});
			}

			if (export) {
				long total = System.currentTimeMillis();
				long conta = System.currentTimeMillis();
				setPBMessage(ctx.getString(R.string.loading) + " " + ctx.getString(R.string.list));
				arrConta = Sql.saveNewConta(forceSend);
				// Integer division gives whole seconds; for example, 2500 ms logs 2.
				Log.v("Conta sec", (System.currentTimeMillis() - conta)
						/ (1000) + "");
				setPBMessage(ctx.getString(R.string.loading) + " " + ctx.getString(R.string.debt));
				arrDeuda = Sql.saveNewDebts(forceSend);
				setPBMessage(ctx.getString(R.string.loading) + " " + ctx.getString(R.string.categorias));
				arrCategoria = Sql.saveNewCategories(forceSend);
				arrContaCat = Sql.saveNewContaCat(forceSend);
				setPBMessage(ctx.getString(R.string.loading)+" "+ctx.getString(R.string.accounts));
				arrCuenta = Sql.saveNewAccounts(forceSend);
				setPBMessage(ctx.getString(R.string.loading)+" "+ctx.getString(R.string.notes));
				arrNote = Sql.saveNewNotes(forceSend);
				Log.v("Total sec",
						(System.currentTimeMillis() - total) / (1000) + "");
			}
			// All six lists must be non-null here. This holds when export is true; the list
			// constructor starts arrCuenta and arrNote empty.
			if (arrConta.isEmpty() && arrDeuda.isEmpty()
					&& arrCategoria.isEmpty() && arrContaCat.isEmpty()
					&& arrCuenta.isEmpty() && arrNote.isEmpty()) {
				if (!importar)
					msg = ctx.getString(R.string.no_send);
				// "-2" tells postExecute there was nothing to send. When an import is pending, msg
				// stays unchanged.
				response = "-2";
			} else {
				ms = System.currentTimeMillis();
				response = sendServer();
			}

		} else {
			msg = ctx.getString(R.string.connect_internet);
			response = "-1";
		}

		return response;
	}


	private void setPBMessage(final String message) {
		// Works only when showMsg is true, and it relies on c and pd being set. The title change
		// runs on the UI thread.
		if (showMsg)
		c.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pd.setTitle(message);
			}
		});
	}

	private String sendServer() {
		String response = "";
		try {
			String json_conta = Contabilidad.toJSON(arrConta, ms);
			String json_deuda = Debt.toJSONDeuda(arrDeuda, ms);
			String json_cat = Categoria.toJSON(arrCategoria, ms);
			String json_contacat = ContaCat.toJSON(arrContaCat, ms);
			String json_cuenta = Cuenta.toJSON(arrCuenta, ms);
			String json_note = Note.toJSON(arrNote, ms);

			// Used only to log the payload size. It leaves out json_note.
			String jsonText = json_conta + json_deuda + json_cat + json_contacat + json_cuenta;
			
			// This counts UTF-8 bytes, not characters; for example, "é" counts as 2.
			int sizeInBytes = jsonText.getBytes("UTF-8").length;
	        Log.e("TOTAL_BYTES", ""+sizeInBytes);
	        
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("json_conta", json_conta));
			nameValuePairs.add(new BasicNameValuePair("json_deuda", json_deuda));
			nameValuePairs.add(new BasicNameValuePair("json_cat", json_cat));
			nameValuePairs.add(new BasicNameValuePair("json_contacat",
					json_contacat));
			nameValuePairs
					.add(new BasicNameValuePair("json_cuenta", json_cuenta));
			nameValuePairs
			.add(new BasicNameValuePair("json_note", json_note));
			
			Usuario user = Usuario.instance();
			// Credentials, MAC and app version come from the Usuario singleton, not from
			// preferences.
			nameValuePairs.add(new BasicNameValuePair("userBD", user.user));
			nameValuePairs.add(new BasicNameValuePair("passBD", user.getPassword(false)));
			nameValuePairs.add(new BasicNameValuePair("mac", user.mac));
			nameValuePairs.add(new BasicNameValuePair("vapp", user.vapp));

			CondraServer server = new CondraServer(
					Datos.URL_SEND_DATA,
					nameValuePairs);
			response = server.sendServer();
		} catch (Exception e) {
			Log.e("sendServer_READER", e.toString());
			// Any exception while serializing or sending gives "-1", which postExecute treats as
			// an unsuccessful code.
			response = "-1";
		}
		return response;
	}

	@SuppressLint("NewApi")
	public void ejecutar() {
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets
		// this upload run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			execute();
	}
}
