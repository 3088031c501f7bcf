/*
 * Maps a debt (deuda) row to an object and back, in two SQLite stores: a general one opened by
 * Sql.conn() and an internal one opened by Sql.connInterna(). Rows are loaded either by id through
 * setAtrib (run by the id constructors) or in bulk through cursorToObj. They are written back
 * through getContentValues, which turns the in-memory Datos.DATE_FORMAT dates back into
 * yyyy-MM-dd. save(true, ctx) writes the general store and then the internal one. del marks a row
 * deleted in the general store, and delInterna removes it outright from the internal one.
 * toJSONDeuda packs a list of debts into a compact JSON payload.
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

import utilidades.DateUtils;
import utilidades.Datos;
import utilidades.Log;
import utilidades.Sql;

public class Debt extends Contabilidad {
    private static final String LOG_TAG = Debt.class.getSimpleName();
    /**
     * The table name also builds the key column: "id" + tabla gives iddeuda, which every lookup,
     * update and delete in this class filters on.
     */
    static String tabla = "deuda";
    private long idcontasal;
    private String deudor = "";
    private String fechae = "";
    private long iddeuda = 0;
    /**
     * Holds the ALARMA column as read. getContentValues writes it back, and del sets it to 0 in
     * the database.
     */
    public int alarma = 0;
    private int saldada = 0;
    public Context context = null;

    /* constructor */
    public Debt() {
    }

    public Debt(long iddeuda, Context c) {
        this.iddeuda = iddeuda;
        setAtrib(c, false);
    }

    /**
     * The value of interna is never read. Passing any boolean picks the internal store, while the
     * two-argument constructor reads the general one.
     */
    public Debt(long iddeuda, boolean interna, Context c) {
        this.iddeuda = iddeuda;
        setAtrib(c, true);
    }

    public String getDeudor() {
        return deudor;
    }

    public int getSaldada() {
        return saldada;
    }

    public void setSaldada(Context context, int saldada) {
        this.context = context;
        this.saldada = saldada;
    }

    public void setSaldada(int saldada) {
        this.saldada = saldada;
    }

    public void setDeudor(String deudor) {
        this.deudor = deudor;
    }

    /**
     * An empty date is filled with the current date on first read. getContentValues and
     * toJSONDeuda therefore always send a formatted fechae.
     */
    public String getFechaE() {
        if (fechae.equals(""))
            fechae = DateUtils.getDateTime(Datos.DATE_FORMAT);
        return fechae;
    }

    public void setFechaE(String fechae) {
        this.fechae = fechae;
    }

    public long getIddeuda() {
        return iddeuda;
    }

    public void setIddeuda(long iddeuda) {
        this.iddeuda = iddeuda;
    }

    /**
     * Reads from the store chosen by interna. An id of 0 skips the query, so a new object keeps
     * its defaults.
     */
    public void setAtrib(Context ctx, boolean interna) {
        // carga los datos segun iddeuda
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            if (interna)
                db = Sql.connInterna();
            else
                db = Sql.conn();
            String sql = "select * from " + tabla + " where id" + tabla + "="
                    + this.getIddeuda();
            if (this.getIddeuda() != 0) {
                c = db.rawQuery(sql, null);
                // If no row matches, moveToFirst returns false and the first getString throws. The
                // exception is logged and the fields already set are kept.
                c.moveToFirst();
                do {
                    String date = c.getString(c.getColumnIndex("FECHA"));
                    // The database keeps dates as yyyy-MM-dd, and the object holds them in
                    // Datos.DATE_FORMAT. getContentValues does the reverse conversion, so the two
                    // must use the same pair of patterns.
                    String fecha = DateUtils.getDate(date, "yyyy-MM-dd",
                            Datos.DATE_FORMAT);
                    this.setFecha(fecha);
                    String dateE = c.getString(c.getColumnIndex("fechae"));
                    String fechae = DateUtils.getDate(dateE, "yyyy-MM-dd",
                            Datos.DATE_FORMAT);
                    this.setFechaE(fechae);
                    this.setDeudor(c.getString(c.getColumnIndex("deudor")));
                    this.setDescripcion(c.getString(c
                            .getColumnIndex("DESCRIPCION")));
                    this.setSaldada(c.getInt(c.getColumnIndex("saldada")));
                    alarma = c.getInt(c.getColumnIndex("ALARMA"));
                    // INGRESO is stored as an integer flag. getBool turns it into the boolean
                    // field, and getIngresoInt turns it back when saving.
                    this.setIngreso(Contabilidad.getBool(c.getInt(c
                            .getColumnIndex("INGRESO"))));
                    this.setCantidad(c.getDouble(c.getColumnIndex("CANTIDAD")));
                    this.setModificacion(c.getLong(c
                            .getColumnIndex("modificacion")));
                    this.setBorrado(c.getInt(c.getColumnIndex("borrado")));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Returns every row with borrado=0 from the chosen store, each built by cursorToObj.
     */
    public static ArrayList<Debt> getDeudas(Context ctx, boolean interna) {
        Cursor c = null;
        ArrayList<Debt> arrDeuda = new ArrayList<Debt>();
        SQLiteDatabase db = null;
        try {
            if (interna)
                db = Sql.connInterna();
            else
                db = Sql.conn();
            String sql = "select * from deuda where borrado=0";
            c = db.rawQuery(sql, null);
            // On an empty result, cursorToObj throws on the first read inside the do-while. The
            // exception is logged and the empty list is returned.
            c.moveToFirst();
            do {
                arrDeuda.add(cursorToObj(c));
            } while (c.moveToNext());
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        } finally {
            c.close();
            db.close();
        }
        return arrDeuda;
    }

    /**
     * Joins each non-deleted debt with its contabilidad row, aliasing the contabilidad id as
     * idconta so cursorToObj can pick it up. Each debt is returned, saved into the general deuda
     * table, and both linked contabilidad ids are passed to del(true).
     */
    public static ArrayList<Debt> getDeudasContabilidad(Context ctx) {
        String sql = "SELECT d.modificacion,d.borrado,d.iddeuda,d.saldada,d.fechae,d.deudor,d.ALARMA,c.IDCONTABILIDAD idconta,d.idcontasal,c.CANTIDAD,c.FECHA,c.DESCRIPCION,c.INGRESO from contabilidad c,deuda d where d.idcontabilidad=c.idcontabilidad and d.borrado=0";
        Cursor c = null;
        ArrayList<Debt> arrDeuda = new ArrayList<Debt>();
        SQLiteDatabase db = null;
        try {
            db = Sql.conn();
            c = db.rawQuery(sql, null);
            c.moveToFirst();
            do {
                Debt deuda = Debt.cursorToObj(c);
                // Makes save stamp modificacion with the current time instead of keeping the value
                // read from the row.
                deuda.modificationUpdate = true;
                arrDeuda.add(deuda);
                // This is the single-store save, so only the general database receives the row.
                deuda.save(ctx);
                new Contabilidad(deuda.idcontabilidad, ctx).del(true);
                new Contabilidad(deuda.idcontasal, ctx).del(true);
            } while (c.moveToNext());
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        } finally {
            c.close();
            db.close();
        }
        return arrDeuda;
    }

    /**
     * Fills a new Debt from any cursor that exposes the deuda column names. Dates go through
     * DateUtils.sqlToDc, while setAtrib uses DateUtils.getDate with explicit patterns.
     */
    public static Debt cursorToObj(Cursor c) {
        Debt deuda = new Debt();
        deuda.setIddeuda(c.getLong(c.getColumnIndex("iddeuda")));
        deuda.setFechaE(DateUtils.sqlToDc(c.getString(c
                .getColumnIndex("fechae"))));
        deuda.setFecha(DateUtils.sqlToDc(c.getString(c
                .getColumnIndex("FECHA"))));
        deuda.setDeudor(c.getString(c.getColumnIndex("deudor")));
        deuda.setDescripcion(c.getString(c.getColumnIndex("DESCRIPCION")));
        deuda.setSaldada(c.getInt(c.getColumnIndex("saldada")));
        deuda.setIngreso(Contabilidad.getBool(c.getInt(c
                .getColumnIndex("INGRESO"))));
        deuda.setCantidad(c.getDouble(c.getColumnIndex("CANTIDAD")));
        deuda.setModificacion(c.getLong(c.getColumnIndex("modificacion")));
        deuda.setBorrado(c.getInt(c.getColumnIndex("borrado")));
        deuda.alarma = c.getInt(c.getColumnIndex("ALARMA"));
        // The idconta alias only exists in the joined query of getDeudasContabilidad. When either
        // column is missing, the failure is logged here, the object is still returned, and the ids
        // keep their prior values.
        try {
            deuda.idcontabilidad = c
                    .getLong(c.getColumnIndex("idconta"));
            deuda.idcontasal = c.getLong(c.getColumnIndex("idcontasal"));
        } catch (Exception e) {
            Log.e("cursorToObjDeuda", e.toString());
        }
        return deuda;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues args = new ContentValues();
        args.put("iddeuda", this.getIddeuda());
        args.put("deudor", this.getDeudor());
        args.put("alarma", alarma);
        args.put("saldada", this.getSaldada());
        String fecha = DateUtils.getDate(this.getFecha(), Datos.DATE_FORMAT,
                "yyyy-MM-dd");
        args.put("fecha", fecha);
        args.put("cantidad", this.getCantidad());
        args.put("descripcion", this.getDescripcion());
        args.put("ingreso", this.getIngresoInt());
        args.put("borrado", this.getBorrado());
        String fechae = DateUtils.getDate(this.getFechaE(), Datos.DATE_FORMAT,
                "yyyy-MM-dd");
        args.put("fechae", fechae);
        if (modificationUpdate)
            args.put("modificacion", System.currentTimeMillis());
        return args;
    }

    /**
     * dbGeneral picks the store to write first. A row with id 0 is never written.
     */
    public void save(boolean dbGeneral,Context ctx) {
        SQLiteDatabase db = null;
        try {
            if(dbGeneral)
                db=Sql.conn();
            else
                db=Sql.connInterna();
        
            if (this.getIddeuda() != 0) {
                ContentValues args = getContentValues();
                // Existence is checked in the same store being written, so the choice between
                // update and insert is made separately for each database.
                if (existID(dbGeneral)) {
                    db.update(tabla, args, String.format("%s = ?", "id" + tabla),
                            new String[]{"" + this.getIddeuda()});
                } else {
                    db.insert(tabla, null, args);
                }

                // Writing the general store mirrors the row into the internal store through a
                // nested call with its own connection. The nested call passes false, so it stops
                // after one level.
                if(dbGeneral)
                    save(false,ctx);
                
            }
        } catch (Exception e) {
            Log.e("save_deuda", e.toString());
        } finally {
            db.close();
        }

    }

    /**
     * Writes only to the general store. Its existence check also uses the general store through
     * existID().
     */
    public void save(Context ctx) {
        SQLiteDatabase db = null;
        try {
            db=Sql.conn();

            if (this.getIddeuda() != 0) {
                if (existID()) {
                    ContentValues args = getContentValues();
                    db.update(tabla, args, String.format("%s = ?", "id" + tabla),
                            new String[]{"" + this.getIddeuda()});
                } else {
                    ContentValues args = getContentValues();
                    db.insert(tabla, null, args);
                }
            }
        } catch (Exception e) {
            Log.e("save_deuda", e.toString());
        } finally {
            db.close();
        }

    }

    @Override
    public boolean existID() {
        boolean ret = false;
        Cursor c = null;
        SQLiteDatabase db = Sql.conn();
        try {
            if (this.getIddeuda() != 0) {
                String sql = "select * from " + tabla + " where id" + tabla
                        + "=" + this.getIddeuda();
                c = db.rawQuery(sql, null);
                if (c.getCount() != 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        return ret;
    }

    @Override
    public boolean existID(boolean dbGeneral) {
        boolean ret = false;
        Cursor c = null;
        SQLiteDatabase db = null;
        if (dbGeneral)
            db = Sql.conn();
        else
            db = Sql.connInterna();
        try {
            if (this.getIddeuda() != 0) {
                String sql = "select * from " + tabla + " where id" + tabla
                        + "=" + this.getIddeuda();
                c = db.rawQuery(sql, null);
                if (c.getCount() != 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        return ret;
    }

    /**
     * Returns each distinct debtor name among non-deleted rows of the general store, ordered by
     * fecha.
     */
    public static ArrayList<String> getAllDescription() {
        ArrayList<String> arrConta = new ArrayList<String>();
        SQLiteDatabase db = Sql.conn();
        String[] args = {"0"};
        Cursor cursor = db.query(true, tabla, new String[]{"deudor"}, "borrado=?",
                args, null, null, "fecha", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String desc = cursor.getString(cursor.getColumnIndex("deudor"));
            arrConta.add(desc);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return arrConta;
    }

    /**
     * Soft delete: the row stays in the general store with borrado=1 and its alarm cleared. An id
     * of 0 returns false without touching the database.
     */
    public boolean del() {
        SQLiteDatabase db = Sql.conn();
        try {
            if (this.getIddeuda() == 0)
                return false;
            // Keeps the loaded modification time unless modificationUpdate is set, in which case
            // the current time is stamped.
            long mod = modificacion;
            if (modificationUpdate)
                mod = System.currentTimeMillis();
            String sql = "update " + tabla + " set borrado=1,alarma=0,modificacion="
                    + mod + " where id" + tabla + "="
                    + this.getIddeuda();
            db.execSQL(sql);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Hard delete from the internal store only. It returns false for id 0 or when the statement
     * throws.
     */
    @Override
    public boolean delInterna() {
        SQLiteDatabase dbInterna = null;
        try {
            dbInterna = Sql.connInterna();
            if (this.getIddeuda() == 0)
                return false;
            String sql = "delete from " + tabla + " where id" + tabla + "="
                    + this.getIddeuda();
            dbInterna.execSQL(sql);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            return false;
        } finally {
            dbInterna.close();
        }
        return true;
    }

    @Override
    public long getModificacion() {
        return modificacion;
    }

    @Override
    public void setModificacion(long modificacion) {
        this.modificacion = modificacion;
    }

    @Override
    public int getBorrado() {
        return borrado;
    }

    @Override
    public void setBorrado(int borrado) {
        this.borrado = borrado;
    }

    /**
     * Builds {"deuda":[{"MS":ms,"TABLA":"deuda","lin":[...]}]}, with one short-keyed object per
     * debt. Both dates are converted to yyyy-MM-dd. An empty list returns an empty string.
     */
    public static String toJSONDeuda(ArrayList<Debt> arrDeuda, long ms) {
        JSONObject cabeceraJSON;
        JSONArray pedidoArrJSON;
        JSONArray lineasJSON;
        JSONObject pedidoJSON;
        String strSalida = "";
        if (!arrDeuda.isEmpty()) {
            cabeceraJSON = new JSONObject();
            pedidoArrJSON = new JSONArray();
            pedidoJSON = new JSONObject();
            try {
                int tamLineas = arrDeuda.size();
                cabeceraJSON.put("MS", ms);
                cabeceraJSON.put("TABLA", "deuda");
                lineasJSON = new JSONArray();
                for (int i = 0; i < tamLineas; i++) {
                    JSONObject objectLineas = new JSONObject();
                    Debt deuda = arrDeuda.get(i);
                    objectLineas.put("id", deuda.getIddeuda());
                    objectLineas.put("s", deuda.getSaldada());
                    objectLineas.put("de", deuda.getDeudor());
                    objectLineas.put("c", deuda.getCantidad());
                    objectLineas.put("f", DateUtils.getDate(deuda.getFecha(), Datos.DATE_FORMAT, "yyyy-MM-dd"));
                    objectLineas.put("d", deuda.getDescripcion());
                    // The income flag is sent as a string ("0" or "1"), while the other numeric
                    // fields keep their JSON number type.
                    objectLineas.put("i", deuda.getIngresoInt() + "");
                    objectLineas.put("fe", DateUtils.getDate(deuda.getFechaE(), Datos.DATE_FORMAT, "yyyy-MM-dd"));
                    objectLineas.put("m", deuda.getModificacion());
                    objectLineas.put("b", deuda.getBorrado());
                    lineasJSON.put(objectLineas);
                }
                cabeceraJSON.put("lin", lineasJSON);
                pedidoArrJSON.put(cabeceraJSON);
                pedidoJSON.put("deuda", pedidoArrJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // In form-encoded transport, a literal '+' decodes to a space. Escaping it as %2B
            // keeps plus signs in descriptions and names intact.
            strSalida = pedidoJSON.toString().replace("+", "%2B");
        }
        return strSalida;
    }

    @Override
    public void setModificationUpdate(boolean b) {
        this.modificationUpdate = b;
    }

}
