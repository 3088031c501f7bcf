/*
 * Asks the server whether the user's database has changed and, when needed, downloads it as a zip
 * into the app's database folder and unpacks it over the local file. doInBackground sends the
 * local version and the credentials and gets back an integer code. That code is kept in codigo and
 * decides both whether to download and which message onPostExecute shows. The download result
 * travels as the task's Boolean. An activity caller may get a progress dialog and a toast, while a
 * service caller is stopped when the task ends, whatever the outcome.
 */
package task;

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

import norronix.NewExpenseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utilidades.AppCondra;
import utilidades.CondraServer;
import utilidades.CustomToast;
import utilidades.Datos;
import utilidades.Descomprimir;
import utilidades.Log;
import utilidades.Sql;
import utilidades.Utilidades;

public class ActualizarTask extends AsyncTask<Void, Integer, Boolean> {
	private static final String LOG_TAG = ActualizarTask.class.getSimpleName();
	private AppCondra c;
	private ProgressDialog pd;
	/**
	 * Stays -1 when there is no connection or the reply is not an integer, and onPostExecute then
	 * takes the default error branch.
	 */
	private int codigo= -1;
	private String msg;
	private String userBD;
	private Activity activity;
    private boolean showMsg=false;
	private Service service;

	public ActualizarTask() {
	}
	
	public ActualizarTask(Activity activity) {
		this.activity = activity;
	}

    /**
     * When set, the database is downloaded even when the server reports no changes, and a
     * successful download is then reported as an update.
     */
    private boolean force_download;
	public ActualizarTask(Activity activity,boolean force_download) {
		this.activity=activity;
		this.force_download=force_download;
        showMsg=true;
	}
	
	
	/**
	 * Used when the task runs from a service. showMsg decides whether the activity gets a dialog
	 * and toast.
	 */
	public ActualizarTask(Service service,boolean showMsg,Activity activity){
        this.showMsg=showMsg;
        this.service=service;
        this.activity=activity;
	}
	
	
	@Override
	protected void onPreExecute() {
		c = AppCondra.getInstance();
		// userBD is read here on the UI thread before the background work starts. It names the
		// remote file in descargarBaseDatos and is empty when unset.
		SharedPreferences prefs = c.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		userBD=prefs.getString("userBD", "");
        // The dialog is only built here. It is shown later from doInBackground, and only when the
        // server reports an update.
        if(showMsg && activity!=null){
            pd=new ProgressDialog(activity,activity.getString(R.string.infoImp),activity.getResources().getColor(R.color.font_color));
            pd.setCancelable(false);
        }
	}
		
	
	@Override
	protected void onPostExecute(Boolean result) {
        try {
            try {
                if (pd != null) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, e.toString());
            }
            // A successful forced download after a "no changes" reply is relabelled ACTUALIZAR_BD,
            // so it gets the success message and the zip cleanup.
            if (result && this.force_download) {
                codigo = Datos.ACTUALIZAR_BD;
            }
            switch (codigo) {
                //Login error
                case Datos.LOGIN_FAIL:
                    msg = c.getString(R.string.login_error);
                    break;

                //Actualización correcta
                case Datos.ACTUALIZAR_BD:
                    if (result) {
                        String ruta = c.getDatabasePath("condra").getParent() + "/";
                        String rutaFich = ruta + "condra_temp.zip";
                        msg = c.getString(R.string.impOK);
                        File db_zip = new File(rutaFich);
                        // The downloaded zip is deleted only after a successful update. The
                        // refresh broadcast goes out only when no activity started the task.
                        if (db_zip.exists()) {
                            db_zip.delete();
                            //Enviar un mensaje de boradcast a toda la APP para refrescar los datos
                            if (activity == null) { //Sólo en el caso de que se ejecute de forma automatica en el servicio
                                Utilidades.notifyUpdate();
                            }
                        }
                        Utilidades.setUltimaMod();
                    } else {
                        msg = c.getString(R.string.ePw);
                    }
                    break;

                //No se han realizado cambios en base de datos.
                case Datos.NO_ACTUALIZAR_BD:
                    msg = c.getString(R.string.no_update);
                    Utilidades.setUltimaMod();
                    break;
                case Datos.ACTUALIZAR_APP:
                    msg = c.getString(R.string.update_app);
                    break;
                default:
                    msg = c.getString(R.string.ePw);
                    break;
            }
            // The message and the list reload are triggered on every outcome except a plain "no
            // changes" reply, and forced runs always trigger them. Example: codigo -1 gives the
            // generic error message with mostrar true.
            boolean mostrar = false;
            if (this.force_download) {
                mostrar = true;
            } else if (Datos.NO_ACTUALIZAR_BD != codigo) {
                mostrar = true;
            }
            if (showMsg && mostrar && activity != null) {
                CustomToast.create(activity, CustomToast.INFO, msg).show();
            }
            if (mostrar) {
                NewExpenseFragment.broadCastRecargarLista();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
		// Kept outside the try, so a service caller is stopped even if the message handling
		// throws.
		if(service!=null){
			service.stopSelf();
		}
	}
		
	
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			Boolean res=false;
			// Without connectivity the task returns false with codigo still -1.
			if (Utilidades.isConnected()) {
				codigo = actualizar();
			    Log.i("CODIGO", codigo + "");
				switch (codigo) {
                    case Datos.NO_ACTUALIZAR_BD:
                        // "No changes" counts as success without any download, unless the download
                        // is forced.
                        if(this.force_download) {
                            res = descargarBaseDatos();
                        }else{
                            res=true;
                        }
                        break;
				case Datos.ACTUALIZAR_BD:
					Log.i("CODIG", "ACTUALIZAR_BD");
					// The dialog is shown through runOnUiThread, because this code runs on the
					// background thread.
					if(showMsg && !activity.isFinishing()){ //Solo mostramos el mensaje si no se está cerrando
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.show();
							}
						});
					}
					res=descargarBaseDatos();
					break;
				
