/*
 * Maps one row of the conta_categoria table, which links an id_conta to an id_categoria with a
 * modification time and a borrado flag, and reads and writes such rows in one of two SQLite
 * databases: Sql.connInterna() when the interna flag is true, Sql.conn() otherwise. Each database
 * method opens its own connection instead of sharing one. The bulk saveConta_Categoria replaces
 * the links of one conta: it inserts fresh rows for the given categories into the Sql.conn()
 * database, then flags every previously loaded row as deleted in both databases. Single rows go
 * through saveContaCat, which inserts or updates by key, and toJSON packs a list into one request
 * string.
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

import utilidades.Datos;
import utilidades.Log;
import utilidades.Sql;

/**
 * Fields are public and set directly by callers as well as by the cursor readers; borrado is 0 for
 * a live link and 1 once the link is marked deleted.
 */
public class ContaCat {
    private static final String LOG_TAG = ContaCat.class.getSimpleName();
    public static String tabla = "conta_categoria";
    public static final String COL_ID_CONTA_CATEGORIA = "id_conta_categoria";
    public static final String COL_ID_CONTA = "id_conta";
    private static String COL_ID_CATEGORIA = "id_categoria";
    public static String COL_BORRADO = "borrado";
    public static String COL_MODIFICACION = "modificacion";

    /**
     * Column set used by the getContaCat queries; cursorToContaCat reads columns by name, so their
     * order here does not change the result.
     */
    public static String[] allColumns = {COL_ID_CONTA_CATEGORIA, COL_ID_CONTA, COL_ID_CATEGORIA, COL_MODIFICACION, COL_BORRADO};

    public long id_conta_categoria = 0;
    public long id_conta = 0;
    public long id_categoria = 0;
    public long modificacion = 0;
    public int borrado = 0;
    private boolean modificationUpdate = true;
    /**
     * The last key given to a new link row, so that rows made within the same millisecond still
     * get different keys.
     */
    private static long ultimoId = 0;

    public ContaCat() {
    }

    public ContaCat( long id_conta_categoria, long id_conta, long id_categoria, long modificacion, int borrado) {
        this.id_conta_categoria = id_conta_categoria;
        this.id_conta = id_conta;
        this.id_categoria = id_categoria;
        this.modificacion = modificacion;
        this.borrado = borrado;
    }

    /**
     * Call before saveContaCat to choose whether an update also rewrites the modificacion column;
     * inserts always write the field as it stands.
     */
    public void setModificationUpdate(boolean b){
        modificationUpdate=b;
    }

    /**
     * Returns the live rows of one conta, every live row when id_conta is -1, or null when
     * id_conta is 0 or the read fails.
     */
    public static ArrayList<ContaCat> getContaCate(long id_conta, boolean interna) {
        ArrayList<ContaCat> list = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            list = new ArrayList<>();

            if (interna) {
                db = Sql.connInterna();
            } else {
                db = Sql.conn();
            }

            if (id_conta!=0) {
                // id_conta == -1 selects every non-deleted row
                String sql = "select * from " + tabla + " where borrado=0";
                if (id_conta != -1) {
                    sql = "select * from " + tabla + " where " + COL_ID_CONTA + "=" + id_conta + " and borrado=0";
                }
                c = db.rawQuery(sql, null);
                // The result of moveToFirst is not checked, so with no matching row the first
                // getLong throws on the empty cursor and the catch below turns that into null
                // rather than an empty list; callers must accept null.
                c.moveToFirst();
                do {
                    long id = c.getLong(c.getColumnIndex(COL_ID_CONTA_CATEGORIA));
                    long cont = c.getLong(c.getColumnIndex(COL_ID_CONTA));
                    long cat = c.getLong(c.getColumnIndex(COL_ID_CATEGORIA));
                    long mod = c.getLong(c.getColumnIndex(COL_MODIFICACION));
                    int borrado = c.getInt(c.getColumnIndex(COL_BORRADO));
                    ContaCat contacat = new ContaCat(id, cont, cat, mod, borrado);
                    list.add(contacat);
                } while (c.moveToNext());
            }
            else
                list=null;
        } catch (Exception e) {
            Log.d(LOG_TAG, "getContaCate " + e.toString());
            Datos.analytics.sendException(e.toString(), e);
            list = null;
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
        return list;
    }

