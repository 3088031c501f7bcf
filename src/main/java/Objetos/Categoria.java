/*
 * Categoria reads and writes category rows in the SQLite table "categoria" on either the main
 * database (Sql.conn) or the internal one (Sql.connInterna). Rows become objects through
 * cursorToCategoria, which reads columns by position. Writes go through saveCategoria, which looks
 * the id up first and then inserts or updates; deletes normally only set borrado to 1, and
 * deleteForce removes the row. Every database method except getCategoriasCantidad opens its own
 * connection and closes it before returning. The class also builds a JSON export of a list and
 * sums contabilidad amounts linked through conta_categoria for per-category totals and a balance.
 */
package Objetos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilidades.Analytics;
import utilidades.AppCondra;
import utilidades.Log;
import utilidades.Sql;
import utilidades.Utilidades;

public class Categoria extends BaseObject {
	private static final String LOG_TAG = Categoria.class.getSimpleName();
	private static String tabla = "categoria";
	/**
	 * The order here is the contract for cursorToCategoria: index 0 is the id, 1 the description,
	 * 2 the modification time and 3 the deleted flag.
	 */
	private static String allColumns[] = { "id_categoria", "descripcion", "modificacion", "borrado" };
	private static String COL_DESCRIPCION = "descripcion";
	private static String COL_ID_CATEGORIA = "id_categoria";
	public static String COL_BORRADO = "borrado";
	public static String COL_MODIFICACION = "modificacion";
	private static final String COL_ID_CONTA_CATEGORIA = "id_conta_categoria";
	private static final String COL_ID_CONTA = "id_conta";

	public Categoria() {
		super();
	}
	public Categoria(long id_categoria, String description) {
		this.id=id_categoria;
		this.description=description;
	}
	public void setModificationUpdate(boolean value) {
		this.modificationUpdate = value;
	}
	
	/**
	 * Selection state for lists only; cursorToCategoria never sets it, and neither insert nor
	 * update writes it.
	 */
	public boolean checked=false;
	/**
	 * Returns an array parallel to listitems, so position i holds the checked flag of item i.
	 */
	public static boolean[] getChecked(ArrayList<Categoria> listitems) {
		boolean[] checked=new boolean[listitems.size()];
		for (int i = 0; i < listitems.size(); i++) {
			checked[i]=listitems.get(i).checked;
		}
		return checked;
	}
	/**
	 * Returns every description in list order, checked or not; force is not read.
	 */
	public static ArrayList<String> getCheckedNames(ArrayList<Categoria> listitems, boolean force) {
		ArrayList<String> checked=new ArrayList<String>();
		for (Categoria categoria : listitems) {
			checked.add(categoria.description);
		}
		return checked;
    }
	/**
	 * Keeps only checked items, preserving list order.
	 */
	public static ArrayList<String> getCheckedNames(ArrayList<Categoria> listitems) {
		ArrayList<String> checked=new ArrayList<String>();
		for (Categoria categoria : listitems) {
			if(categoria.checked){
				checked.add(categoria.description);
			}
		}
		return checked;
    }

	/**
	 * Reads the internal database without filtering on borrado, so deleted rows are included; rows
	 * with an empty description are skipped. Results are sorted by description.
	 */
	public static ArrayList<Categoria> getCategoriasInterna(Context c) {
		ArrayList<Categoria> arrCategoria = new ArrayList<Categoria>();
		SQLiteDatabase db = Sql.connInterna();
		Cursor cursor = db.query(tabla, allColumns, null, null, null, null, COL_DESCRIPCION);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Categoria categoria = cursorToCategoria(cursor);
			if (categoria.description.length() > 0)
				arrCategoria.add(categoria);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return arrCategoria;
	}
	
	/**
	 * Main database, only rows with borrado 0, sorted by description.
	 */
	public static ArrayList<BaseObject> getCategorias() {
		ArrayList<BaseObject> arrCategoria = new ArrayList<BaseObject>();
		SQLiteDatabase db = Sql.conn();
		String args[]={"0"};
		Cursor cursor = db.query(tabla, allColumns, "borrado=?", args, null, null, COL_DESCRIPCION);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Categoria categoria = cursorToCategoria(cursor);
			arrCategoria.add(categoria);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return arrCategoria;
	}
	
