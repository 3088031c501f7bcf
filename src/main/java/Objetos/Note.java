/*
 * Stores notes in the SQLite table "note" and turns them into JSON, with each database method
 * opening its own connection from Sql.conn() and closing it before it returns. getContentValues
 * builds every row that is written, and it fills in the id and the modification time on first use.
 * Deletion is normally soft: delete sets deleted to 1 and calls update, and the reads skip such
 * rows. save picks add or update by looking the id up among rows that are not deleted, and
 * cursorToObj depends on the column order in allColumns.
 */
package Objetos;

import android.content.ContentValues;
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

public class Note extends BaseObject {
    private static final String LOG_TAG = Note.class.getSimpleName();

    /**
     * Table and column names; allColumns fixes the order that cursorToObj reads by index: id,
     * description, modification, deleted.
     */
    private static String tabla = "note";
    private static String[] allColumns = {"id",
            "description",
            "modification",
            "deleted"
    };
    private static String COL_DESCRIPTION = "description";
    private static String COL_ID = "id";
    public static String COL_DELETED = "deleted";
    public static String COL_MODIFICATION = "modification";

    public Note(long id, String description) {
        this.id = id;
        this.description = description;
    }

    public Note() {
    }

    public void setModificationUpdate(boolean modificationUpdate) {
        this.modificationUpdate = modificationUpdate;
    }

    /**
     * Fills the id and the modification time as side effects on this object, so later calls reuse
     * the same id.
     */
    public ContentValues getContentValues() {
        ContentValues args = new ContentValues();
        // An unsaved note with id 0 takes the current time in milliseconds as its id and keeps it.
        if (id == 0) {
            id = System.currentTimeMillis();
        }
        args.put(COL_ID, id);
        args.put(COL_DESCRIPTION, description);
        args.put(COL_DELETED, deleted);
        // add and update both set the flag to true, so each write refreshes the modification time;
        // otherwise the loaded value is kept.
        if (modificationUpdate) {
            modification = System.currentTimeMillis();
        }
        args.put(COL_MODIFICATION, modification);
        return args;
    }

    /**
     * Returns only rows with deleted = 0, sorted by description; it returns an empty list if none
     * match.
     */
    public static ArrayList<BaseObject> getAll() {
        ArrayList<BaseObject> arr = new ArrayList<>();
        SQLiteDatabase db = Sql.conn();

        String[] args = {"0"};
        Cursor cursor = db.query(tabla, allColumns, "deleted=?", args, null, null, COL_DESCRIPTION);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Note obj = cursorToObj(cursor);
            arr.add(obj);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return arr;
    }

    /**
     * Returns null when no row has this id or when that row is soft-deleted; if more than one row
     * matched, the loop would keep the last.
     */
    public static Note get(long id) {
        Note obj = null;
        SQLiteDatabase db = Sql.conn();

        String[] args = {"0", id + ""};
        Cursor cursor = db.query(tabla, allColumns, "deleted=? and " + COL_ID + "=?", args, null, null, COL_DESCRIPTION);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            obj = cursorToObj(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return obj;
    }


    @Override
    public boolean add() {
        this.modificationUpdate = true;
        ContentValues values = getContentValues();
        SQLiteDatabase db = null;
        try {
            db = Sql.conn();
            // CONFLICT_REPLACE overwrites an existing row with the same id, so add also works for
            // a soft-deleted note that save could not find.
            long insertId = db.insertWithOnConflict(tabla, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            Cursor cursor = db.query(
                    tabla, allColumns, COL_ID + " = " + insertId, null,
                    null, null, null
            );
            cursor.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());

            Analytics.sendException(AppCondra.getInstance().getApplicationContext(), e.toString(), e);
            return false;
        } finally {
            if (db != null)
                db.close();
        }
        return true;
    }

    @Override
    public void remove() {
        this.delete();
    }

    @Override
    public boolean update() {
        SQLiteDatabase db = null;
        try {
            this.modificationUpdate = true;
            ContentValues values = getContentValues();
            db = Sql.conn();
            // The WHERE clause uses the id field, so getContentValues must not have changed it; it
            // only does so when the id is 0.
            long insertId = db.update(tabla, values, COL_ID + " = " + id, null);
            Cursor cursor = db.query(
                    tabla, allColumns, COL_ID + " = " + insertId, null,
                    null, null, null);
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
            Analytics.sendException(AppCondra.getInstance().getApplicationContext(), e.toString(), e);
            return false;
        } finally {
            if (db != null)
                db.close();
        }
        return true;
    }

    /**
     * Reads by position, so the cursor must have been queried with allColumns in its declared
     * order.
     */
    public static Note cursorToObj(Cursor cursor) {
        Note note = new Note();
        note.id = cursor.getLong(0);
        note.description = cursor.getString(1);
        note.modification = cursor.getLong(2);
        note.deleted = cursor.getInt(3);
        return note;
    }

    public boolean deleteForce() {
        SQLiteDatabase db = null;
        try {
            db = Sql.conn();
            // An id of 0 means the note was never stored, so it returns false without running SQL;
            // the finally block still closes the connection opened above.
            if (this.id == 0) {
                return false;
            }
            String sql = "delete from " + tabla + " where id=" + id;
            db.execSQL(sql);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public void delete() {
        // update sets modificationUpdate and so stamps the time again; the row stays in the table
        // and only drops out of getAll and get.
        modification = System.currentTimeMillis();
        deleted = 1;
        update();
    }

    /**
     * Because get ignores deleted rows, a soft-deleted note goes through add, and add's replace
     * brings the row back.
     */
    public void save() {
        if (get(id) == null) {
            add();
        } else {
            update();
        }
    }

    /**
     * Builds
     * {"not":[{"MS":ms,"lin":[{"i":id,"d":description,"m":modification,"b":deleted},...]}]}; an
     * empty list gives an empty string.
     */
    public static String toJSON(ArrayList<Note> arr, long ms) {
        String pedido = "";
        if (!arr.isEmpty()) {
            JSONObject cabeceraJSON = new JSONObject();
            JSONArray pedidoArrJSON = new JSONArray();
            JSONObject pedidoJSON = new JSONObject();
            try {
                cabeceraJSON.put("MS", ms);
                JSONArray lineasJSON = new JSONArray();
                for (Note obj : arr) {
                    JSONObject objectLineas = new JSONObject();
                    objectLineas.put("i", obj.id);
                    objectLineas.put("d", obj.description);
                    objectLineas.put("m", obj.modification);
                    objectLineas.put("b", obj.deleted);
                    lineasJSON.put(objectLineas);
                }
                cabeceraJSON.put("lin", lineasJSON);
                pedidoArrJSON.put(cabeceraJSON);
                pedidoJSON.put("not", pedidoArrJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A bare "+" reads as a space in URL form encoding, so it is written as %2B to keep it
            // in the description text.
            pedido = pedidoJSON.toString().replace("+", "%2B");
        }
        return pedido;
    }


}