    /**
     * Inserts one prepared set of values; failures are only logged and reported, so the caller
     * cannot tell whether the row was written.
     */
    private static void saveConta_Categoria(Context c, ContentValues values, boolean interna) {
        SQLiteDatabase db = null;
        try {
            if (interna) {
                db = Sql.connInterna();
            } else {
                db = Sql.conn();
            }
            db.insert(tabla, null, values);
            db.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, "saveConta_Categoria " + e.toString());
            Datos.analytics.sendException(e.toString(), e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Removes the row with the given key outright rather than setting borrado, and returns true
     * once the statement runs even if no row had that key; a key of 0 returns false without
     * touching the table.
     */
    public static boolean delContaCate(long id,boolean interna) {
        boolean borrado = false;
        SQLiteDatabase db=null;
        try {
            if (interna) {
                db = Sql.connInterna();
            } else {
                db = Sql.conn();
            }
            if (id!=0) {
                // "id_" + tabla spells id_conta_categoria, the key column.
                String sqlBorrado = "delete from " + tabla + " where id_" + tabla + "=" + id;
                db.execSQL(sqlBorrado);
                borrado = true;
            } else {
                borrado = false;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "delContaCate " + e.toString());
            Datos.analytics.sendException(e.toString(), e);
            borrado = false;
        } finally {
            if (db != null)
                db.close();
        }
        return borrado;
    }

    /**
     * Same hard delete as delContaCate, keyed by this object's id_conta_categoria.
     */
    public boolean delContaCat(boolean interna) {
        boolean borrado = false;
        SQLiteDatabase db=null;
        try {
            if (interna) {
                db = Sql.connInterna();
            } else {
                db = Sql.conn();
            }
            if (id_conta_categoria != 0) {
                String sqlBorrado = "delete from " + tabla + " where id_" + tabla + "=" + id_conta_categoria;
                db.execSQL(sqlBorrado);
                borrado = true;
            } else {
                borrado = false;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "delContaCat " + e.toString());
            Datos.analytics.sendException(e.toString(), e);
            borrado = false;
        } finally {
            if (db != null)
                db.close();
        }
        return borrado;
    }

    /**
     * Replaces the category links of id_conta. Both databases are read before any insert, so the
     * rows flagged as deleted at the end are only the old ones, never the rows written here. Each
     * category with a non-zero id gets a new row in the Sql.conn() database: a checked one is
     * inserted without a borrado value, leaving the table's default, and an unchecked one is
     * inserted with borrado 1 only when a live link to it was found.
     */
    public static void saveConta_Categoria(Context c, long id_conta, ArrayList<Categoria> arrCategoria, long mod, int borrado) {
        boolean ok = false;
        if (arrCategoria != null) {
            ArrayList<ContaCat> arrContaCateInt = getContaCate(id_conta, true);
            ArrayList<ContaCat> arrContaCate = getContaCate(id_conta, false);
            int i;
            for (i = 0; i < arrCategoria.size(); i++) {
                long id_cat = arrCategoria.get(i).id;
                boolean checked = arrCategoria.get(i).checked;
                final ContentValues values = new ContentValues();
                // Each new row takes the current time in milliseconds as its key, not a value from
                // the database, or one more than the last key when that time was already used.
                ultimoId = Math.max(System.currentTimeMillis(), ultimoId + 1);
                values.put(COL_ID_CONTA_CATEGORIA, ultimoId);
                values.put(COL_ID_CONTA, id_conta);
                values.put(COL_ID_CATEGORIA, id_cat);
                values.put(COL_MODIFICACION, mod);
                if (id_cat != 0) {
                    boolean guardar = false;
                    if (checked)
                        guardar = true;
                    else {
                        // Only the Sql.conn() list is searched, so a live link that exists only in
                        // the internal database gets no deleted row.
                        if (contaCatExists(id_cat, arrContaCate)) {
                            values.put(COL_BORRADO, 1);
                            guardar = true;
                        }
                    }
                    if (guardar) {
                        saveConta_Categoria(c, values, false);
                    }
                    ok = true;
                }
            }
            // ok becomes true as soon as one category has a non-zero id; with an empty list, or
            // only zero ids, the old links are left untouched.
            if (ok == true) {
                // Old rows of the internal database are only flagged, no new rows are added there;
                // each flagged row also gets the current time as modificacion, since these freshly
                // read objects keep modificationUpdate true.
                if (arrContaCateInt != null) {
                    for (i = 0; i < arrContaCateInt.size(); i++) {
                        ContaCat con = arrContaCateInt.get(i);
                        con.borrado = 1;
                        con.updateContaCat(c, true);
                    }
                }
                // Example: old live rows for categories 5 and 7, and a list with 5 checked, 7
                // unchecked and 9 checked, inserts live rows for 5 and 9 and a borrado 1 row for
                // 7, then these loops mark the two old rows deleted.
                if (arrContaCate != null) {
                    for (i = 0; i < arrContaCate.size(); i++) {
                        ContaCat con = arrContaCate.get(i);
                        con.borrado = 1;
                        con.updateContaCat(c, false);
                    }
                }
            }
        }
    }

    /**
     * Linear search for a live row of the given category; a null list, as getContaCate returns
     * when there are no rows, gives false.
     */
    private static boolean contaCatExists(long id_cat, ArrayList<ContaCat> arrContaCate) {
        boolean existe = false;
        if (arrContaCate != null) {
            for (int i = 0; i < arrContaCate.size(); i++) {
                long id_categoriaActual = arrContaCate.get(i).id_categoria;
                int borrado = arrContaCate.get(i).borrado;
                if (id_cat == id_categoriaActual && borrado == 0) {
                    existe = true;
                    break;
                }
            }
        }
        return existe;
    }

    /**
     * getContaCat only finds rows with borrado 0, so a soft-deleted row with the same key goes to
     * addContaCat, whose replace-on-conflict insert overwrites it instead of updating it.
     */
    public void saveContaCat(Context c) {
        if (ContaCat.getContaCat(c, id_conta_categoria) == null)
            addContaCat(c);
        else
            updateContaCat(c);
    }

    /**
     * Same insert-or-update choice as the method above, made against the database picked by
     * interna.
     */
    public void saveContaCat(Context c, boolean interna) {
        if (ContaCat.getContaCat(c, id_conta_categoria, interna) == null)
            addContaCat(c, interna);
        else
            updateContaCat(c, interna);
    }

    private boolean addContaCat(Context c, boolean interna) {
        boolean ok = false;
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        try {
            if (interna) {
                db = Sql.connInterna();
            } else {
                db = Sql.conn();
            }
            // A zero key is set to the current time in milliseconds before the values are built,
            // so the new key is both stored and kept in this object for later updates.
            if (id_conta_categoria == 0)
                id_conta_categoria = System.currentTimeMillis();
            values = getContentValues();
            // With CONFLICT_REPLACE an existing row with the same key is removed and the new row
            // written in its place, so no error is raised for a duplicate key.
            db.insertWithOnConflict(tabla, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            ok = true;
        } catch (Exception e) {
            Log.d(LOG_TAG, "addContaCat " + e.toString());
            Datos.analytics.sendException(e.toString(), e);
            ok = false;
        } finally {
            if (db != null)
                db.close();
        }
        return ok;
    }

    /**
     * Holds all five columns, key included, as addContaCat needs for its insert.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ID_CONTA_CATEGORIA, id_conta_categoria);
        values.put(COL_ID_CONTA, id_conta);
        values.put(COL_ID_CATEGORIA, id_categoria);
        values.put(COL_MODIFICACION, modificacion);
        values.put(COL_BORRADO, borrado);
        return values;
    }

    /**
     * Looks up a live row by key in the Sql.conn() database; the loop keeps the last row read, so
     * if several rows matched the last in id_conta order wins, and no match gives null. Errors are
     * not caught here and reach the caller.
     */
    public static ContaCat getContaCat(Context c, long id) {
        ContaCat contaCat = null;
        SQLiteDatabase db = Sql.conn();
        // Bound in the order of the two placeholders: the borrado value first, then the key.
        String[] args = {"0", "" + id};
        Cursor cursor = db.query(tabla, allColumns, COL_BORRADO + "=? and " + COL_ID_CONTA_CATEGORIA + "=?", args, null, null, COL_ID_CONTA);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            contaCat = cursorToContaCat(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return contaCat;
    }

    /**
     * Same lookup as above, in the database chosen by interna.
     */
    public static ContaCat getContaCat(Context c, long id, boolean interna) {
        ContaCat contaCat = null;
        SQLiteDatabase db;
        if (interna) {
            db = Sql.connInterna();
        } else {
            db = Sql.conn();
        }
        String[] args = {"0", "" + id};
        Cursor cursor = db.query(tabla, allColumns, COL_BORRADO + "=? and " + COL_ID_CONTA_CATEGORIA + "=?", args, null, null, COL_ID_CONTA);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            contaCat = cursorToContaCat(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return contaCat;
    }

    /**
     * Reads the row the cursor currently points at, by column name, so the cursor must be on a row
     * and the query must include all five columns.
     */
    public static ContaCat cursorToContaCat(Cursor cursor) {
        ContaCat contaCat = new ContaCat();
        contaCat.id_conta_categoria = cursor.getLong(cursor.getColumnIndex(COL_ID_CONTA_CATEGORIA));
        contaCat.id_conta = cursor.getLong(cursor.getColumnIndex(COL_ID_CONTA));
        contaCat.id_categoria = cursor.getLong(cursor.getColumnIndex(COL_ID_CATEGORIA));
        contaCat.modificacion = cursor.getLong(cursor.getColumnIndex(COL_MODIFICACION));
        contaCat.borrado = cursor.getInt(cursor.getColumnIndex(COL_BORRADO));
        return contaCat;
    }

    /**
     * Writes every column except the key into the row whose key equals id_conta_categoria; if no
     * row has that key nothing changes and the method still returns true.
     */
    private boolean updateContaCat(Context c, boolean interna) {
        boolean ok = false;
        SQLiteDatabase db = null;
        try {
            // The field is always set to the current time, but the column is written only while
            // modificationUpdate is true. When it is false, the in-memory value and the stored
            // value can differ.
            modificacion = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            if (interna) {
                db = Sql.connInterna();
            } else {
                db = Sql.conn();
            }
            values.put(COL_ID_CONTA, id_conta);
            values.put(COL_ID_CATEGORIA, id_categoria);
            if(modificationUpdate)
            values.put(COL_MODIFICACION, modificacion);
            values.put(COL_BORRADO, borrado);
            db.update(tabla, values, COL_ID_CONTA_CATEGORIA + " = " + id_conta_categoria, null);
            db.close();
            ok = true;
        } catch (Exception e) {
            Log.d(LOG_TAG, "updateContaCat " + e.toString());
            Datos.analytics.sendException(e.toString(), e);
            ok = false;
        } finally {
            if (db != null)
                db.close();
        }
        return ok;
    }

    /**
     * Shortcut to the Sql.conn() database, used by saveContaCat(Context).
     */
    private boolean addContaCat(Context c) {
        return addContaCat(c, false);
    }

    /**
     * Shortcut to the Sql.conn() database, used by saveContaCat(Context).
     */
    private boolean updateContaCat(Context c) {
        return updateContaCat(c, false);
    }

    /**
     * Builds {"conta_categoria":[{"MS":ms,"lin":[...]}]} with one short-keyed object per row: id
     * is the key, idco the conta, idc the categoria, m the modification time and b the borrado
     * flag. An empty list gives an empty string.
     */
    public static String toJSON(ArrayList<ContaCat> arr, long ms) {
        String s="";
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
                    ContaCat obj = arr.get(i);
                    objectLineas.put("id", obj.id_conta_categoria);
                    objectLineas.put("idco", obj.id_conta);
                    objectLineas.put("idc", obj.id_categoria);
                    objectLineas.put("m", obj.modificacion);
                    objectLineas.put("b", obj.borrado);
                    lineasJSON.put(objectLineas);
                }
                cabeceraJSON.put("lin", lineasJSON);
                pedidoArrJSON.put(cabeceraJSON);
                pedidoJSON.put(ContaCat.tabla, pedidoArrJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // '+' becomes %2B, its percent-encoding, so a URL-encoded form decoder does not turn
            // it into a space.
            s=pedidoJSON.toString().replace("+","%2B");
        }
        return s;
    }
}
