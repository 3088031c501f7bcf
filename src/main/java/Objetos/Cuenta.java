/*
 * Maps rows of the "cuenta" table to account objects and back, working against either a main or an
 * internal SQLite connection chosen by a flag. The readers put a cash account with id 0 at the
 * front of their lists; this code never writes that account, because addCuenta replaces id 0 with
 * a timestamp. Writes go through saveCuenta, which looks the id up and then inserts or updates;
 * each insert or update closes its connection and refreshes the widget. Deletion is normally soft,
 * setting borrado to 1 so that the filtered readers skip the row. Balances are summed from the
 * contabilidad table by ingreso code, and transfer writes a pair of contabilidad entries.
 */
package Objetos;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennozo.condra.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilidades.Analytics;
import utilidades.AppCondra;
import utilidades.DateUtils;
import utilidades.Datos;
import utilidades.Log;
import utilidades.Sql;
import utilidades.Utilidades;

import widget.WidgetUtils;

public class Cuenta extends BaseObject{
	
	private final static String LOG_TAG = Cuenta.class.getSimpleName();
	private static String tabla="cuenta";
	/**
	 * The order of these columns is the order cursorToCuenta reads by index, so any query built on
	 * allColumns must keep it.
	 */
	private static String[] allColumns = { "id_cuenta",
		"descripcion",
		"modificacion",
		"borrado"};
	private static String COL_DESCRIPCION="descripcion";
	private static String COL_ID="id_cuenta";
	public static String COL_BORRADO="borrado";
	public static String COL_MODIFICACION="modificacion";
	/**
	 * Only getCuentas sets this, by comparing each id with the stored default account id.
	 */
	public boolean isDefault = false;

	public Cuenta(){
	
	}
	/**
	 * Id 0 is the value the readers use for the cash account.
	 */
	public Cuenta(long id, String description){
		this.id=id;
		this.description=description;
	}

	/**
	 * When false, updateCuenta leaves the stored modificacion value untouched.
	 */
	public void setModificationUpdate(boolean b){
		modificationUpdate=b;
	}

