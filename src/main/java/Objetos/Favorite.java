/*
 * Keeps favourites, each a pointer to a Contabilidad entry sharing its id, in the user database
 * opened by Sql.connUser(). getAll turns each stored row into a Favorite and fills its description
 * and date from the matching Contabilidad, dropping entries whose Contabilidad has borrado set.
 * save chooses between add and update based on get. delete is a soft delete that routes through
 * update, and deleteForce removes the row.
 */
package Objetos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import norronix.TabsPager;

import java.util.ArrayList;

import utilidades.Analytics;
import utilidades.AppCondra;
import utilidades.Log;
import utilidades.Sql;

public class Favorite extends BaseObject {
    public static final int TYPE_CONTA = 1;
    private static final String LOG_TAG = Favorite.class.getSimpleName();
    private static String tabla = "favorite";
    private static String COL_ID = "id";
    private static String COL_TEXT = "text";
    private static String COL_TYPE = "type";
    public static String COL_DELETED = "deleted";
    public static String COL_MODIFICATION = "modification";
    /**
     * The order of this array is relied on by cursorToObj, which reads the columns by position:
     * id, type, text, modification, deleted.
     */
    private static String[] allColumns = {COL_ID, COL_TYPE, COL_TEXT,
            COL_MODIFICATION, COL_DELETED};
    public String date = "";

    public int type = 0;

    public Favorite() {
    }

    public Favorite(long id, String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Rows come ordered by the stored text column. description is then replaced by the
     * Contabilidad's own text, so the returned order follows the stored text. If anything throws,
     * the list gathered so far is returned with no log.
     */
    public static ArrayList<BaseObject> getAll() {
        ArrayList<BaseObject> arr = new ArrayList<BaseObject>();
        try {
                SQLiteDatabase db = Sql.connUser();
                Context ctx = AppCondra.getInstance().getApplicationContext();
                String[] args = {"0"};
                Cursor cursor = db.query(tabla, allColumns, COL_DELETED
                        + "=?", args, null, null, COL_TEXT);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Favorite fav = cursorToObj(cursor);
                    // fav.id is used directly as the Contabilidad id, which is how save(long)
                    // links the two.
                    Contabilidad conta = new Contabilidad(fav.id, ctx);
                    // Si la conta se ha borrado, no se incluye el fav
                    fav.description = conta.getDescripcion();
                    fav.date = conta.getFecha();
                    if(conta.getBorrado()==0)
                        arr.add(fav);
                    cursor.moveToNext();
                }
                cursor.close();
                if(db != null)
                    db.close();
        } catch (Exception e) {

        }
        return arr;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Gives one description per favourite returned by getAll, in the same order.
     */
    public static String[] getAllDescription() {
        ArrayList<BaseObject> arr = getAll();
        String[] text = new String[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            text[i] = arr.get(i).description;
        }
        return text;
    }

    /**
     * Uses column positions rather than names, so any cursor passed here must select allColumns in
     * its declared order.
     */
    public static Favorite cursorToObj(Cursor cursor) {
        Favorite fav = new Favorite();
        fav.id = cursor.getLong(0);
        fav.type = cursor.getInt(1);
        fav.description = cursor.getString(2);
        fav.modification = cursor.getLong(3);
        fav.deleted= cursor.getInt(4);
        return fav;
    }

    public ContentValues getContentValues() {
        ContentValues args = new ContentValues();
        // A favourite without an id gets the current time in milliseconds as its key. The
        // assignment also persists on the object. The modification column is not part of these
        // values.
        if (id == 0)
            id = System.currentTimeMillis();
        args.put(COL_ID, id);
        args.put(COL_TYPE, type);
        args.put(COL_TEXT, description);
        args.put(COL_DELETED, deleted);

        return args;
    }

    @Override
    public boolean add() {
        ContentValues values = getContentValues();
        boolean ret = true;
        SQLiteDatabase db = null;
            try {
                db =  Sql.connUser();
                long insertId = db.insertWithOnConflict(tabla, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                Cursor cursor = db.query(tabla, allColumns, COL_ID + " = "
                        + insertId, null, null, null, null);
                cursor.close();
            } catch (Exception e) {
                Log.d(LOG_TAG, e.toString());
                Analytics.sendException(AppCondra
                        .getInstance().getApplicationContext(), e.toString(), e);
                ret = false;
            } finally {
                if(db != null)
                    db.close();
            }
        return ret;

    }

    /**
     * Matches only rows with deleted=0. A soft-deleted favourite therefore returns null, as does
     * an unknown id.
     */
    public static Favorite get(long id) {
        Favorite obj = null;
        SQLiteDatabase db = Sql.connUser();
        String[] args = {"0", "" + id};
        Cursor cursor = db.query(tabla, allColumns, COL_DELETED
                + "=? and " + COL_ID + "=?", args, null, null, COL_TEXT);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            obj = cursorToObj(cursor);
            cursor.moveToNext();
        }
        if (cursor != null)
            cursor.close();
        if(db != null)
            db.close();
        return obj;
    }

    @Override
    public void remove() {
        delete();
    }

    @Override
    public boolean update() {
        boolean ret = true;
        SQLiteDatabase db = null;

            try {
                ContentValues values = getContentValues();
                db = Sql.connUser();
                long insertId = db.update(tabla, values, COL_ID + " = "
                        + this.id, null);
                Cursor cursor = db.query(tabla, allColumns, COL_ID + " = "
                        + insertId, null, null, null, null);
                cursor.close();
                db.close();
            } catch (Exception e) {
                Log.d(LOG_TAG, e.toString());
                Analytics.sendException(AppCondra
                        .getInstance().getApplicationContext(), e.toString(), e);
                ret = false;
            } finally {
                    if (db != null)
                        db.close();
                }
        return ret;
    }

    /**
     * Removes the row outright, unlike delete. An id of 0 returns false before any statement runs.
     */
    public boolean deleteForce() {
        boolean ret=true;
        SQLiteDatabase db = null;
        try {
            db = Sql.connUser();
            if (this.id == 0)
                return false;
            String sql = "delete from " + tabla + " where id=" + this.id;
            db.execSQL(sql);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
            ret = false;
        } finally {
            db.close();
        }
        return ret;
    }

    /**
     * Soft delete: the row is kept with deleted=1, so get and getAll stop returning it.
     */
    public void delete() {
        this.modification = System.currentTimeMillis();
        this.deleted = 1;
        update();
    }

    /**
     * A soft-deleted favourite looks absent to get, so saving it again goes through add. The
     * CONFLICT_REPLACE insert then overwrites the old row.
     */
    public void save() {
        if (Favorite.get(id) == null)
            add();
        else
            update();
    }

    /**
     * The id comes from TabsPager.conta, not from the idContabilidad argument. The favourite is
     * stored as TYPE_CONTA.
     */
    public static void save(long idContabilidad) {
        Favorite fav = new Favorite();
        fav.id = TabsPager.conta.getIdContabilidad();
        fav.type = Favorite.TYPE_CONTA;
        fav.save();
    }
}
