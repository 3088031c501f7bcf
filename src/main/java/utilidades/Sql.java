/*
 * Manages the app's local SQLite databases: "condra" is the main store, "interna" holds a second
 * copy with the same tables, and "user" holds favorites. createDB and createDBInterna create the
 * tables if they don't exist, then run upgrade steps that add columns only after
 * existsColumnInTable reports them missing. The single value in the version table is a watermark:
 * the saveNew* methods pick rows whose modification time is at or above it (or every row when
 * forced), re-save them and return them, and setVersion moves it forward. Most helpers open their
 * own connection through conn, connInterna or connUser and close it in a finally block. The class
 * also builds year and month lists from entry dates and runs repair updates on orphaned or empty
 * fields.
 */
package utilidades;

import Objetos.Categoria;
import Objetos.ContaCat;
import Objetos.Contabilidad;
import Objetos.Cuenta;
import Objetos.Debt;
import Objetos.Note;
import Objetos.Usuario;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennozo.condra.R;

import java.io.File;
import java.util.ArrayList;

import task.NuevoFormatoDeudasTask;

public class Sql {

	private final static String LOG_TAG = Sql.class.getSimpleName();
	/**
	 * Shared id cache: llenarID appends to it and idExist scans it; nothing shown clears it, so
	 * repeated fills keep adding to the same list.
	 */
	static ArrayList<Integer> arrInt = new ArrayList<Integer>();

