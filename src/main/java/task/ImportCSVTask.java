/*
 * Restores the database from semicolon-separated files, one per table listed in Datos.tablasReal,
 * all looked up in the folder of the file passed in. First it copies the database file to a _temp
 * copy. Then, for each table, it empties the table and inserts one row per line, showing progress
 * in the dialog given by the caller. Any exception, including a missing table file or a rejected
 * row, ends the import and copies the backup back over the database file.
 */
package task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.zennozo.condra.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utilidades.Datos;
import utilidades.Log;
import utilidades.Sql;
import utilidades.Utilidades;

/**
 * Importa un backup de la aplicación en la base de datos
 */
public class ImportCSVTask extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * Built in the constructor, so the constructor must run on a thread with a looper, normally
	 * the UI thread; progress text is posted to it.
	 */
	private Handler mHandler;

	private File file;
	private Activity activity;
	private ProgressDialog pd;
	private String msg;

	/**
	 * The caller creates the dialog and must not pass null; this task shows it, updates it and
	 * dismisses it.
	 */
	public ImportCSVTask(Activity activity, File file, ProgressDialog pd) {
		mHandler = new Handler();
		this.activity = activity;
		this.file = file;
		this.pd=pd;
	}

	@Override
	protected void onPreExecute() {

		pd.show();
		pd.setMessage(activity.getString(R.string.infoImp));
		pd.setCancelable(false);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {
			pd.dismiss();

			if (result) {
				msg = activity.getString(R.string.impOK);
			} else {
				// A failed import shows the ePw text resource.
				msg = activity.getString(R.string.ePw);
			}

			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return importCSV(file);
	}

	private boolean importCSV(File file) {
		boolean res = false;
		// The database file named condra; it is both the backup source and the restore target.
		File destino = activity.getDatabasePath("condra");
		File copia = null;

		try {
			String path = file.getParent();
			// COPIA DE SEGURIDAD //
			Utilidades.copyFile(destino, new File(destino.getAbsolutePath() + "_temp"));
			copia = new File(destino.getAbsolutePath() + "_temp");
			for (int i = 0; i < Datos.tablasReal.length; i++) {
				String tablaActual = Datos.tablasReal[i];
				final int pos = i + 1;
				// Each table T needs a file T.csv in the same folder as the chosen file.
				String pathCSV = path + "/" + tablaActual + ".csv";
				File csv = new File(pathCSV);
				// Checked before the table is emptied, so a missing file aborts while this table
				// still holds its rows; tables already replaced come back only through the backup
				// restore.
				if (!csv.exists()) {
					throw new FileNotFoundException(pathCSV);
				}
				// BORRAR LOS ACTUALES //
				truncateTable(tablaActual);
				// IMPORTAR AHORA //
				// Read CSV
				FileInputStream fstream = new FileInputStream(csv.getAbsolutePath());
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;

				long tam = csv.length();
				Log.d("tam",tam+"");
				long tamLinea = 0;

				while ((strLine = br.readLine()) != null) {
					// ESCRIBIR EN LA BASE DE DATOS EL CONTENIDO //
					String[] arrayDes = strLine.split(";");
					update(arrayDes, tablaActual);

					tamLinea += strLine.getBytes().length;
					// Progress is bytes read so far over the file size: after 500 bytes of a
					// 2000-byte file porc is 25, shown as 25% - 2/5 for the second of five tables.
					// readLine drops line breaks, so the count runs below the bytes actually read.
					final int porc = (int) ((tamLinea * 100) / tam);


					if(pd!=null){
						// Each line starts a short thread whose only job is to post the message to
						// mHandler, so setMessage runs on the handler's thread.
						new Thread(new Runnable() {
							public void run() {
								mHandler.post(new Runnable() {
									public void run() {
										String msg = porc+"% - "+pos+"/"+Datos.tablasReal.length;
										pd.setMessage(msg);
									}
								});
							}
						}).start();
					}

				}
				in.close();
			}

			res = true;
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
			// RESTAURAR LA COPIA DE SEGURIDAD //
			try {
				// copia is null only if the backup copy itself failed, in which case there is
				// nothing to restore.
				if (copia != null)
					Utilidades.copyFile(copia, destino);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return res;

	}

	private void truncateTable(String tablename) {
		// Opens and closes its own connection on each call.
		SQLiteDatabase db = Sql.conn();
		db.execSQL("delete from "+ tablename);
		db.close();

	}

	private void update(String[] arrayDes, String tablename) {
		SQLiteDatabase db = Sql.conn();
		// CSV values are matched to table columns by position: value i goes to column i. More
		// values than columns makes get throw, which aborts the import.
		List<String> columnNames = getColumns(db, tablename);
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, tablename);
		try {
			ih.prepareForInsert();
			for (int i=0; i<arrayDes.length; i++) {
				String colNam = columnNames.get(i);
				int colNum = ih.getColumnIndex(colNam);
				// VALUE //
				if (!arrayDes[i].equals("\"")) {
					String field = cleanQ(arrayDes[i]);
					ih.bind(colNum, field);
				}
			}
			// execute returns -1 when the row is rejected. The thrown SQLException reaches
			// importCSV and triggers the restore.
			if (ih.execute() == -1)
				throw new SQLException("row not inserted in " + tablename);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			ih.close();
			db.close();
		}

	}

	private static List<String> getColumns(SQLiteDatabase db, String tableName) {
		List<String> ar = null;
		Cursor c = null;
		try {
			// Column names are available even when no rows come back, so this works on a table
			// that was just emptied. It returns null if the query fails, which makes update throw.
			c = db.rawQuery("select * from " + tableName + " limit 1", null);
			if (c != null) {
				ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
			}

		} catch (Exception e) {
			Log.v(tableName, e.toString());
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return ar;
	}

	/**
	 * Quita las comillas que rodean el valor
	 */
	private String cleanQ(String string) {
		try {
			char q = '"';

			// Strips the first and last characters when the value starts with a quote, so "abc"
			// becomes abc. An empty value makes charAt throw; the catch logs it and the value is
			// returned unchanged.
			if (q == string.charAt(0)) {
				string = string.substring(1, string.length() - 1);
			}
		} catch (Exception e) {
			Log.e("StringError:", "String: " + string);
		}

		return string;
	}

}