				//Error
				case Datos.LOGIN_FAIL:
					// A login failure leaves res false; the message is chosen later from codigo.
					break;
                case Datos.ACTUALIZAR_APP: //Error. Hay que actualizar la APP
                    res=false;
                    msg=c.getString(R.string.update_app);

                    break;

				}
				
				return res;
			}
		} catch (Exception e) {
			Log.e("ActualizarTaskError", e.toString());
		}

		return false;
	}

	/**
	 * Streams the zip named from userBD to condra_temp.zip in the database folder, unpacks it to
	 * condra_temp and renames that file to condra. Example: userBD "u1" requests Datos.URL_SQLITE
	 * + "u1_condra.sqlite.zip". It returns true only when no step throws, and the zip is left on
	 * disk for onPostExecute to delete.
	 */
	public boolean descargarBaseDatos(){
		boolean ok = false;
		try {
            System.out.println("Entrando en descargarBaseDatos");
			String db_name = userBD + "_condra.sqlite";
			URL u = new URL(
					Datos.URL_SQLITE + db_name + ".zip");
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("GET");
			con.setDoOutput(true);
			con.connect();
			String ruta = c.getDatabasePath("condra").getParent() + "/";
			String rutaFich = ruta + "condra_temp.zip";
			FileOutputStream f = new FileOutputStream(new File(rutaFich));
			InputStream in = con.getInputStream();
			byte[] buffer = new byte[1024];
			int len = 0;

			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				f.write(buffer, 0, len);
			}
			f.close();
			in.close();
			con.disconnect();
            // Descomprimir a la carpeta Indicada
            Descomprimir des = new Descomprimir(rutaFich, ruta, "condra_temp");
            des.unzip();
            // The unpacked file takes the place of the database file named condra in the same
            // folder.
            File archivo = new File(ruta + "/condra_temp");
            archivo.renameTo(new File(ruta + "/condra"));
            ok = true;
            Log.d("descargarBaseDatos", "Descarga correcta de la base de datos");
		} catch (Exception e) {
			Log.e(Datos.APP_NAME, "Error converting result " + e.toString());
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * Posts the local version from Sql.getVersion, the user name, the password, the app version
	 * and the stored login password. The reply must be a bare integer, and any failure yields -1.
	 */
	private int actualizar() {
		int codigo = -1;
		try {
			long fecha = Sql.getVersion();
			SharedPreferences application_preference = c.getSharedPreferences("Preference", Context.MODE_PRIVATE);
			String pass= application_preference.getString("pass", "");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Usuario user = Usuario.instance();
			nameValuePairs.add(new BasicNameValuePair("userBD", user.user));
			nameValuePairs.add(new BasicNameValuePair("passBD", user.getPassword(false)));
			nameValuePairs.add(new BasicNameValuePair("fecha", fecha+""));
			nameValuePairs.add(new BasicNameValuePair("vapp", user.vapp));
			nameValuePairs.add(new BasicNameValuePair("login_pass", pass));
			CondraServer server = new CondraServer(
					Datos.URL_ACTUALIZAR, nameValuePairs);
			String response = server.sendServer();
			codigo = Integer.parseInt(response);
		} catch (Exception e) {
			Log.e(Datos.APP_NAME, e.toString());
		}
		return codigo;
	}
	
	/**
	 * From Honeycomb on, execute runs tasks one at a time on a single thread. The thread pool
	 * executor lets this task run alongside others.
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