	/**
	 * Returns categories linked to one accounting entry through conta_categoria rows that are not
	 * deleted. SELECT * feeds cursorToCategoria positionally, so the table's own column order must
	 * match allColumns.
	 */
	public static ArrayList<Categoria> getCategorias(Context c, long id_contabilidad) {
        ArrayList<Categoria> arrCategoria = new ArrayList<Categoria>();
        SQLiteDatabase db = Sql.conn();
        String args[]={"0",""+id_contabilidad};
        String sql="SELECT * FROM categoria where borrado=? and "+COL_ID_CATEGORIA+" in(select "+COL_ID_CATEGORIA+" from conta_categoria where "+COL_ID_CONTA+"=? and borrado=0)";
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Categoria categoria = cursorToCategoria(cursor);
            // Rows whose id is 0 are left out of the result.
            if (categoria.id != 0){
            arrCategoria.add(categoria);}
                cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        return arrCategoria;
    }
	/**
	 * Returns the last matching non-deleted row, or null when there is none or the query throws.
	 * Exceptions are logged, not rethrown.
	 */
	public static Categoria getCategoria(Context c, long id,boolean interna) {
		Categoria categoria = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			if(interna)
			db =Sql.connInterna();
			else
			db = Sql.conn();
            
            String args[]={"0",""+id};
            cursor = db.query(tabla, allColumns, "borrado=? and "+COL_ID_CATEGORIA+"=?", args, null, null, COL_DESCRIPCION);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                categoria = cursorToCategoria(cursor);
                cursor.moveToNext();
            }
		} catch (Exception e) {
			Log.e("getNom", e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return categoria;
	}
	/**
	 * Same lookup as the overload above, on the main database only, with no exception handling.
	 */
	public static Categoria getCategoria(Context c, long id) {
		Categoria categoria = null;
		SQLiteDatabase db = null;
		db = Sql.conn();
		String args[] = { "0", "" + id };
		Cursor cursor = db.query(tabla, allColumns, "borrado=? and " + COL_ID_CATEGORIA + "=?", args, null, null, COL_DESCRIPCION);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			categoria = cursorToCategoria(cursor);
			cursor.moveToNext();
		}
		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
		return categoria;
	}

	/**
	 * Upserts this object: CONFLICT_REPLACE overwrites any row with the same id, including a
	 * soft-deleted one. It returns false after logging and reporting any exception to Analytics.
	 */
	private boolean addCategoria(Context c,boolean interna) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db=null;
		boolean ok;
		try {
			ok = true;
			if(interna)
				db =Sql.connInterna();
				else
				db = Sql.conn();
			// A new object with id 0 gets the current epoch milliseconds as its id, and the object
			// keeps that id afterwards.
			if (id == 0) {
				this.id = System.currentTimeMillis();
			}
			values.put(COL_ID_CATEGORIA, id);
			// The stored modification time is always now, whatever this.modification holds.
			values.put(COL_MODIFICACION, System.currentTimeMillis());
			values.put(COL_BORRADO, deleted);
			values.put(COL_DESCRIPCION, description);
	
			long insertId = db.insertWithOnConflict(tabla, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			Cursor cursor = db.query(tabla, allColumns, COL_ID_CATEGORIA + " = " + insertId, null, null, null, null);
			cursor.close();
		} catch (Exception e) {
			ok = false;
			Log.d(LOG_TAG, e.toString());
			Analytics.sendException(c, e.toString(), e);
		} finally {
			if (db != null)
				db.close();
		}
		return ok;
	}
	/**
	 * Writes description and borrado for the row with this id. The in-memory modification time is
	 * always refreshed, but it reaches the table only when modificationUpdate is true.
	 */
	private boolean updateCategoria(Context c,boolean interna) {
		SQLiteDatabase db=null;
		boolean ok;
		try {
			ok = true;
			this.modification = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			if(interna)
				db =Sql.connInterna();
				else
				db = Sql.conn();
			values.put(COL_DESCRIPCION, this.description);
			if (modificationUpdate) {
				values.put(COL_MODIFICACION, this.modification);
			}
			values.put(COL_BORRADO, deleted);

			long updated = db.update(tabla, values, COL_ID_CATEGORIA + " = " + this.id, null);
			Cursor cursor = db.query(tabla, allColumns, COL_ID_CATEGORIA + " = " + updated, null, null, null, null);
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
			
		} catch (Exception e) {
			ok = false;
			Log.d(LOG_TAG, e.toString());
			Analytics.sendException(c, e.toString(), e);
		} finally {
			if (db != null)
				db.close();
		}
		return ok;
	}

	private boolean addCategoria(Context c) {
		return addCategoria(c,false);
	}

	private boolean updateCategoria(Context c) {
		return updateCategoria(c,false);
	}

	/**
	 * Reads by column index, so any query passed in must select the columns in allColumns order.
	 */
	public static Categoria cursorToCategoria(Cursor cursor) {
		Categoria categoria = new Categoria();
		categoria.id = cursor.getLong(0);
		categoria.description =(cursor.getString(1));
		categoria.modification=(cursor.getLong(2));
		categoria.deleted=(cursor.getInt(3));
		return categoria;
	}

	/**
	 * Soft delete on the main database; like any update, the new modification time is stored only
	 * if modificationUpdate is set.
	 */
	public void deleteCategoria(Context c) {
		this.modification = System.currentTimeMillis();
		this.deleted = 1;// soft delete
		updateCategoria(c);
	}
	/**
	 * Physically deletes the row; id 0 returns false without running SQL. Because tabla is
	 * "categoria", the column built here is id_categoria.
	 */
	public boolean deleteForce(boolean interna) {
		SQLiteDatabase dbInterna=null;
		try {
			if(interna)
				dbInterna=Sql.connInterna();
			else
				dbInterna=Sql.conn();
			if (this.id == 0)// esta mal
				return false;
			
			String sql = "delete from " + tabla + " where id_" + tabla + "=" + this.id;
			dbInterna.execSQL(sql);
			
			return true;
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
			return false;
		}finally{
			dbInterna.close();
		}
	}
	
	/**
	 * add and update do nothing and report false; persistence for this type goes through
	 * saveCategoria instead.
	 */
	@Override
	public boolean add() {
		return false;
	}
	@Override
	public boolean update() {
		return false;
	}
	@Override
	public void remove() {
		// Soft delete on the main database, using the application context.
		deleteCategoria(AppCondra.getInstance().getApplicationContext());
	}
	public void deleteCategoria(Context c, boolean interna) {
		this.modification = System.currentTimeMillis();
		this.deleted = 1;
		updateCategoria(c,interna);
	}

	/**
	 * getCategoria ignores rows with borrado 1, so saving over a soft-deleted id takes the add
	 * path, and its replace-on-conflict brings the row back with this object's deleted value.
	 */
	public void saveCategoria(Context c) {
		Categoria existente = Categoria.getCategoria(c, id);
		if (existente == null) {
			addCategoria(c);
		} else {
			updateCategoria(c);
		}
	}
	public void saveCategoria(Context c,boolean interna) {
		Categoria existente = Categoria.getCategoria(c, id,interna);
		if (existente == null) {
			addCategoria(c,interna);
		} else {
			updateCategoria(c,interna);
		}
	}
	/**
	 * Produces {"cat":[{"MS":ms,"lin":[{"id","d","m","b"},...]}]}. An empty list yields the empty
	 * string instead of JSON.
	 */
	public static String toJSON(ArrayList<Categoria> arr,long ms) {
		JSONObject cabeceraJSON;
		JSONObject objectLineas;
		JSONArray pedidoArrJSON;
		JSONObject pedidoJSON;
		Categoria obj= null;
		pedidoJSON = new JSONObject();
		String s="";
		if (!arr.isEmpty()) {
			cabeceraJSON = new JSONObject();
			pedidoArrJSON = new JSONArray();

			int tamLineas = 0;
			try {
				tamLineas =arr.size();
				
				cabeceraJSON.put("MS", ms);

				JSONArray lineasJSON = new JSONArray();
				for (int i = 0; i < tamLineas; i++) {
					objectLineas = new JSONObject();
					obj = arr.get(i);
					objectLineas.put("id", obj.id);
					objectLineas.put("d", obj.description);
					objectLineas.put("m", obj.modification);
					objectLineas.put("b", obj.deleted);
					lineasJSON.put(objectLineas);
				}

				cabeceraJSON.put("lin", lineasJSON);

				pedidoArrJSON.put(cabeceraJSON);

					pedidoJSON.put("cat", pedidoArrJSON);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// %2B is the percent-encoding of '+'.
			s=pedidoJSON.toString().replace("+", "%2B");
		} 
		return s;
	}
	/**
	 * Devuelve un cursor con la cantidad total por categoria, filtrada por año
	 * o por mes y año, para ingresos o gastos
	 * */
	public static Cursor getCategoriasCantidad(Context c,SQLiteDatabase db,boolean ingreso, String filter) {		
		
		// A filter of up to four characters is compared against the year ('%Y'); a longer one must
		// match '%m %Y', a two-digit month, a space and the year. ingreso true selects rows with
		// c.ingreso 1, otherwise 0. The caller supplies the database and must close both it and
		// the returned cursor.
		int in = 0;
		String filterPattern = "%Y";
		if (ingreso) in = 1;
		if (filter.length() > 4) filterPattern = "%m %Y";			
		// Only the filter value is bound as a parameter; the in value and the pattern are
		// concatenated into the SQL string. Columns come back aliased as cantidad and desc, one
		// row per category.
		String sql = "SELECT sum(c.cantidad) cantidad,cat."+Categoria.COL_DESCRIPCION+" desc FROM contabilidad c,conta_categoria cc,"+Categoria.tabla+" cat where c.borrado=0 and cat.borrado=0 and cc.borrado=0 AND c.idcontabilidad=cc.id_conta and cc.id_"+Categoria.tabla+"=cat.id_"+Categoria.tabla+" and c.ingreso="+in+"  AND  strftime('"+filterPattern+"',fecha)=? group by cat.id_categoria";
		
		Cursor cursor = db.rawQuery(sql, new String[] { filter });
				
		return cursor;
	}
	/**
	 * CONVIERTE CATEGORIA A CUENTA
	 * */
	public void toCuenta() {
		
		SQLiteDatabase db=null;
		//CREAMOS CUENTA
		try {
			// The new account id and the modification stamp are both taken from the clock.
			long id_cuenta=System.currentTimeMillis();
			long mod=System.currentTimeMillis();
			Cuenta cuenta=new Cuenta(id_cuenta,this.description);
			cuenta.saveCuenta(AppCondra.getInstance());
			//UPDATEAMOS CONTABILIDAD ASOCIADA ALA CATEGORIA ASIGNADALE LA CUENTA 
			String sql="update contabilidad set id_cuenta="+id_cuenta+",modificacion="+mod+" where idcontabilidad in (select id_conta from conta_categoria where borrado=0 and id_categoria="+id+")";
			db=Sql.conn();
			db.execSQL(sql);
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
		}finally{
			db.close();
		}
		
		
	}
	/**
	 * Type 1 totals count as income and type 0 totals as expense, e.g. 150.5 income and 40.25
	 * expense give 110.25, which is then passed to Utilidades.round.
	 */
	public double getBalance() {
		double gasto=getCategoriaCantidad(0);
		double ingreso=getCategoriaCantidad(1);
		return Utilidades.round(ingreso-gasto);
	}
	/**
	 * Devuelve la cantidad total de los registros de esta categoria para el tipo indicado
	 * */
	private double getCategoriaCantidad(int tipoIngreso) {
		// Stays 0 when no rows match or the query throws.
		double cantidad = 0;
		try {
			SQLiteDatabase db=Sql.conn();
			// Filtering on a single category id and grouping by it yields at most one row. Unlike
			// getCategoriasCantidad, this query does not check cat.borrado.
			String sql = "SELECT sum(c.cantidad) cantidad FROM contabilidad c,conta_categoria cc,categoria cat where c.borrado=0 and cc.borrado=0 and c.idcontabilidad=cc.id_conta and cc.id_categoria=cat.id_categoria and c.ingreso="+tipoIngreso+"  and cc.id_categoria="+id+" group by cat.id_categoria";
	        Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {				
				cantidad = cursor.getDouble(0);
				cantidad = Utilidades.round(cantidad);
				cursor.moveToNext();
			}

			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cantidad;
	}
}
