/*
 * Stores and loads single accounting entries (amount, date, description, income/expense code,
 * account and categories) in SQLite, and offers static queries and yearly monthly totals over the
 * same table. An instance is filled either by setAtrib, which reads one row by id, or by
 * cursorToConta, which maps a cursor row. Dates are held in Datos.DATE_FORMAT in memory and
 * converted to yyyy-MM-dd whenever getContentValues writes them. save picks between updating an
 * existing row, expanding a repeating entry into one row per remaining month (setArrAnual then
 * saveAnual, sharing the static contaAnual list), or a plain insert, and passes category links to
 * ContaCat after each write. Deletion is either a soft mark (borrado=1 with a fresh modificacion)
 * or a hard delete in the general or the internal database.
 */
package Objetos;

import android.content.ContentValues;
import android.content.Context;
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

public class Contabilidad {

    private static final String LOG_TAG = Contabilidad.class.getSimpleName();
    /**
     * Read by getContas and getAllDescription; SQLite matches table names without regard to case,
     * so this names the same table as tabla.
     */
    public static String tableName = "CONTABILIDAD";

    private static String COL_DATE = "FECHA";
    private static String COL_DESC = "descripcion";


    /**
     * The primary key is aliased to _id, and cursorToConta reads it under that alias, so any
     * cursor passed there must come from a query that uses these columns.
     */
    private static  String[] allColumns = { "idcontabilidad _id",
            COL_DESC, "cantidad", "fecha", "id_cuenta",
            "ingreso" };
    public ArrayList<Categoria> arrCategoria;
    /**
     * Shared between setArrAnual, which rebuilds it, and saveAnual, which inserts its contents, so
     * the two must run in that order with nothing replacing the list in between.
     */
    private static ArrayList<Contabilidad> contaAnual;
    /**
     * Built from the runtime class, so it resolves to "contabilidad" here, while a subclass would
     * use its own lowercased name; every id query builds its key column as "id" plus this value.
     */
    String tabla = getClass().getSimpleName().toLowerCase();
    /**
     * Zero means the entry has no id; save, existID, isCollision, del and the hard deletes all
     * skip the database when it is zero.
     */
    protected long idcontabilidad = 0;
    public boolean combo = false;
    private boolean ingreso = false;
    /**
     * -1 means no explicit code, and getIngresoInt then derives 1 or 0 from the boolean;
     * setIngresoInt only ever stores 2 or 3 here.
     */
    public int ingresoInt = -1;
    private double cantidad = 0;
    private String fecha = "";
    private String descripcion = "";
    protected long modificacion = 0;
    public long id_cuenta = 0;
    public long id_categoria =0;
    protected int borrado = 0;
    private boolean anual = false;
    /**
     * When true, getContentValues, setArrAnual and del stamp the current time; when false, the
     * stored or given modificacion is kept.
     */
    protected boolean modificationUpdate = true;
    public boolean saveFavorite  = false;

    public Contabilidad() {

    }

    /**
     * Loads every stored field for this id at once; with id 0 setAtrib skips the query and the
     * object keeps its defaults.
     */
    public Contabilidad(long idconta, Context ctx) {
        super();
        this.idcontabilidad = idconta;

        setAtrib(ctx);
    }


    public Contabilidad(long idconta, String fecha, String desc,
                        double cantidad, boolean ingreso) {
        super();
        this.idcontabilidad = idconta;
        this.cantidad = cantidad;
        this.fecha = fecha;
        this.descripcion = desc;
        this.ingreso = ingreso;

    }

    public Contabilidad(long idconta, String fecha, String desc,
                        double cantidad, boolean ingreso, boolean combo) {
        super();
        this.idcontabilidad = idconta;
        this.cantidad = cantidad;
        this.fecha = fecha;
        this.descripcion = desc;
        this.ingreso = ingreso;
        this.combo = combo;
    }

    public void setBorrado(int b) {
        this.borrado = b;
    }

    public int getBorrado() {
        return borrado;
    }

    public boolean getIngreso() {
        return ingreso;
    }