	/** 
	 * Obtiene un arraylist de Cuenta de la base de datos interna del telefono,
	 * con la cuenta de efectivo al principio
	 */
	public static ArrayList<Cuenta> getCuentasInterna() {
		// Rows come sorted by description and include any borrado value, because no filter is
		// applied; rows with an empty description are skipped.
		ArrayList<Cuenta> arrCuenta = new ArrayList<Cuenta>();
		SQLiteDatabase db = Sql.connInterna();
		Cursor cursor = db.query(tabla, allColumns, null, null, null, null,
				COL_DESCRIPCION);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Cuenta cuenta = cursorToCuenta(cursor);
			if(cuenta.description.length()>0)
				arrCuenta.add(cuenta);
			cursor.moveToNext();
		}
		cursor.close();
		if (db != null)
			db.close();
		Context ct = AppCondra.getInstance().getApplicationContext();
		// Cash is inserted at index 0 after the sort, so it always leads, whatever its translated
		// name.
		arrCuenta.add(0, new Cuenta(0,ct.getString(R.string.cash)));
		return arrCuenta;
	}


	/** 
	 * Obtiene un arraylist de las cuentas no borradas, con la cuenta de efectivo al principio
	 * y marcando la cuenta por defecto
	 */
	public static ArrayList<BaseObject> getCuentas() {
		ArrayList<BaseObject> arrCuenta = new ArrayList<BaseObject>();
		try {
		SQLiteDatabase db = Sql.conn();

		// Binds borrado=0, so soft-deleted accounts are left out.
		String[] args = new String[] { "0" };
		Cursor cursor = db.query(tabla, allColumns, COL_BORRADO+"=?", args, null, null,
				COL_DESCRIPCION);

		cursor.moveToFirst();
		Context c = AppCondra.getInstance().getApplicationContext();
		SharedPreferences pref = AppCondra.getInstance().getApplicationContext().getSharedPreferences("Preference", Context.MODE_PRIVATE);
		// An unset preference gives -1, which matches neither cash (0) nor the timestamp ids that
		// addCuenta assigns, so no entry is marked.
		long idAccountDefault = pref.getLong("defaultAccount",-1);

		Cuenta cash = new Cuenta(0,c.getString(R.string.cash));
		if(idAccountDefault == cash.id){
			cash.isDefault = true;
		}
			arrCuenta.add(0,cash);

		// If the query throws, the catch below returns the list gathered up to that point.
		while (!cursor.isAfterLast()) {
			Cuenta cuenta = cursorToCuenta(cursor);
			if(idAccountDefault == cuenta.id){
				cuenta.isDefault=true;
			}
			arrCuenta.add(cuenta);
			cursor.moveToNext();
		}
		cursor.close();
		if (db != null)
			db.close();
		}catch(Exception e){

		}

		return arrCuenta;

	}

	/** 
	 * Obtiene la cuenta no borrada con el id indicado, o null si no existe
	 */
	public static Cuenta getCuenta(Context c, long id, boolean esBDInterna) {
		Cuenta cuenta = null;
		SQLiteDatabase db;
	
		if(esBDInterna)
			db= Sql.connInterna();
		else
			db= Sql.conn();
		
		// Both values bind as strings, in the order of the placeholders: borrado first, then id.
		String[] args = new String[] { "0",""+id };
		Cursor cursor = db.query(tabla, allColumns, COL_BORRADO+"=? and "+COL_ID+"=?", args, null, null,
				COL_DESCRIPCION);
		cursor.moveToFirst();

		// Ids are meant to be unique, so at most one row is expected; if several matched, the last
		// one read would win.
		while (!cursor.isAfterLast()) {
			cuenta = cursorToCuenta(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		if (db != null)
			db.close();
		return cuenta;
	}
	/**
	 * Id 0 short-circuits to a fresh cash account without touching the database; other ids read
	 * the main connection and skip soft-deleted rows.
	 */
	public static Cuenta getCuenta(long id){
		Context c = AppCondra.getInstance().getApplicationContext();
		Cuenta cuenta = null;
		if(id==0)
			cuenta = new Cuenta(0,c.getString(R.string.cash));
		else{
		 SQLiteDatabase db= Sql.conn();
		 String[] args = new String[] { "0",""+id };
		 Cursor cursor = db.query(tabla, allColumns, COL_BORRADO+"=? and "+COL_ID+"=?", args, null, null,
				COL_DESCRIPCION);
		 cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			cuenta = cursorToCuenta(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		if (db != null)
			db.close();
		}

		return cuenta;
	}
	
	/**
	 * Inserts or overwrites the row: CONFLICT_REPLACE deletes any existing row with the same id
	 * before inserting.
	 */
	private boolean addCuenta(Context c, boolean esBDInterna){
		boolean exito = false;
		ContentValues values = new ContentValues();
		
		SQLiteDatabase db=null;
		
		try {
		 if(esBDInterna)
			db= Sql.connInterna();
		 else
			db= Sql.conn();
		 
		// A new account with id 0 gets the current time in milliseconds as its id, so stored ids
		// never collide with cash.
		if(id==0)
			id=System.currentTimeMillis();
		 values.put(COL_ID, id);
		 values.put(COL_MODIFICACION, System.currentTimeMillis());
		 values.put(COL_BORRADO, deleted);
	
		 values.put(COL_DESCRIPCION, description);
		
	
		 long insertId = db.insertWithOnConflict(tabla, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		 Cursor cursor = db.query(tabla,
				allColumns, COL_ID + " = " + insertId, null,
				null, null, null);
		 cursor.close();
			exito= true;
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
			Analytics.sendException(c, e.toString(), e);
		} finally{
			if (db != null)
				db.close();
			// Runs in finally, so the widget is refreshed even when the insert failed.
			WidgetUtils.updateWidget();
		}
		return exito;
	}
	
	/**
	 * Writes description and borrado on the row whose id matches, and writes modificacion only
	 * when modificationUpdate is set; it returns true unless an exception is thrown, even if no
	 * row matched.
	 */
	private boolean updateCuenta(Context c, boolean esBDInterna){
		boolean exito = false;
		ContentValues values = null;
		SQLiteDatabase db = null;
		
		try {
			modification=System.currentTimeMillis();
			values = new ContentValues();
			if(esBDInterna)
				db= Sql.connInterna();
			else
				db= Sql.conn();
						
			values.put(COL_DESCRIPCION,description);
			if(modificationUpdate)
			 values.put(COL_MODIFICACION, modification);
			values.put(COL_BORRADO, deleted);
			long insertId = db.update(tabla,values,COL_ID + " = " + id,null);
			Cursor cursor = db.query(tabla,allColumns, COL_ID + " = " + insertId, null,null, null, null);
			cursor.close();
			if (db != null)
				db.close();
			exito= true;
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
			Analytics.sendException(c, e.toString(), e);
		}
		
		finally{
			if (db != null)
				db.close();
			WidgetUtils.updateWidget();
		}
		return exito;
	}
	
	private boolean addCuenta(Context c){
		return addCuenta(c, false);
	}
	
	private boolean updateCuenta(Context c){
		return updateCuenta(c,false);
	}
	
	
	
	/**
	 * Reads by position: 0 id, 1 description, 2 modification, 3 borrado, matching allColumns.
	 */
	public static Cuenta cursorToCuenta(Cursor cursor) {
		Cuenta cuenta = new Cuenta();
		cuenta.id=cursor.getLong(0);
		cuenta.description=cursor.getString(1);
		cuenta.modification=cursor.getLong(2);
		cuenta.deleted=cursor.getInt(3);
		return cuenta;
	}
	
	/**
	 * Soft delete on the main connection; the row stays in the table but getCuentas and getCuenta
	 * stop returning it.
	 */
	public void deleteCuenta(Context c) {
		  modification=System.currentTimeMillis();
		  deleted=1;
		  updateCuenta(c);
	}

	/**
	 * Removes the row physically; the column name is built as "id_" plus the table name, giving
	 * id_cuenta.
	 */
	public boolean deleteForce(boolean esBDInterna) {
		boolean exito = true;
		String sql="";
		SQLiteDatabase dbInterna=null;

		try {
			if(esBDInterna)
				dbInterna= Sql.connInterna();
			else
				dbInterna= Sql.conn();

			// The cash account is refused, and the finally block still closes the connection
			// opened above.
			if (id == 0) {
				return false;
			}
			sql="delete from "+tabla+" where id_"+tabla+"="+id;
			dbInterna.execSQL(sql);

		} catch (Exception e) {
			exito = false;
			Log.d(LOG_TAG, e.getMessage());
		}finally{
			dbInterna.close();
		}

		return exito;
	}
	
	public void deleteCuenta(Context c, boolean esBDInterna) {
		  modification=System.currentTimeMillis();
		  deleted=1;
		  updateCuenta(c, esBDInterna);
	}
	
	/**
	 * Because getCuenta ignores rows with borrado=1, a soft-deleted id takes the add path, where
	 * CONFLICT_REPLACE overwrites the old row.
	 */
	public void saveCuenta(Context c){
		if(Cuenta.getCuenta(c, id, false)==null)
			addCuenta(c);
		else
			updateCuenta(c);
	}
	
	public void saveCuenta(Context c, boolean esBDInterna){
		if(Cuenta.getCuenta(c,id, esBDInterna)==null)
			addCuenta(c, esBDInterna);
		else
			updateCuenta(c,esBDInterna);
	}

	@Override
	public boolean add() {
		return false;
	}

	@Override
	public boolean update() {
		return false;
	}

	/**
	 * Removal goes through the soft delete on the main connection.
	 */
	@Override
	public void remove() {
		deleteCuenta(AppCondra.getInstance().getApplicationContext());
	}

	/**
	 * Obtiene el balance que tiene una cuenta
	 * 
	 * @return double
	 */
	public double getBalance() {
		double val = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {

			// Codes 1 and 3 count as income and 0 and 2 as expense, over non-deleted entries; for
			// example, incomes of 150 and expenses of 40 give b = 110, and ifnull makes an account
			// with no entries give 0.
			String sql = "select (" + "(SELECT  ifnull(sum(cantidad),0) FROM contabilidad where id_cuenta="+id+" and( ingreso=1 OR ingreso=3) and borrado=0) " + " - "
					+ " (SELECT  ifnull(sum(cantidad),0)  FROM contabilidad where id_cuenta="+id+" and(ingreso=0 OR ingreso=2) and borrado=0)" + ") b ";
			db = Sql.conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			do {
				val = c.getDouble(c.getColumnIndex("b"));
			} while (c.moveToNext());

		} catch (Exception e) {
			Log.e("getNom", e.getMessage());
		} finally {
			if (c != null)
				c.close();

			if (db != null)
				db.close();
		}
		// The sum is rounded with the shared helper before it is returned.
		val = Utilidades.round(val);
		return val;
	}

	/**
	 * Obtiene el total de gastos que tiene una cuenta
	 *
	 * @return double
	 */
	public double getExpense() {
		double val = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {

			// Sums only the expense codes 0 and 2, the second term of getBalance.
			String sql = "select (" + "(SELECT  ifnull(sum(cantidad),0) FROM contabilidad where id_cuenta="+id+" and( ingreso=0 OR ingreso=2) and borrado=0)) b ";
			db = Sql.conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			do {
				val = c.getDouble(c.getColumnIndex("b"));
			} while (c.moveToNext());

		} catch (Exception e) {
			Log.e("getNom", e.getMessage());
		} finally {
			if (c != null)
				c.close();

			if (db != null)
				db.close();
		}
		val = Utilidades.round(val);
		return val;
	}

	/**
	 * Obtiene el total de ingresos que tiene una cuenta
	 *
	 * @return double
	 */
	public double getIncome() {
		double val = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {

			// Sums only the income codes 1 and 3, the first term of getBalance.
			String sql = "select (" + "(SELECT  ifnull(sum(cantidad),0) FROM contabilidad where id_cuenta="+id+" and(ingreso=1 OR ingreso=3) and borrado=0)) b ";
			db = Sql.conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			do {
				val = c.getDouble(c.getColumnIndex("b"));
			} while (c.moveToNext());

		} catch (Exception e) {
			Log.e("getNom", e.getMessage());
		} finally {
			if (c != null)
				c.close();

			if (db != null)
				db.close();
		}
		val = Utilidades.round(val);
		return val;
	}

	/**
	 * The index refers to getCuentas order, with cash at 0; an id not found also yields 0, which
	 * is the cash position.
	 */
	public static int getIndex(long id) {
		ArrayList<BaseObject> arr = Cuenta.getCuentas();
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				if (arr.get(i).id == id)
					return i;
			}
		}
		return 0;
	}

	/**
	 * Produces
	 * {"cue":[{"MS":ms,"lin":[{"i":id,"d":description,"m":modification,"b":deleted},...]}]}; an
	 * empty list returns an empty string.
	 */
	public static String toJSON(ArrayList<Cuenta>arr, long ms){
		String JSON="";

		if (!arr.isEmpty()) {
			JSONObject cabeceraJSON = new JSONObject();
			JSONArray pedidoArrJSON = new JSONArray();
			JSONObject pedidoJSON = new JSONObject();
			try {
				int tamLineas = arr.size();
				cabeceraJSON.put("MS", ms);
				JSONArray lineasJSON = new JSONArray();
				for (int i = 0; i < tamLineas; i++) {
					JSONObject objectLineas = new JSONObject();
					Cuenta obj = arr.get(i);
					objectLineas.put("i", obj.id);
					objectLineas.put("d", obj.description);
					objectLineas.put("m", obj.modification);
					objectLineas.put("b", obj.deleted);
					lineasJSON.put(objectLineas);
				}
				cabeceraJSON.put("lin", lineasJSON);
				pedidoArrJSON.put(cabeceraJSON);
				pedidoJSON.put("cue", pedidoArrJSON);
			} catch (JSONException e) {
				e.printStackTrace();

			}
			JSON =pedidoJSON.toString();
			// A literal '+' would read as a space after form decoding, so it is percent-encoded as
			// %2B.
			JSON=JSON.replace("+","%2B");
		}
		return JSON;
	}

	/**
	 * Same lookup as getIndex, but on a list the caller supplies; a missing id falls back to
	 * position 0.
	 */
	public static int getPosition(ArrayList<BaseObject> arr, long idCuentaActual){
		for(int i=0;i< arr.size(); i++){
			long idCuenta = arr.get(i).id;
			if(idCuenta == idCuentaActual)
				return i;
		}
		return 0;
	}

	public void transfer(Cuenta cuentaDestino,  double amount, boolean excludeTotal, Categoria category){

		//CUENTA ORIGEN
		Contabilidad origen = new Contabilidad();
		origen.setFecha(DateUtils.getDateTime(Datos.DATE_FORMAT));
		String desc = Utilidades.getString(R.string.transfer)+" "+Utilidades.getString(R.string.from)+" "+description+" "+Utilidades.getString(R.string.to)+" "+cuentaDestino.description;
		origen.setDescripcion(desc);
		origen.setCantidad(amount);
		if(category !=null && category.id!=0) {
			origen.arrCategoria = new ArrayList<>();
			category.checked = true;
			origen.arrCategoria.add(category);
		}
		origen.setIdContabilidad(System.currentTimeMillis());
		// When excludeTotal is set, ingresoInt is given 2 before setIngreso(false) is called;
		// getBalance still subtracts code 2 from this account.
		if(excludeTotal){
			origen.ingresoInt = 2;
			origen.setIngreso(false);//egreso
		}else{
			origen.setIngreso(false);//egreso
		}
		origen.id_cuenta = id;
		origen.save();


		//CUENTA DESTINO
		Contabilidad destino = origen.clone();
		if(category !=null && category.id!=0) {
			destino.arrCategoria = new ArrayList<>();
			category.checked = true;
			destino.arrCategoria.add(category);
		}
		// Code 3 is counted as income by getBalance; for example, a transfer of 50 with
		// excludeTotal lowers the origin balance by 50 and raises the destination by 50.
		if(excludeTotal){
			destino.ingresoInt = 3;
			destino.setIngreso(true);//ingreso
		}else{
			destino.setIngreso(true);//ingreso
		}
		destino.id_cuenta = cuentaDestino.id;
		destino.save();

	}

	/**
	 * Cash (id 0) gets the debt icon; otherwise a description containing "credit" or "card" in any
	 * case, such as "Visa Card", gets the card icon, and all others get the bank icon.
	 */
	public int getIcon(){
		if(id==0)
			return R.drawable.debt;
		else {
			if(description.toLowerCase().contains("credit") || description.toLowerCase().contains("card"))
				return R.drawable.credit_card;
			else
				return R.drawable.bank;
		}
	}

}