	/**
	 * Opens or creates "condra", creates its seven tables, and creates favorite in the separate
	 * "user" database. It then seeds the version row and runs the upgrade steps. Any exception is
	 * printed and swallowed, so a failure skips every later step.
	 */
	public static void createDB() {
		try {

			Context c = AppCondra.getInstance().getApplicationContext();
			// Creates the database directory first so openOrCreateDatabase has a folder to write
			// into.
			c.getDatabasePath("condra").getParentFile().mkdirs();

			SQLiteDatabase db = c.openOrCreateDatabase("condra", Context.MODE_PRIVATE, null);

			// INGRESO is a 0/1 flag, borrado marks a soft delete and modificacion is the timestamp
			// that the saveNew* queries compare with the version value.
			String tableCONTABILIDAD = "CREATE TABLE IF NOT EXISTS `contabilidad"
					+ "` (`IDCONTABILIDAD` INTEGER PRIMARY KEY  NOT NULL  UNIQUE,"
					+ "`CANTIDAD` double DEFAULT NULL,"
					+ "`FECHA` date DEFAULT NULL,"
					+ "`DESCRIPCION` text DEFAULT NULL,"
					+ "`INGRESO` int(11) DEFAULT 0,"
					+ "`id_cuenta` BIGINT(15)," + "`modificacion` TEXT," + "`borrado` INTEGER DEFAULT 0)";

			// A fresh deuda table already has every column that updateMayo13 and updateAgosto13
			// would add, so their column checks skip the ALTERs on new installs.
			String tableDEUDAS = "CREATE TABLE IF NOT EXISTS 'deuda' ("
					+ "'iddeuda' INTEGER PRIMARY KEY  NOT NULL  UNIQUE ,"
					+ "'saldada' INTEGER, 'deudor' VARCHAR NOT NULL ," + "'fechae' date,"
					+ "`CANTIDAD` double DEFAULT 0,"
					+ "`FECHA` date DEFAULT NULL, "
					+ "`DESCRIPCION` text DEFAULT NULL,"
					+ "`INGRESO` INTEGER DEFAULT 0,"
					+ "`modificacion` TEXT," + "`borrado` INTEGER DEFAULT 0,"
					+ "`ALARMA` INTEGER DEFAULT 0)";

			// Holds one row; its value is the watermark read by the saveNew* queries and written
			// by setVersion.
			String tableVersion = "CREATE TABLE IF NOT EXISTS 'version' ('version'  TEXT)";
            String tableCategoria = "CREATE TABLE IF NOT EXISTS `categoria"
                    + "` (`id_categoria` INTEGER PRIMARY KEY  NOT NULL  UNIQUE,"
                    + "`descripcion` varchar(150) DEFAULT NULL,"
                    + "`modificacion` TEXT,"
                    + "`borrado` INTEGER DEFAULT 0)";
            String tableconta_categoria = "CREATE TABLE IF NOT EXISTS `conta_categoria"
                    + "` (`id_conta_categoria` INTEGER PRIMARY KEY  NOT NULL  UNIQUE,"
                    + "`id_conta`  BIGINT(15),"
                    + "`id_categoria`  BIGINT(15),"
                    + "`modificacion` TEXT,"
                    + "`borrado` INTEGER DEFAULT 0)";
            String tableCuenta = "CREATE TABLE IF NOT EXISTS `cuenta"
                    + "` (`id_cuenta` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
                    + "`descripcion` varchar(150) DEFAULT NULL,"
                    + "`modificacion` TEXT,"
                    + "`borrado` INTEGER DEFAULT 0)";
            String tableNote = "CREATE TABLE IF NOT EXISTS `note"
                    + "` (`id` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
                    + "`description` text DEFAULT NULL,"
                    + "`modification` TEXT,"
                    + "`deleted` INTEGER DEFAULT 0)";

			String tableFavorite = "CREATE TABLE IF NOT EXISTS `favorite"
					+ "` (`id` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
					+ "`type` INTEGER DEFAULT 0,"
					+ "`text` text DEFAULT NULL,"
					+ "`modification` TEXT,"
					+ "`deleted` INTEGER DEFAULT 0)";

			db.execSQL(tableCONTABILIDAD);
			db.execSQL(tableDEUDAS);
			db.execSQL(tableVersion);
            db.execSQL(tableCategoria);
            db.execSQL(tableconta_categoria);
            db.execSQL(tableCuenta);
            db.execSQL(tableNote);

			// favorite lives in its own file, which connUser later reopens by path.
			SQLiteDatabase dbUser = c.openOrCreateDatabase("user", Context.MODE_PRIVATE, null);
			dbUser.execSQL(tableFavorite);

			// checkVersion is true only when the version table has no rows, so the seed row of 0
			// is inserted once. With 0 as the watermark, every row whose modificacion is at least
			// 0 qualifies in the saveNew* queries.
			if (checkVersion(c)) {
				String sqlNewVersion = "insert into version values(0)";
				db.execSQL(sqlNewVersion);
			}

			// The steps run in this order and each one catches its own exceptions, so one failing
			// step does not stop the next. Passing true lets updateAgosto13 request the debt
			// conversion for this database.
			updateMayo13(db);
			updateAgosto13(db, true);
			updateNov13(db);
			updateDec(db);

			if (db != null)
				db.close();
			if (dbUser != null)
				dbUser.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stamps every conta_categoria row with the current time in milliseconds. This puts each row
	 * at or above any earlier watermark, so the next saveNewContaCat picks up all of them.
	 */
	private static void updateOct(SQLiteDatabase db) {

		try {

			String update = "UPDATE " + ContaCat.tabla + " SET " +
					ContaCat.COL_MODIFICACION + "=" + System.currentTimeMillis();
			db.execSQL(update);
		} catch (Exception e) {
			Log.e("updateOct", e.toString());
		}

	}


	/**
	 * Returns true when at least one conta_categoria row links a category and an entry that both
	 * no longer exist. Any error, including a missing table, gives false.
	 */
	public static boolean isConCatBug() {
		Cursor c = null;
		int v = 0;
		SQLiteDatabase db = null;
		try {

			db = conn();

            // Counts a row only when both its category and its entry are missing; a row with just
            // one missing side does not match.
            String bug = "select * from " + ContaCat.tabla + " where id_categoria NOT IN " +
			        "(SELECT id_categoria from categoria) AND id_conta NOT " +
                    "IN (select IDCONTABILIDAD from contabilidad)";

            c = db.rawQuery(bug, null);

			// Only the row count matters, so the cursor rows are never read.
			v = c.getCount();

		} catch (Exception ignored) {
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return v > 0;
	}

	/**
	 * Adds id_cuenta to contabilidad when it is missing, with no version check, and then makes
	 * sure the cuenta table exists.
	 */
	private static void updateDec(SQLiteDatabase db) {
		String alter = "ALTER TABLE contabilidad ADD COLUMN id_cuenta BIGINT(15) DEFAULT 0";

		try {

			Usuario.getVersionAPP();
			// SQLite rejects ADD COLUMN for a column that already exists, so this check lets the
			// step run on every start.
			if (!existsColumnInTable(db, "contabilidad", "id_cuenta")) {
				db.execSQL(alter);
			}

            String tableCuenta = "CREATE TABLE IF NOT EXISTS `cuenta"
                    + "` (`id_cuenta` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
                    + "`descripcion` varchar(150) DEFAULT NULL,"
                    + "`modificacion` TEXT,"
                    + "`borrado` INTEGER DEFAULT 0)";

            db.execSQL(tableCuenta);

		} catch (Exception e) {
			Log.e("updateNov13", e.toString());
		}
	}

	/**
	 * Runs only for app versions below 20. It adds the five newer deuda columns that are missing
	 * and, when convertir is true, may set Datos.convertirDeudas so the debts are later converted
	 * to the new layout.
	 */
	private static void updateAgosto13(SQLiteDatabase db, boolean convertir) {

		String alterDeudaCantidad = "ALTER TABLE deuda ADD COLUMN CANTIDAD INTEGER DEFAULT 0";
		String alterDeudaFecha = "ALTER TABLE deuda ADD COLUMN FECHA date DEFAULT NULL";
		String alterDeudaDesc = "ALTER TABLE deuda ADD COLUMN  DESCRIPCION text DEFAULT NULL";
		String alterDeudaIngreso = "ALTER TABLE deuda ADD COLUMN INGRESO INTEGER DEFAULT 0";
		String alterDeudaAlarma = "ALTER TABLE deuda ADD COLUMN ALARMA INTEGER DEFAULT 0";

		try {

			if (Usuario.getVersionAPP() < 20) {

				boolean cantidadAgregada = false;
				boolean fechaAgregada = false;
				boolean descAgregada = false;
				boolean ingresoAgregado = false;
				if (!existsColumnInTable(db, "deuda",
						"CANTIDAD")) {
					db.execSQL(alterDeudaCantidad);
					cantidadAgregada = true;
				}
				if (!existsColumnInTable(db, "deuda",
						"FECHA")) {
					db.execSQL(alterDeudaFecha);
					fechaAgregada = true;
				}
				if (!existsColumnInTable(db, "deuda",
						"DESCRIPCION")) {
					db.execSQL(alterDeudaDesc);
					descAgregada = true;
				}
				if (!existsColumnInTable(db, "deuda",
						"INGRESO")) {
					db.execSQL(alterDeudaIngreso);
					ingresoAgregado = true;
				}

				if (!existsColumnInTable(db, "deuda",
						"ALARMA")) {
					db.execSQL(alterDeudaAlarma);
					ingresoAgregado = true;
				}

				// All four flags are true only when this run added those columns to an older
				// table. A fresh table already has them, so no conversion is requested.
				if (cantidadAgregada && fechaAgregada && descAgregada && ingresoAgregado) {
					if (convertir) {
						Datos.convertirDeudas = true;
					}

				}
			}

		} catch (Exception e) {
			Log.e("updateAgosto13", e.toString());
		}

	}

	/**
	 * Same ALTER as updateDec, limited to app versions up to 36; because updateDec runs afterwards
	 * and checks the column itself, the column is present after both steps either way.
	 */
	private static void updateNov13(SQLiteDatabase db) {

		String alter = "ALTER TABLE contabilidad ADD COLUMN id_cuenta BIGINT(15) DEFAULT 0";

		try {

			if (Usuario.getVersionAPP() <= 36 && !existsColumnInTable(db, "contabilidad", "id_cuenta")) {
                    db.execSQL(alter);
            }

		} catch (Exception e) {
			Log.e("updateNov13", e.toString());
		}

	}

	/**
	 * Starts the conversion task asynchronously with the application instance and returns at once.
	 */
	public static void convertirDeudasNuevoFormato() {
		Context CTX = AppCondra.getInstance();
		new NuevoFormatoDeudasTask(CTX).execute();
	}

	/**
	 * For app versions below 20, adds modificacion and borrado to contabilidad and deuda. Existing
	 * rows get modificacion 0, which matches the seeded watermark of 0.
	 */
	private static void updateMayo13(SQLiteDatabase db) {
		String alterConta = "ALTER TABLE contabilidad ADD COLUMN modificacion text DEFAULT 0";
		String alterDeuda = "ALTER TABLE deuda ADD COLUMN modificacion text DEFAULT 0";

		try {

			if (Usuario.getVersionAPP() < 20) {
				if (!existsColumnInTable(db, "contabilidad", "modificacion")) {
					db.execSQL(alterConta);
				}
				if (!existsColumnInTable(db, "deuda", "modificacion")) {
					db.execSQL(alterDeuda);
				}
				String alterConta2 = "ALTER TABLE contabilidad ADD COLUMN borrado integer DEFAULT 0";
				String alterDeuda2 = "ALTER TABLE deuda ADD COLUMN borrado integer DEFAULT 0";
				if (!existsColumnInTable(db, "contabilidad", "borrado")) {
					db.execSQL(alterConta2);
				}
				if (!existsColumnInTable(db, "deuda", "borrado")) {
					db.execSQL(alterDeuda2);
				}
			}

		} catch (Exception e) {
			Log.e("updateMayo13-de-b", e.toString());
		}

	}

	/**
	 * Opens its own connection to "condra" and returns true when the version table is empty.
	 * Exceptions are not caught here and reach the caller's catch.
	 */
	private static boolean checkVersion(Context ctx) {
		int res = 0;
		String sql = "select * from version";

		SQLiteDatabase db = Sql.conn();
		Cursor c = db.rawQuery(sql, null);

		res = c.getCount();

		if (c != null)
			c.close();
		if (db != null)
			db.close();

		return res <= 0;
	}

	/**
	 * Builds the same tables in "interna", without version. Here most ids and modificacion columns
	 * are declared BIGINT, which getContabilidadInterna reads with getLong.
	 */
	public static void createDBInterna() {
		try {
			Context c = AppCondra.getInstance().getApplicationContext();

			SQLiteDatabase db = c.openOrCreateDatabase("interna", Context.MODE_PRIVATE, null);

			String tableCONTABILIDAD = "CREATE TABLE IF NOT EXISTS `contabilidad"
					+ "` (`IDCONTABILIDAD` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
					+ "`CANTIDAD` double DEFAULT NULL,"
					+ "`FECHA` date DEFAULT NULL," + "`DESCRIPCION` varchar(150) DEFAULT NULL,"
					+ "`INGRESO` int(11) DEFAULT 0," + "`id_cuenta` BIGINT(15)," + "`modificacion` BIGINT(15),"
					+ "`borrado` INTEGER DEFAULT 0)";

			String tableDEUDAS = "CREATE TABLE IF NOT EXISTS 'deuda' ('iddeuda' INTEGER PRIMARY KEY  NOT NULL  UNIQUE ,"
					+ "'saldada' INTEGER, 'deudor' VARCHAR NOT NULL ," + "'fechae' date,"
					+ "`CANTIDAD` double DEFAULT 0,"
					+ "`FECHA` date DEFAULT NULL, "
					+ "`DESCRIPCION` text DEFAULT NULL,"
					+ "`INGRESO` INTEGER DEFAULT 0," + "`modificacion` TEXT," + "`borrado` INTEGER DEFAULT 0,"
					+ "`ALARMA` INTEGER DEFAULT 0)";

            String tableCategoria = "CREATE TABLE IF NOT EXISTS `categoria"
                    + "` (`id_categoria` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
                    + "`descripcion` varchar(150) DEFAULT NULL,"
                    + "`modificacion` BIGINT(15),"
                    + "`borrado` INTEGER DEFAULT 0)";

            String tableconta_categoria = "CREATE TABLE IF NOT EXISTS `conta_categoria"
                    + "` (`id_conta_categoria` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
                    + "`id_conta` BIGINT(15),"
                    + "`id_categoria`  BIGINT(15),"
                    + "`modificacion` BIGINT(15),"
                    + "`borrado` INTEGER DEFAULT 0)";

            String tableCuenta = "CREATE TABLE IF NOT EXISTS `cuenta"
                    + "` (`id_cuenta` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
                    + "`descripcion` varchar(150) DEFAULT NULL,"
                    + "`modificacion` TEXT,"
                    + "`borrado` INTEGER DEFAULT 0)";

			String tableNote = "CREATE TABLE IF NOT EXISTS `note"
					+ "` (`id` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
					+ "`description` text DEFAULT NULL,"
					+ "`modification` TEXT,"
					+ "`deleted` INTEGER DEFAULT 0)";

			db.execSQL(tableCONTABILIDAD);
			db.execSQL(tableDEUDAS);
            db.execSQL(tableCategoria);
            db.execSQL(tableconta_categoria);
            db.execSQL(tableCuenta);
			db.execSQL(tableNote);

			// false keeps this database from requesting the debt conversion.
			updateMayo13(db);
			updateAgosto13(db, false);
			updateNov13(db);
			updateDec(db);
			if (db != null)
				db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Permanently removes soft-deleted rows from four tables; cuenta and note are not touched. All
	 * four statements share one try, so a failure stops the rest.
	 */
	private static void eliminarBorrados(SQLiteDatabase db) {
		try {

			String conta = "delete from contabilidad where borrado=1";
            String cat = "delete from categoria where borrado=1";
			String deuda = "delete from deuda where borrado=1";
            String concat = "delete from conta_categoria where borrado=1";

			db.execSQL(conta);
            db.execSQL(cat);
			db.execSQL(deuda);
            db.execSQL(concat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Genera un id nuevo a partir de la hora actual.
	public static long buscarHueco(String tablaN) {
		// The tablaN argument does not affect the result; the id is the epoch time in
		// milliseconds.
		long id = System.currentTimeMillis();
		if (id < 1) {
			id = System.currentTimeMillis();
		}

		return id;

	}

	/**
	 * Comprueba si existe el id
	 *
	 * @param num
	 *            valor a ver si existe o no
	 * @return true si el id existe
	 */
	public static boolean idExist(int num) {
		boolean exist = false;

		// Linear scan of the cache that llenarID fills; an empty cache gives false.
		for (int i = 0; i < arrInt.size(); i++) {
			int id = arrInt.get(i);
			if (num == id)
				return true;
		}

		return exist;
	}

	/**
	 * Runs any SELECT on "condra" and reports whether it returned at least one row. Query errors
	 * propagate to the caller.
	 */
	public static boolean resCount(String sql) {
		int res = 0;
		SQLiteDatabase db = Sql.conn();
		Cursor c = db.rawQuery(sql, null);
		res = c.getCount();

		if (c != null)
			c.close();
		if (db != null)
			db.close();

		return res != 0;
	}

	/**
	 * Opens "condra" by file path on every call, creating it if absent. The caller owns the handle
	 * and must close it.
	 */
	public static SQLiteDatabase conn() {
		File inFile = AppCondra.getInstance().getDatabasePath("condra");
		return SQLiteDatabase.openOrCreateDatabase(inFile, null);
	}

	/**
	 * Same as conn, for the "interna" database.
	 */
	public static SQLiteDatabase connInterna() {
		File inFile = AppCondra.getInstance().getDatabasePath("interna");
		return SQLiteDatabase.openOrCreateDatabase(inFile, null);
	}

	/**
	 * Same as conn, for the "user" database that holds favorites.
	 */
	public static SQLiteDatabase connUser() {
		File inFile = AppCondra.getInstance().getDatabasePath("user");
		return SQLiteDatabase.openOrCreateDatabase(inFile, null);
	}

	public static String getNom(int id, String tabla) {
		String nom = "";
		String s = tabla.toUpperCase();

		SQLiteDatabase db = null;
		Cursor c = null;
		try {

			// Table and key column come from tabla: for example, "cuenta" becomes "select NOM from
			// CUENTA where IDCUENTA=5" when id is 5.
			String sql = "select NOM from " + s + " where ID" + s + "=" + id;
			db = conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			// If several rows match, the last one wins. With no match, moveToFirst fails, the read
			// throws, and the catch leaves nom as "".
			do {
				nom = c.getString(c.getColumnIndex("NOM"));
			} while (c.moveToNext());
		} catch (Exception e) {
			Log.e("getNom", e.getMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return nom;
	}

	private static void llenarID(String tablaN) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {

			db = conn();
			String campoID = getTrueName(tablaN);
			// Every id in tablaN is appended to arrInt, with the column name taken from
			// getTrueName.
			c = db.rawQuery("select " + campoID + " from " + tablaN, null);
			c.moveToFirst();
			do {
				arrInt.add(c.getInt(c.getColumnIndex(campoID)));
			} while (c.moveToNext());
		} catch (Exception e) {
			Log.e("llenarID", e.getMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
	}

	private static String getTrueName(String tablaN) {
		String s;
		// "contabilidad" in any case gives "IDCONTABILIDAD"; any other name gives "id" plus the
		// lower-cased name, such as "Deuda" to "iddeuda".
		if (tablaN.toLowerCase().equals("contabilidad")) {
			String id = "id" + tablaN;
			s = id.toUpperCase();
		} else {
			s = "id" + tablaN.toLowerCase();
		}

		return s;
	}

	/**
	 * Parses the stored version text as a long. It returns 0 when the table is empty, the text is
	 * not a number or the query fails.
	 */
	public static long getVersion() {
		long v = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			String sql = "select version from version";
			db = conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			do {
				String vers = c.getString(c.getColumnIndex("version"));
				v = Long.parseLong(vers);
			} while (c.moveToNext());
		} catch (Exception e) {
			Log.e("getVersion", e.getMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return v;
	}

	public static Object[] arrFecha(Context con, String tipo, boolean mostrarTitulo) {
		return arrFecha(con, tipo, null, mostrarTitulo);
	}

	public static Object[] arrFecha(Context con, String tipo, String extraFilter) {
		return arrFecha(con, tipo, extraFilter, false);
	}

	public static Object[] arrFecha(Context con, String tipo) {
		return arrFecha(con, tipo, null, false);
	}

	/**
	 * Builds picker entries: either distinct years, or distinct months as "MM yyyy" turned into
	 * display text, newest first, each marked combo. When mostrarTitulo is set, the first entry
	 * carries the upper-cased tipo as a title.
	 */
	public static Object[] arrFecha(Context con, String tipo, String extraFilter, boolean mostrarTitulo) {
		String filter = "where borrado=0";
		String[] filterArgs = null;
		if (extraFilter != null) {
			// extraFilter matches anywhere in the "MM yyyy" text: "2021" keeps every month of that
			// year, and "03" keeps every March as well as any month whose year contains 03.
			filter = "where dates like ? and borrado=0";
			filterArgs = new String[] { "%" + extraFilter + "%" };
		}
		String yearQuery = "SELECT distinct strftime('%Y',FECHA) dates FROM "
				+ "contabilidad where borrado=0 order by date(FECHA ) DESC";
		String monthQuery = "SELECT distinct strftime('%m %Y',FECHA) dates FROM "
				+ "contabilidad " + filter + " order by date(FECHA ) DESC";

		ArrayList<Contabilidad> arr = new ArrayList<>();
		String fecha;
		SQLiteDatabase db = Sql.conn();

		// Only the localized month string selects months; any other tipo gives the year list.
		String query = tipo.equals(con.getString(R.string.month)) ? monthQuery : yearQuery;

		// Solo la consulta mensual lleva el filtro con parametro
		Cursor c = db.rawQuery(query, query.equals(monthQuery) ? filterArgs : null);
		// On an empty result the first getString throws and the catch ends the loop, so the array
		// holds at most the title entry.
		c.moveToFirst();
		try {

			if (mostrarTitulo) {
				Contabilidad op = new Contabilidad();
				op.setFecha(tipo.toUpperCase());
				arr.add(op);
			}

			do {

				fecha = c.getString(c.getColumnIndex("dates"));
				Contabilidad pl = new Contabilidad();

				if (tipo.equals(con.getString(R.string.month))) {
					fecha = DateUtils.toMes(fecha, "MM yyyy");
				}

				pl.setFecha(fecha);
				pl.combo = true;
				arr.add(pl);
			} while (c.moveToNext());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return arr.toArray();
	}

	/**
	 * Reads every entry from "interna", soft-deleted ones included, and drops entries whose amount
	 * is 0. Errors are logged and give whatever was read so far.
	 */
	public static ArrayList<Contabilidad> getContabilidadInterna() {
		ArrayList<Contabilidad> arrContabilidad = new ArrayList<>();

		Contabilidad conta;
		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			String sql = "select * from contabilidad";
			db = connInterna();
			c = db.rawQuery(sql, null);
			c.moveToFirst();

			if (c.getCount() > 0) {
				do {
					conta = new Contabilidad();
					conta.setIdContabilidad(c.getLong(c.getColumnIndex("IDCONTABILIDAD")));
					conta.setFecha(DateUtils.sqlToDc(c.getString(c.getColumnIndex("FECHA"))));
					conta.setDescripcion(c.getString(c.getColumnIndex("DESCRIPCION")));
					conta.setIngreso(Contabilidad.getBool(c.getInt(c.getColumnIndex("INGRESO"))));
					conta.setCantidad(c.getDouble(c.getColumnIndex("CANTIDAD")));
					conta.setBorrado(c.getInt(c.getColumnIndex("borrado")));
					conta.setModificacion(c.getLong(c.getColumnIndex("modificacion")));
					if (conta.getCantidad() != 0) {
						arrContabilidad.add(conta);
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			Log.e("getContabilidadInterna", e.toString());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return arrContabilidad;
	}

	public static long getMaxModificacion() {

		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			// UNION removes duplicate rows, so when both maxima are equal only one row comes back.
			String sql = "SELECT ifnull(max(modificacion),0) mod FROM contabilidad " +
                    "union " +
                    "SELECT ifnull(max(modificacion),0) mod FROM deuda";
			db = connInterna();
			c = db.rawQuery(sql, null);
			c.moveToFirst();

			long max = 0;
			long contaMod = 0;
			long deudaMod = 0;
			if (c.getCount() > 0) {
				int i = 0;
				// The first row goes to contaMod and the second to deudaMod, and the larger wins.
				// For example, 1500 and 900 give 1500. Equal maxima of 1200 give one row, so
				// deudaMod stays 0 and the result is still 1200.
				do {
					if (i == 0) {
						contaMod = c.getLong(c.getColumnIndex("mod"));
					}else if (i == 1) {
						deudaMod = c.getLong(c.getColumnIndex("mod"));
					}
					i++;
				} while (c.moveToNext());

				if (contaMod > deudaMod) {
					max = contaMod;
				} else {
					max = deudaMod;
				}

			}
			return max;
		} catch (Exception e) {
			Log.e("getMaxModificacion", e.toString());
		} finally {
			if (c != null)
                c.close();
			if (db != null)
                db.close();
		}

		// Reached only when the query fails.
		return 0;
	}

	/**
	 * Picks entries modified at or after the watermark, or all entries when forceSend is true.
	 * Each one is saved again through save(false) with setModificationUpdate(false) already set,
	 * and those with a nonzero amount are returned.
	 */
	public static ArrayList<Contabilidad> saveNewConta(boolean forceSend) {
		ArrayList<Contabilidad> arrContabilidad = new ArrayList<>();

		Contabilidad conta;
		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			// The cross join with the one-row version table makes version usable in the WHERE
			// clause; each matching entry appears once.
			String sql = "SELECT * FROM contabilidad,version where modificacion>=version";
			if (forceSend) {
				sql = "SELECT * FROM contabilidad";
			}

			db = conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();

			if (c.getCount() > 0) {
				do {
					conta = new Contabilidad();
					// FECHA is converted from the stored yyyy-MM-dd into Datos.DATE_FORMAT before
					// the object is saved.
					String fecha = DateUtils.getDate(c.getString(c.getColumnIndex("FECHA")), "yyyy-MM-dd", Datos.DATE_FORMAT);
					conta.setIdContabilidad(c.getLong(c.getColumnIndex("IDCONTABILIDAD")));
					conta.setFecha(fecha);
					conta.setDescripcion(c.getString(c.getColumnIndex("DESCRIPCION")));
					conta.setIngreso(Contabilidad.getBool(c.getInt(c.getColumnIndex("INGRESO"))));
					conta.setCantidad(c.getDouble(c.getColumnIndex("CANTIDAD")));
					conta.setBorrado(c.getInt(c.getColumnIndex("borrado")));
					conta.setModificacion(c.getLong(c.getColumnIndex("modificacion")));
					conta.setModificationUpdate(false);
					conta.setIngresoInt(c.getInt(c.getColumnIndex("INGRESO")));
					conta.id_cuenta = c.getLong(c.getColumnIndex("id_cuenta"));
					// Saving happens before the amount check, so entries with amount 0 are saved
					// again but not returned.
					conta.save(false);

					if (conta.getCantidad() != 0) {
						arrContabilidad.add(conta);
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			Log.e("guardarNuevosRegistros", e.toString());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return arrContabilidad;
	}

	/**
	 * Same watermark selection for categories. Each one is built from the cursor and saved through
	 * saveCategoria with true, and only those with a nonzero id are returned.
	 */
	public static ArrayList<Categoria> saveNewCategories(boolean forceSend) {
        Context ctx = AppCondra.getInstance().getApplicationContext();
		ArrayList<Categoria> arrCat = new ArrayList<>();

		SQLiteDatabase db = null;
		Cursor c = null;

		try {

            String sql = "SELECT * FROM categoria,version where modificacion>=version";
			if (forceSend) {
                sql = "SELECT * FROM categoria";
            }

			db = conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();

			if (c.getCount() > 0) {
				do {
                    Categoria cat = Categoria.cursorToCategoria(c);
					cat.setModificationUpdate(false);
					cat.saveCategoria(ctx, true);

					if (cat.id != 0) {
                        arrCat.add(cat);
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			Log.e("guardarNuevosRegistrosC", e.toString());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return arrCat;
	}

	/**
	 * Same pattern for entry-category links; a link is returned only when its id_categoria is
	 * nonzero.
	 */
	public static ArrayList<ContaCat> saveNewContaCat(boolean forceSend) {
		Context ctx = AppCondra.getInstance().getApplicationContext();
		ArrayList<ContaCat> arrCat = new ArrayList<>();

		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			String sql = "SELECT * FROM conta_categoria,version where modificacion>=version";

			if (forceSend) {
				sql = "SELECT * FROM conta_categoria";
			}

			db = conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();

			if (c.getCount() > 0) {
				do {
					ContaCat cat = ContaCat.cursorToContaCat(c);
					cat.setModificationUpdate(false);
					cat.saveContaCat(ctx, true);

					if (cat.id_categoria != 0) {
						arrCat.add(cat);
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			Log.e("guardarNuevosRegistrosC", e.toString());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return arrCat;
	}

	/**
	 * Same pattern for accounts; an account is returned only when its id is nonzero.
	 */
	public static ArrayList<Cuenta> saveNewAccounts(boolean forceSend) {
		Context ctx = AppCondra.getInstance().getApplicationContext();
		ArrayList<Cuenta> arrCuenta = new ArrayList<>();

		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			String sql = "SELECT * FROM cuenta,version where modificacion>=version";

			if (forceSend) {
				sql = "SELECT * FROM cuenta";
			}

			db = conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();

			if (c.getCount() > 0) {
				do {
					Cuenta cue = Cuenta.cursorToCuenta(c);
					cue.setModificationUpdate(false);
					cue.saveCuenta(ctx, true);

					if (cue.id != 0) {
						arrCuenta.add(cue);
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			Log.e("guardarNuevosRegistrosCU", e.toString());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return arrCuenta;
	}

	/**
	 * Unlike the other saveNew* methods, notes are only collected and never saved; the filter uses
	 * the note table's modification column.
	 */
	public static ArrayList<Note> saveNewNotes(boolean forceSend) {
		ArrayList<Note> arr = new ArrayList<>();

		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			String sql = "SELECT * FROM note,version where modification>=version";

			if (forceSend) {
				sql = "SELECT * FROM note";
			}

			db = Sql.conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();

			if (c.getCount() > 0) {
				do {
					Note note = Note.cursorToObj(c);
					note.setModificationUpdate(false);

					if (note.id != 0) {
						arr.add(note);
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			Log.e("guardarNuevosRegistrosNote", e.toString());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return arr;
	}

	/**
	 * Selects debts by the watermark, or all debts when forced. Each one is loaded by its id
	 * through the Debt constructor, saved again, and returned when its id is nonzero.
	 */
	public static ArrayList<Debt> saveNewDebts(boolean forceSend) {
		Context CTX = AppCondra.getInstance();
		ArrayList<Debt> arrDeuda = new ArrayList<>();
		Debt deuda;
		long idDeuda;

		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			String sql = "select * from deuda,version where modificacion>=version";
			if (forceSend) {
				sql = "SELECT * FROM deuda";
			}

			db = conn();
			c = db.rawQuery(sql, null);
			c.moveToFirst();

			if (c.getCount() > 0) {
				do {
					idDeuda = c.getLong(c.getColumnIndex("iddeuda"));
					deuda = new Debt(idDeuda, CTX);
					if (deuda != null) {
						deuda.setModificationUpdate(false);
						if (deuda.getIddeuda() != 0) {
							deuda.save(false, CTX);
							arrDeuda.add(deuda);
						}
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			Log.e("guardarNuevosRegistrosD", e.toString());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return arrDeuda;
	}

	/**
	 * Reads every debt id from "interna" and builds each Debt through the three-argument
	 * constructor; ids that come back as 0 are skipped.
	 */
	public static ArrayList<Debt> getDeudaInterna() {
		Context CTX = AppCondra.getInstance();
		ArrayList<Debt> arrDeuda = new ArrayList<>();
		Debt deuda;
		long idDeuda;

		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			String sql = "select * from deuda";
			db = connInterna();
			c = db.rawQuery(sql, null);
			c.moveToFirst();

			if (c.getCount() > 0) {
				do {
					idDeuda = c.getLong(c.getColumnIndex("iddeuda"));
					deuda = new Debt(idDeuda, true, CTX);
					if (deuda.getIddeuda() != 0) {
						arrDeuda.add(deuda);
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			Log.e("getDeudaInterna", e.toString());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return arrDeuda;
	}

	/**
	 * Updates every row of version, which is a single row after createDB, so later saveNew* calls
	 * select only rows modified at or after code. If the table is empty, nothing changes.
	 */
	public static void setVersion(long code) {
		SQLiteDatabase db = null;
		try {
			String sql = "update version set version=" + code;

			db = conn();

			db.execSQL(sql);
		} catch (Exception e) {
			Log.e("setVersion", e.toString());
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Returns false both when the column is absent and when the query fails, for example because
	 * the table is missing. Callers then try the ALTER anyway.
	 */
	public static boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
		boolean existe;
		try {
			// Query without rows, only the columns are needed
			Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

			// Get column index
			int ind = mCursor.getColumnIndex(columnToCheck);
			mCursor.close();

			// getColumnIndex gives -1 for a column name that is absent.
			existe = ind != -1;

		} catch (Exception exp) {
			// Something went wrong. Missing the database? The table?
			Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + exp.getMessage());
			existe = false;
		}

		return existe;
	}

	/**
	 * Sets id_cuenta to 0 for entries that point to an account missing from cuenta. Rows already
	 * at 0 are left alone. Returns true only when the update ran without an exception.
	 */
	public static boolean fixCuentas() {
		String sql = "update contabilidad set id_cuenta=0 where id_cuenta not in (select id_cuenta from cuenta) and id_cuenta!=0";
		SQLiteDatabase db = null;
		try {
			db = conn();
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
		} finally {
			if (db != null)
				db.close();
		}

		return false;
	}

	/**
	 * Fills an empty FECHA with today's date in yyyy-MM-dd and stamps modificacion with the
	 * current time, so those entries meet a watermark set before this call.
	 */
	public static void startDateFix() {
		String date = DateUtils.getDateTime("yyyy-MM-dd");
		long mod = System.currentTimeMillis();
		String sql = "update contabilidad set FECHA='" + date + "',modificacion='" + mod + "' where FECHA=''";
		SQLiteDatabase db = null;
		try {
			db = conn();
			db.execSQL(sql);
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
		} finally {
			if (db != null)
				db.close();
		}
	}

}