    /**
     * Example: a row read with INGRESO 3 returns 3, one read with INGRESO 1 leaves ingresoInt at
     * -1 and returns 1 from the boolean.
     */
    public int getIngresoInt() {
        if (ingresoInt == -1) {
            if (ingreso) {
                return 1;
            } else
                return 0;
        } else
            return ingresoInt;
    }

    /**
     * Codes 1 and 3 count as income, every other code, including 0 and 2, as expense.
     */
    static public boolean getBool(int ing) {
        boolean b = false;
        if (ing == 1 || ing == 3) {
            b = true;
        }
        return b;
    }

    public void setIngreso(boolean ingreso) {
        this.ingreso = ingreso;
    }

    /**
     * With reverse true the stored flag itself is flipped before the label is chosen, so two calls
     * with true bring it back to its first value; the label text comes from the application's
     * string resources.
     */
    public String getIngresoString(boolean reverse) {
        Context c = AppCondra.getInstance().getApplicationContext();
        if (reverse) {
            this.ingreso = !this.ingreso;
        }

        if (this.ingreso)
            return c.getString(R.string.beneficio);
        else
            return c.getString(R.string.gasto);
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * An empty date is replaced by the current date in Datos.DATE_FORMAT and kept, so toString,
     * getContentValues and toJSON all fill in today's date on first use.
     */
    public String getFecha() {
        if (fecha.equals("")) {

            this.fecha = DateUtils.getDateTime(Datos.DATE_FORMAT);

        }
        return fecha;

    }


    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public long getIdContabilidad() {
        return this.idcontabilidad;
    }

    public void setIdContabilidad(long id) {
        this.idcontabilidad = id;
    }

    /**
     * Gives the signed amount: an expense of 12.5 returns -12.5, an income of 12.5 returns 12.5.
     */
    public double getCantidad2() {

        double cantidad2;
        if (this.getIngreso() == false) {
            cantidad2 =  (0 - this.getCantidad());

        } else {
            cantidad2 = this.getCantidad();
        }

        return cantidad2;
    }

    public String getAmount() {

        return Utilidades.deleteZero(this.getCantidad2());

    }

    /**
     * Routes the unsigned amount through Utilidades.deleteZero and parses the text back, so
     * whatever that text is must parse as a double or Double.parseDouble throws.
     */
    public double getAmountDouble() {

        return Double.parseDouble(Utilidades.deleteZero(this.getCantidad()));

    }

    public Cuenta getCuenta() {
        return Cuenta.getCuenta(this.id_cuenta);
    }

    /**
     * Returns the date alone, which also fills an empty date through getFecha.
     */
    public String toString() {
        return this.getFecha();

    }

    /**
     * Reads the row by id from the general database, converts its stored yyyy-MM-dd date to
     * Datos.DATE_FORMAT, and sets both the boolean and the explicit income code from the same
     * INGRESO value.
     */
    public void setAtrib(Context ctx) {
        Cursor c = null;
        SQLiteDatabase db = null;
        try {

            db = Sql.conn();
            if (this.getIdContabilidad() != 0) {
                String query = "select * from " + tabla + " where id"
                        + tabla + "=" + this.getIdContabilidad();
                Log.d(LOG_TAG, "setAtrib " + query);
                c = db.rawQuery(query, null);
                // With no matching row moveToFirst returns false, the first read in the loop
                // throws, and the catch logs and reports it, leaving the fields as they were.
                c.moveToFirst();

                do {

                    String fecha = c.getString(c.getColumnIndex("FECHA"));
                    fecha = DateUtils.getDate(fecha, "yyyy-MM-dd", Datos.DATE_FORMAT);
                    this.setFecha(fecha);
                    this.setDescripcion(c.getString(c
                            .getColumnIndex("DESCRIPCION")));
                    this.setIngreso(getBool(c.getInt(c
                            .getColumnIndex("INGRESO"))));
                    this.setIngresoInt(c.getInt(c
                            .getColumnIndex("INGRESO")));
                    this.setCantidad(c.getDouble(c
                            .getColumnIndex("CANTIDAD")));

                    this.id_cuenta = c.getLong(c
                            .getColumnIndex("id_cuenta"));
                    this.setBorrado(c.getInt(c.getColumnIndex("borrado")));
                    // Category links are loaded with the row; save, del and saveAnual later pass
                    // this list on to ContaCat.
                    arrCategoria = Categoria.getCategorias(ctx,
                            this.idcontabilidad);


                } while (c.moveToNext());

            }

        } catch (Exception ex) {
            Log.d(LOG_TAG, "setAtrib " + ex.toString());
            Analytics.sendException(ctx, ex.toString(), ex);
        } finally {

            if (c != null) {
                c.close();
            }
            if (db != null)
                db.close();
        }

    }

    /**
     * Only codes 2 and 3 are kept as an explicit value. Any other code resets to -1, so
     * getIngresoInt falls back to the boolean (1 or 0) and the two stay consistent.
     */
    public void setIngresoInt(int i) {

        if (i == 2 || i == 3) {
            ingresoInt = i;
        } else {
            ingresoInt = -1;
        }

    }

    /**
     * Expands this entry into one copy per date returned by Utilidades.mesesHastaFinAno, starting
     * from this entry's date, and then inserts them all. As it goes it overwrites this object's
     * fecha, idcontabilidad, anual and modificacion, so afterwards the instance holds the values
     * of the last month.
     */
    private void setArrAnual(boolean dbgeneral) {
        contaAnual = new ArrayList<Contabilidad>();


        String fechas[] = Utilidades.mesesHastaFinAno(this.getFecha());

        for (int i = 0; i < fechas.length; i++) {
            this.fecha = fechas[i];
            // Each copy's id is the value from Sql.buscarHueco plus the loop index, so the first
            // copy gets that value plus 0, the second plus 1, and so on.
            long id = Sql.buscarHueco("contabilidad") + i;
            this.idcontabilidad = id;
            this.anual = true;
            if (modificationUpdate) {
                this.modificacion = System.currentTimeMillis();
            }

            Log.i("anual", this.fecha);

            Contabilidad conta = new Contabilidad();
            conta.setIdContabilidad(id);
            conta.setAnual(true);
            conta.setCantidad(this.cantidad);
            conta.setDescripcion(this.descripcion);
            conta.setFecha(this.fecha);
            conta.setIngreso(this.ingreso);
            conta.setModificacion(this.modificacion);
            // Copies always stamp the current time in getContentValues, whatever this object's
            // modificationUpdate is.
            conta.setModificationUpdate(true);
            conta.id_cuenta = this.id_cuenta;
            // The same category list object is given to every copy, not a copy of it.
            conta.arrCategoria = arrCategoria;
            contaAnual.add(conta);

        }

        saveAnual(dbgeneral);

    }

    /**
     * Returns only rows with borrado 0, sorted by date ascending, each built by cursorToConta
     * without categories or modificacion.
     */
    public static ArrayList<Contabilidad> getContas() {
        ArrayList<Contabilidad> arrConta = new ArrayList<Contabilidad>();

        SQLiteDatabase db = Sql.conn();

        String[] args = {"0"};
        Cursor cursor = db.query(tableName, allColumns, "borrado=?", args, null,
                null, COL_DATE);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Contabilidad conta = cursorToConta(cursor);
            arrConta.add(conta);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();


        return arrConta;
    }

    public static ArrayList<String> getAllDescription() {
        ArrayList<String> arrConta = new ArrayList<String>();

        SQLiteDatabase db = Sql.conn();

        String[] args = {"0"};
        // The first argument true makes the query DISTINCT, so each description appears once among
        // the rows that are not deleted.
        Cursor cursor = db.query(true, tableName, new String[] {COL_DESC}, "borrado=?", args,
                null, null, COL_DATE, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String desc = cursor.getString(cursor.getColumnIndex("DESCRIPCION"));
            arrConta.add(desc);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();


        return arrConta;
    }

    /**
     * Always writes through Sql.conn(), whatever dbgeneral is; an exception stops the loop, is
     * printed, and leaves earlier inserts in place.
     */
    private static void saveAnual(boolean dbgeneral) {

        SQLiteDatabase db = Sql.conn();
        try {
            for (int i = 0; i < contaAnual.size(); i++) {
                Contabilidad conta = contaAnual.get(i);
                db.insert(conta.tabla, null, conta.getContentValues());
                // Each copy's category links are saved with that copy's own id and timestamp.
                ContaCat.saveConta_Categoria(null, conta.idcontabilidad,
                        conta.arrCategoria, conta.modificacion,
                        conta.borrado);


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            db.close();
        }

    }

    /**
     * dbGeneral picks Sql.conn() or Sql.connInterna() for the write, and existID checks the same
     * database. An id of zero writes nothing.
     */
    public void save(boolean dbGeneral) {

        SQLiteDatabase db = null;
        try {
            if (dbGeneral) {
                db = Sql.conn();
            } else {
                db = Sql.connInterna();
            }

            if (this.getIdContabilidad() != 0) {
                // A stored row is updated by its id and its categories are passed to ContaCat with
                // the current modificacion field, not the time getContentValues writes.
                if (existID(dbGeneral)) {
                    db.update(tabla, getContentValues(), String.format(
                            "%s = ?", "id" + tabla),
                            new String[]{this.getIdContabilidad() + ""});

                    ContaCat.saveConta_Categoria(null,this.getIdContabilidad(),
                            arrCategoria,this.getModificacion(),this.borrado);
                } else if (anual) {
                    setArrAnual(dbGeneral);
                } else {
                    db.insert(tabla, null, getContentValues());
                    ContaCat.saveConta_Categoria(null, this.getIdContabilidad(),
                            this.arrCategoria, this.getModificacion(), this.borrado);
                }
                // After a general write that is not repeating, the same entry is written again to
                // the internal database; that nested call has dbGeneral false, so it does not
                // recurse further.
                if (dbGeneral && !anual) {
                    save(false);

                }

            }
        } catch (Exception ex) {
            Log.e("save_contabilidad", ex.toString());
            Analytics.sendException(null, ex.toString(), ex);
        } finally {

            db.close();
        }

    }

    /**
     * Maps fields to columns: the amount goes in as the parsed unsigned value, ingreso as the
     * numeric code from getIngresoInt, and the date is converted from Datos.DATE_FORMAT to
     * yyyy-MM-dd, filling today's date first if it is empty.
     */
    public ContentValues getContentValues() {
        ContentValues args = new ContentValues();
        args.put("idcontabilidad", this.getIdContabilidad());
        args.put("descripcion", this.getDescripcion());
        args.put("cantidad", this.getAmountDouble());
        args.put("ingreso", this.getIngresoInt());

        String fecha = DateUtils.getDate(this.getFecha(), Datos.DATE_FORMAT, "yyyy-MM-dd");
        args.put("fecha", fecha);
        // With modificationUpdate off, modificacion is left out, so an update keeps the stored
        // timestamp, for example when a synced value must not be overwritten.
        if (modificationUpdate)
            args.put("modificacion", System.currentTimeMillis());

        args.put("id_cuenta", this.id_cuenta);
        args.put("borrado", this.borrado);
        return args;

    }

    /**
     * Writes only to the general database. Unlike save(boolean), it passes categories to ContaCat
     * only when the list is non-empty and stamps them with the current time.
     */
    public void save() {
        SQLiteDatabase db = null;
        try {
            db = Sql.conn();

            if (this.getIdContabilidad() != 0) {
                if (existID()) {
                    db.update(tabla, getContentValues(), String.format(
                            "%s = ?", "id" + tabla),
                            new String[]{this.getIdContabilidad() + ""});


                    if (arrCategoria != null && arrCategoria.size() > 0)
                        ContaCat.saveConta_Categoria(null, this.getIdContabilidad(),
                                this.arrCategoria, System.currentTimeMillis(), this.borrado);


                } else if (anual) {
                    setArrAnual(false);

                } else {
                    db.insert(tabla, null, getContentValues());

                    if (arrCategoria != null && arrCategoria.size() > 0)
                        ContaCat.saveConta_Categoria(null, this.getIdContabilidad(),
                                this.arrCategoria, System.currentTimeMillis(), this.borrado);
                }


            }
        } catch (Exception ex) {
            Log.e("save_contabilidad", ex.toString());
            ex.printStackTrace();
            Analytics.sendException(null, ex.toString(), ex);
        } finally {

            if (db != null)
                db.close();
            // Runs in finally, so the widget is refreshed after every call, including ones that
            // wrote nothing or failed.
            WidgetUtils.updateWidget();
        }

    }

    /**
     * Counts rows with this id in the general database; id zero or a failed query returns false.
     */
    public boolean existID() {
        Cursor c = null;
        boolean result = false;
        int count = 0;
        SQLiteDatabase db = Sql.conn();

        try {
            if (this.getIdContabilidad() != 0) {
                c = db.rawQuery("select * from " + tabla + " where id" + tabla
                        + "=" + this.getIdContabilidad(), null);
                count = c.getCount();

                if (!(count == 0)) {
                    result = true;
                }
            }

        } catch (Exception ex) {
            Log.d(LOG_TAG, "existID " + ex.toString());
            Analytics.sendException(null, ex.toString(), ex);
        } finally {

            if (c != null) {
                c.close();
            }
            db.close();
        }
        return result;
    }


    /**
     * Same check as existID(), against the database chosen by dbGeneral, so save(boolean) looks in
     * the database it is about to write to.
     */
    public boolean existID(boolean dbGeneral) {
        Cursor c = null;
        boolean result = false;
        int count = 0;
        SQLiteDatabase db;

        if (dbGeneral) {
            db = Sql.conn();
        } else db = Sql.connInterna();

        try {
            if (this.getIdContabilidad() != 0) {
                c = db.rawQuery("select * from " + tabla + " where id" + tabla
                        + "=" + this.getIdContabilidad(), null);
                count = c.getCount();

                if (!(count == 0)) {
                    result = true;
                }
            }

        } catch (Exception ex) {
            Log.d(LOG_TAG, "existID " + ex.toString());
            Analytics.sendException(null, ex.toString(), ex);
        } finally {

            if (c != null) {
                c.close();
            }
            db.close();
        }
        return result;
    }


    /**
     * Compares this object's modificacion with the stored one for the same id. The result is true
     * when the absolute difference is 450 or more in modificacion's units: stored 1000 against
     * local 1300 gives 300 and false, against local 1500 gives 500 and true. A missing row makes
     * the read throw, which is caught, and the result stays false.
     */
    public boolean isCollision() {
        Cursor c = null;
        boolean result = false;
        SQLiteDatabase db = Sql.conn();

        try {
            if (this.getIdContabilidad() != 0) {
                c = db.rawQuery("select * from " + tabla + " where id" + tabla
                        + "=" + this.getIdContabilidad(), null);

                c.moveToFirst();
                long mod = c.getLong(c.getColumnIndex("modificacion"));

                long modificacion = this.getModificacion();
                long resta = modificacion - mod;


                if (resta < 0) {
                    resta = resta * -1;
                }
                if (resta >= 450)
                    result = true;
            }

        } catch (Exception ex) {
            Log.d(LOG_TAG, "isCollision " + ex.toString());
            Analytics.sendException(null, ex.toString(), ex);
        } finally {

            if (c != null) {
                c.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Both branches mark the row deleted with borrado 1 and set modificacion to now, or to the
     * held value when modificationUpdate is false; force additionally passes that same timestamp
     * to ContaCat for the category links.
     */
    public boolean del(boolean force) {

        SQLiteDatabase db = Sql.conn();

        try {
            if (this.getIdContabilidad() != 0) {
                if (!force) {
                    long mod = this.modificacion;
                    if (this.modificationUpdate) {
                        mod = System.currentTimeMillis();
                    }

                    String sqlBorrado = "update " + tabla + " set "
                            + "borrado" + "=1," + "modificacion" + "="
                            + mod + " where id" + tabla + "="
                            + this.getIdContabilidad();
                    db.execSQL(sqlBorrado);

                    // The return still runs the finally block, so the connection is closed and the
                    // widget is refreshed.
                    return true;
                } else {
                    long mod = this.modificacion;
                    if (this.modificationUpdate) {
                        mod = System.currentTimeMillis();
                    }

                    String sqlBorrado = "update " + tabla + " set "
                            + "borrado" + "=1," + "modificacion" + "="
                            + mod + " where id" + tabla + "="
                            + this.getIdContabilidad();
                    db.execSQL(sqlBorrado);

                    ContaCat.saveConta_Categoria(null,this.getIdContabilidad(),
                            this.arrCategoria, mod, this.borrado);

                    return true;
                }
            } else {

                return false;
            }

        } catch (Exception ex) {
            Log.d(LOG_TAG, "del " + ex.toString());
            Analytics.sendException(null, ex.toString(), ex);
        } finally {

            db.close();
            WidgetUtils.updateWidget();
        }
        return false;
    }

    /**
     * Removes the row and its category links from the internal database; id zero returns false
     * without touching it.
     */
    public boolean delInterna() {
        SQLiteDatabase dbInterna = null;
        try {

            dbInterna = Sql.connInterna();

            if (this.getIdContabilidad() != 0) {
                String sqlBorrado = "delete from " + tabla + " where id" + tabla
                        + "=" + this.getIdContabilidad();

                dbInterna.execSQL(sqlBorrado);
                // ContaCat.delContaCate is given true as its second argument for this removal from
                // the internal database.
                ContaCat.delContaCate(this.getIdContabilidad(),true);
            } else {

                return false;
            }

        } catch (Exception ex) {
            Log.d(LOG_TAG, "delInterna " + ex.toString());
            Analytics.sendException(null, ex.toString(), ex);
            return false;
        } finally {

            if (dbInterna != null)
                dbInterna.close();
        }

        return true;
    }


    /**
     * Removes the row from the general database only; unlike delInterna it does not touch category
     * links.
     */
    public boolean delGeneral() {
        SQLiteDatabase db = null;
        try {

            db = Sql.conn();

            if (this.getIdContabilidad() != 0) {
                String sqlBorrado = "delete from " + tabla + " where id" + tabla
                        + "=" + this.getIdContabilidad();

                db.execSQL(sqlBorrado);
            } else {

                return false;
            }

        } catch (Exception ex) {
            Log.d(LOG_TAG, "delGeneral " + ex.toString());
            Analytics.sendException(null, ex.toString(), ex);
            return false;
        } finally {

            if (db != null)
                db.close();
        }

        return true;
    }

    /**
     * Builds {"conta":[{"MS":ms,"lin":[...]}]} with one short-keyed object per entry, and returns
     * an empty string for an empty list.
     */
    public static String toJSON(ArrayList<Contabilidad> arrConta, long ms) {

        String pedidoEnvio = "";
        if (!arrConta.isEmpty()) {
            JSONObject cabeceraJSON = new JSONObject();
            JSONArray pedidoArrJSON = new JSONArray();
            JSONObject pedidoJSON = new JSONObject();

            try {

                int tamLineas = arrConta.size();

                cabeceraJSON.put("MS", ms);

                JSONArray lineasJSON = new JSONArray();
                for (int i = 0; i < tamLineas; i++) {
                    JSONObject objectLineas = new JSONObject();


                    Contabilidad conta = arrConta.get(i);

                    // Dates are sent as yyyy-MM-dd, matching the stored format rather than the
                    // in-memory one.
                    String fecha = DateUtils.getDate(conta.getFecha(), Datos.DATE_FORMAT, "yyyy-MM-dd");

                    // id, i, b and a are sent as strings, while c and m stay numeric; c is the
                    // unsigned amount and i the income code, so the sign is carried by i.
                    objectLineas.put("id", conta.getIdContabilidad() + "");
                    objectLineas.put("c", conta.getCantidad());
                    objectLineas.put("f", fecha);
                    objectLineas.put("d", conta.getDescripcion());
                    objectLineas.put("i", conta.getIngresoInt() + "");
                    objectLineas.put("m", conta.getModificacion());
                    objectLineas.put("b", conta.getBorrado() + "");
                    objectLineas.put("a", conta.id_cuenta + "");

                    lineasJSON.put(objectLineas);

                }
                cabeceraJSON.put("lin", lineasJSON);
                pedidoArrJSON.put(cabeceraJSON);


                pedidoJSON.put("conta", pedidoArrJSON);


            } catch (JSONException e) {
                Analytics.sendException(null, e.toString(), e);
                e.printStackTrace();
            }

            // Each "+" becomes %2B, the percent-encoding of "+", which keeps it intact where the
            // text is decoded as form data and a bare "+" would turn into a space.
            pedidoEnvio = pedidoJSON.toString().replace("+", "%2B");

        }
        return pedidoEnvio;

    }

    public boolean getAnual() {
        return anual;
    }

    public void setAnual(boolean anual) {
        this.anual = anual;
    }

    public long getModificacion() {
        return modificacion;
    }

    public void setModificacion(long modificacion) {
        this.modificacion = modificacion;
    }

    public void setModificationUpdate(boolean b) {
        this.modificationUpdate = b;

    }

    /**
     * Returns every category from Categoria.getCategorias() and sets checked on the linked ones.
     * An empty but non-null link list checks only the category with id 0, and a null list checks
     * none.
     */
    public ArrayList<Categoria> getCategoriasConta(Context c) {

        ArrayList<Categoria> cat = new ArrayList<Categoria>();
        ArrayList<BaseObject> catSimple = Categoria.getCategorias();

        for (int i = 0; i < catSimple.size(); i++) {
            Categoria categoria = (Categoria) catSimple.get(i);

            if (arrCategoria != null && arrCategoria.isEmpty()) {

                if (categoria.id == 0) {
                    categoria.checked = true;
                }
            } else if (idInArray(categoria.id))
                categoria.checked = true;


            cat.add(categoria);
        }

        return cat;

    }

    /**
     * Linear search over the linked categories, returning on the first match; a null list gives
     * false.
     */
    private boolean idInArray(long id_categoria) {
        boolean result = false;
        if (arrCategoria != null) {
            for (int i = 0; i < arrCategoria.size(); i++) {

                long categoria = arrCategoria.get(i).id;

                if (id_categoria == categoria) {
                    result = true;
                    return result;
                }

            }
        }

        return result;
    }

    /**
     * Builds a lighter object than setAtrib: categories and modificacion are not loaded.
     */
    public static Contabilidad cursorToConta(Cursor c) {

        // Reads the key through the _id alias defined in allColumns.
        long id = c.getLong(c.getColumnIndex("_id"));
        String fecha = c.getString(c.getColumnIndex("FECHA"));
        fecha = DateUtils.getDate(fecha, "yyyy-MM-dd", Datos.DATE_FORMAT);
        String desc = c.getString(c.getColumnIndex("DESCRIPCION"));
        boolean ingreso = getBool(c.getInt(c.getColumnIndex("INGRESO")));
        double cantidad = c.getDouble(c.getColumnIndex("CANTIDAD"));
        long id_cuenta = c.getLong(c
                .getColumnIndex("id_cuenta"));


        Contabilidad conta = new Contabilidad(id, fecha, desc, cantidad,
                ingreso, false);
        conta.id_cuenta = id_cuenta;
        // Keeps an explicit code of 2 or 3 so that getIngresoInt later writes the same code back.
        conta.setIngresoInt(c.getInt(c.getColumnIndex("INGRESO")));

        return conta;

    }

    /**
     * Sums the amounts of non-deleted income rows with code 1 for the given four-digit year, one
     * slot per month; codes 2 and 3 are not matched by this query.
     */
    public static float[] getBeneficioMeses(Context ctx, String year) {
        String sql = "SELECT strftime('%Y',fecha) AS year, strftime('%m',fecha) AS month, sum(cantidad) amount FROM contabilidad where strftime('%Y',fecha)=? and borrado=0 " +
                "and ingreso=1 Group By strftime('%Y',fecha),  strftime('%m',fecha)";

        float[] array = getMesesCursor(ctx, sql, new String[]{year});

        return array;

    }

    /**
     * Same monthly sum as getBeneficioMeses, for rows with code 0; months with no rows stay at
     * zero.
     */
    public static float[] getGastoMeses(Context ctx, String year) {

        String sql = "SELECT strftime('%Y',fecha) AS year, strftime('%m',fecha) AS month, sum(cantidad) amount FROM contabilidad where strftime('%Y',fecha)=? and borrado=0 " +
                "and ingreso=0 Group By strftime('%Y',fecha),  strftime('%m',fecha)";

        float[] array = getMesesCursor(ctx, sql, new String[]{year});


        return array;


    }

    /**
     * Each slot is income minus expense: 300 income and 120 expense give 180. The loop follows
     * gasto's length, so gasto can have at most 12 entries and beneficio must be at least as long.
     */
    public static float[] getTotalMeses(float[] gasto, float[] beneficio) {
        float[] total = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        for (int i = 0; i < gasto.length; i++) {
            double f = beneficio[i] - gasto[i];
            total[i] = (float) f;
        }

        return total;

    }

    /**
     * Takes the largest value across both arrays, starting from zero, so arrays of only negative
     * values give 0. If beneficio is shorter, the index error is caught and the maximum found so
     * far is kept.
     */
    public static double getMaxMeses(double[] gasto, double[] beneficio) {
        double max = 0;

        try {

            for (int i = 0; i < gasto.length; i++) {


                if (max < beneficio[i]) {
                    max = beneficio[i];
                }

                if (max < gasto[i]) {
                    max = gasto[i];
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rounds up to a whole number: a maximum of 120.3 gives 121.
        max = Math.ceil(max);

        return max;

    }

    /**
     * Fills a 12-slot array from rows carrying "month" and "amount"; months without a row stay at
     * zero, and a failed query leaves all twelve at zero.
     */
    private static float[] getMesesCursor(Context ctx, String sql, String[] selectionArgs) {
        Cursor c = null;
        float[] array = new float[12];
        SQLiteDatabase db = null;
        try {

            db = Sql.conn();

            c = db.rawQuery(sql, selectionArgs);
            c.moveToFirst();


            do {
                String mes = c.getString(c.getColumnIndex("month"));
                // strftime returns the month as two digits, so "03" parses to 3 and goes into slot
                // 2.
                int month = Integer.parseInt(mes);

                float amount = (float) c.getDouble(c.getColumnIndex("amount"));

                array[month - 1] = amount;
                // For SQL containing "order by amount desc" only the first row is used and the
                // method returns right away.
                if (sql.contains("order by amount desc"))
                    return array;
            } while (c.moveToNext());

        } catch (Exception ex) {
            Log.d(LOG_TAG, "getMesesCursor " + ex.toString());
            Analytics.sendException(ctx, ex.toString(), ex);
        } finally {

            if (c != null) {
                c.close();
            }
            if (db != null)
                db.close();
        }


        return array;


    }


    /**
     * Copies date, description, amount and the income flag under a new id taken from the current
     * time in milliseconds; account, categories, explicit income code, deletion mark and
     * timestamps are left at their defaults.
     */
    @Override
    public Contabilidad clone() {
        Contabilidad conta = new Contabilidad();

        conta.setFecha(this.fecha);
        conta.setDescripcion(this.descripcion);
        conta.setCantidad(cantidad);

        conta.setIdContabilidad(System.currentTimeMillis());

        conta.setIngreso(this.ingreso);

        return conta;
    }
}
