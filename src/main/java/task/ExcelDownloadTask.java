/*
 * Asks the server to build a spreadsheet of the user's data, downloads it into the device download
 * folder and offers to open it in another app. onPreExecute shows a blocking progress dialog.
 * doInBackground sends the request through generateExcel and turns the reply into a code; on
 * success it calls downloadExcel and sets the path and msg fields. onPostExecute reads those
 * fields on the UI thread to choose an open dialog, a no-data dialog that offers to sync, or an
 * error toast. Start it with ejecutar so it uses the parallel thread pool where one exists.
 */
package task;

import Objetos.Usuario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.zennozo.condra.R;
import com.gc.materialdesign.widgets.Dialog;
import com.gc.materialdesign.widgets.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import utilidades.Log;
import utilidades.Utilidades;

/**
 * ASyncTask que descarga un Excel del servidor, lo guarda en la carpeta de descargas y permite abrirlo en una app externa
 */
public class ExcelDownloadTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * Created in onPreExecute and left null if that setup throws, which is why onPostExecute
	 * checks it before dismissing.
	 */
	private ProgressDialog pd;
	private Activity c;
	private AppCondra app;
	/**
	 * Written by doInBackground and read by onPostExecute; null or empty means there is no
	 * specific text, so a generic write-error toast is shown.
	 */
	private String msg;
	private String passBD;
	private String userBD;

	/**
	 * Ruta desde donde se puede acceder al documento
	 */
	private String path;

	public ExcelDownloadTask(Activity activity){
		c=activity;
	}

	@Override
	protected void onPreExecute() {
		try{
			app = AppCondra.getInstance();

			SharedPreferences prefs = app.getSharedPreferences("Preference", Context.MODE_PRIVATE);

			passBD = prefs.getString("passBD", "");
			userBD = prefs.getString("userBD", "");

			pd = new ProgressDialog(c,c.getString(R.string.loading),c.getResources().getColor(R.color.font_color));
			pd.setCancelable(false);

			pd.show();
		}catch(Exception e){}
	}

	@Override
	protected void onPostExecute(Integer codigo){

		try{
			if(pd!=null){
				pd.dismiss();
			}

			// Success needs both the OK code and a message. For OK, msg is set only after
			// downloadExcel returns true, so an OK reply whose download failed falls through to
			// the generic eWrite toast.
			if(msg!=null && msg.length()>0 && (codigo==Datos.OK)){
				showOpenDialog();
			}else if(codigo==Datos.NO_DATA) {
				showNoDataDialog();
			}else if(msg!=null && msg.length()>0){
				CustomToast.create(c, CustomToast.ERROR, msg).show();
			}else{
				CustomToast.create(c, CustomToast.ERROR, R.string.eWrite).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Muestra un dialog informando que no hay datos y ofreciendo enviar los datos al servidor
	 */
	private void showNoDataDialog(){
		try {
			final Dialog dialog = new Dialog(c,c.getString(R.string.info_gen),msg);
			dialog.addCancelButton(c.getString(R.string.cancel), new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Accepting turns synchronization on and then sends the local data to the
					// server.
					Utilidades.activateSync();
					Utilidades.sendData(app);
				}
			});
			// Skips showing when the activity is finishing, because the task can complete after
			// the screen is gone.
			if(!c.isFinishing()){
				dialog.show();
			}
		}catch(Exception e){
		}
	}

	/**
	 * Abre el excel descargado
	 */
	public void openFolder(){
		// The xlsx MIME type selects which external apps can open the file; path is set only after
		// a successful download.
		Utilidades.openFile(c, path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
	}


	public void showOpenDialog(){
		try{
			AlertDialogWrapper.Builder dialogBuilder = new AlertDialogWrapper.Builder(c);

			dialogBuilder.setMessage(msg);
			dialogBuilder.setTitle(R.string.info_gen);
			dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialogBuilder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					openFolder();
				}
			});
			if(!c.isFinishing()){
				dialogBuilder.create().show();
			}
		}catch(Exception e){}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Stays 0 when the reply is not numeric (for example a generated file name) and when there
		// is no connection.
		int codigo=0;
		try{

			if(Utilidades.isConnected()){

				String result = generateExcel();

				// The reply is either a numeric status or the generated file name. Only a numeric
				// reply changes codigo, so a file name reaches the switch with codigo 0 and goes
				// to whichever case has that value.
				if(Utilidades.isNumber(result)){
					codigo = Integer.parseInt(result);
				}
				switch(codigo){
					case Datos.ERROR:
						msg = c.getString(R.string.ePw);
						break;
					case Datos.OK:
						// Only a reply containing .xls is treated as a file name to download.
						if(result.contains(".xls")){
							boolean ok = downloadExcel(result);
							if(ok){
								String rutaArchivos = Utilidades.getDownloadFolderPath();
								// Rebuilds the local path that downloadExcel wrote to, by joining
								// the folder and the name.
								path = rutaArchivos+result;
								msg = c.getString(R.string.excel_downloaded)+": \n"+path;
							}
						}
						break;
					case Datos.LOGIN_FAIL:
						msg = c.getString(R.string.check_login_fail);
						break;
					case Datos.NO_DATA:
						msg = c.getString(R.string.no_data);
						break;
					default:
						break;
				}

			}else{
				msg = c.getString(R.string.connect_internet);
			}

		}catch(Exception e){
			// Any failure returns the code as last assigned, and msg may be unset; onPostExecute
			// turns that into a toast.
			Log.e("ExcelDownloadTaskError", e.toString());
		}
		return codigo;
	}

	/**
	 * Pide al servidor que genere un excel con los datos de la aplicación
	 * @return Respuesta del servidor: código de error o nombre del excel generado
	 */
	private String generateExcel(){

		String result;

		try{

			// Sends the user, password, app version and a fixed isPRO flag as form fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Usuario user = Usuario.instance();
			nameValuePairs.add(new BasicNameValuePair("userBD", user.user));
			nameValuePairs.add(new BasicNameValuePair("passBD", user.getPassword(false)));
			nameValuePairs.add(new BasicNameValuePair("vapp", user.vapp));
			nameValuePairs.add(new BasicNameValuePair("isPRO", "true"));

			CondraServer server = new CondraServer(Datos.URL_EXCEL,nameValuePairs);
			result = server.sendServer();

		}catch(Exception e){
			Log.e(Datos.APP_NAME, e.toString());
			// An empty reply is not numeric, so doInBackground keeps codigo at 0.
			result = "";
		}
		return result;
	}

	/**
	 * Descarga al dispositivo el excel autogenerado por el servidor
	 * @param nameExcel Nombre del Excel a descargar
	 * @return true si todo ha ido bien
	 */
	public boolean downloadExcel(String nameExcel){
		boolean result = false;
		try{
			// The file is fetched from the files base URL joined with the name the server
			// returned.
			String fileURL = Datos.URL_EXCEL_FILES+nameExcel;
			URL u = new URL(fileURL);
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("GET");
			con.setDoOutput(true);
			con.connect();
			String rutaArchivos = Utilidades.getDownloadFolderPath();
			// An empty folder path means there is nowhere to save, and the method returns false
			// without reading the body.
			if(rutaArchivos.length()>0){
				String rutaFich = rutaArchivos+nameExcel;

				// Rejects names that would resolve outside the download folder, such as one with
				// ../ segments.
				if(!isInsideFolder(new File(rutaArchivos), new File(rutaFich))){
					con.disconnect();
					return result;
				}

				FileOutputStream f = new FileOutputStream(new File(rutaFich));

				InputStream in = con.getInputStream();
				// Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) > 0) {
					f.write(buffer,0, len);
				}
				f.close();
				in.close();
				con.disconnect();
				File excel = new File(rutaFich);

				// Success requires the file to exist and be non-empty, so a zero-byte response
				// counts as failure.
				if(excel.isFile()){
					if(excel.length()>0){
						result=true;
					}
				}
			}
		}catch (Exception e) {
			// Any I/O or URL error leaves the result false.
			Log.e(Datos.APP_NAME, "Error converting result " + e.toString());
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Comprueba que el fichero queda dentro de la carpeta indicada
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve . and .. segments and symbolic links before the comparison. The
		// added separator stops a sibling such as Download2 from matching a base of Download. With
		// base /sdcard/Download/, the name ../x.xlsx resolves to /sdcard/x.xlsx and fails the
		// prefix test.
		String base = folder.getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * API Level 11 or higher
	 * API Level < 11
	 */
	@SuppressLint("NewApi")
	public void ejecutar(){
		// From API 11 a plain execute() runs tasks one after another on a serial executor, while
		// the thread pool lets this task run alongside others. Older versions only have execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			execute();
		}
	}

}
