/*
 * Holds constants and static state shared across the program: server URLs built from one base
 * address, per-screen ad unit IDs, table names, date formats, and integer codes for periods, sync
 * results and server replies. The fields that are not final act as global variables that any code
 * can read or write. Static initializers run in declaration order when the class loads, and two of
 * them call AppCondra.getInstance(), so the application instance must exist before any member of
 * this class is first used.
 */
package utilidades;

import android.os.Build;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;

public class Datos {
	
	public static final boolean PROD = true;

	/**
	 * API level 11 is Honeycomb; compare it with DEVICE_VERSION, which is read once from
	 * Build.VERSION.SDK_INT when the class loads.
	 */
	public static final int DEVICE_HONEYCOMB = 11;
	public static final boolean AMAZON = false;
	public static final int DEVICE_VERSION = Build.VERSION.SDK_INT;
	
	public static String APP_NAME = "CONDRA_PRO";
	public static boolean TOTAL_INICIAL = false;
	
	// The server's address; the system property condra.server replaces it (e.g. with a local one)
	public static final String URL_DRALSOFT			= System.getProperty("condra.server", "https://www.app-server.example");
	/**
	 * Every endpoint below is concatenated from this once, at class load, so URL_ACTUALIZAR
	 * becomes the base plus "/condra/actualizar.php"; setting the system property after the class
	 * has loaded changes nothing.
	 */
	public static final String URL_HOME_DIR     	= URL_DRALSOFT + "/condra/";
	
	public static final String URL_ACTUALIZAR       = URL_HOME_DIR+"actualizar.php";
	public static final String URL_CHECK_LOGIN		= URL_HOME_DIR+"check_login.php";
	public static final String URL_CONSULTA			= URL_HOME_DIR+"user";
	public static final String URL_DATOS_USUARIO	= URL_HOME_DIR+"datos_usuario.php";
	public static final String URL_EXISTING_DATA	= URL_HOME_DIR+"existing_data.php";
	public static final String URL_SQLITE			= URL_HOME_DIR+"sqlite/";
	public static final String URL_EXCEL            = URL_HOME_DIR+"excel_export.php";
	public static final String URL_EXCEL_FILES      = URL_HOME_DIR+"excel/";
	public static final String URL_REGISTER	        = URL_HOME_DIR+"register_user.php";
	public static final String URL_SEND_DATA        = URL_HOME_DIR+"send_data.php";
	public static final String URL_FORGOT 			= URL_HOME_DIR+"forgot.php";

	/**
	 * One banner ID and one interstitial ID per screen, paired by the prefix before _BANNER_ID or
	 * _INTERSTICIAL_ID.
	 */
	public static final String MAIN_BANNER_ID= "YOUR_MAIN_BANNER_AD_UNIT_ID";
	public static final String MAIN_INTERSTICIAL_ID= "YOUR_MAIN_INTERSTITIAL_AD_UNIT_ID";
	public static final String ACCOUNT_BANNER_ID= "YOUR_ACCOUNT_BANNER_AD_UNIT_ID";
	public static final String ACCOUNT_INTERSTICIAL_ID= "YOUR_ACCOUNT_INTERSTITIAL_AD_UNIT_ID";
	public static final String PREFERENCE_BANNER_ID= "YOUR_PREFERENCE_BANNER_AD_UNIT_ID";
	public static final String PREFERENCE_INTERSTICIAL_ID= "YOUR_PREFERENCE_INTERSTITIAL_AD_UNIT_ID";
	public static final String SYNC_BANNER_ID= "YOUR_SYNC_BANNER_AD_UNIT_ID";
	public static final String SYNC_INTERSTICIAL_ID= "YOUR_SYNC_INTERSTITIAL_AD_UNIT_ID";
	public static final String DEBT_BANNER_ID= "YOUR_DEBT_BANNER_AD_UNIT_ID";
	public static final String DEBT_INTERSTICIAL_ID= "YOUR_DEBT_INTERSTITIAL_AD_UNIT_ID";
	public static final String FAVORITE_BANNER_ID= "YOUR_FAVORITE_BANNER_AD_UNIT_ID";
	public static final String FAVORITE_INTERSTICIAL_ID= "YOUR_FAVORITE_INTERSTITIAL_AD_UNIT_ID";
	public static final String NOTE_BANNER_ID= "YOUR_NOTE_BANNER_AD_UNIT_ID";
	public static final String NOTE_INTERSTICIAL_ID= "YOUR_NOTE_INTERSTITIAL_AD_UNIT_ID";
	public static final String DATABASE_BANNER_ID= "YOUR_DATABASE_BANNER_AD_UNIT_ID";
	public static final String DATABASE_INTERSTICIAL_ID= "YOUR_DATABASE_INTERSTITIAL_AD_UNIT_ID";
	public static final String CATEGORY_BANNER_ID= "YOUR_CATEGORY_BANNER_AD_UNIT_ID";
	public static final String CATEGORY_INTERSTICIAL_ID= "YOUR_CATEGORY_INTERSTITIAL_AD_UNIT_ID";
	
	/**
	 * The array reference is final, but its elements can still be reassigned.
	 */
	public static final String[] tablasReal = new String[]{ 
		      "contabilidad",
		      "deuda",
		      "categoria",
		      "conta_categoria",
		      "cuenta",
		      "note"};
	
	public static final int DIASENVIO = 1;
	public static int status = 2;
	
	public static final String PASSPHRASE = "YOUR_PASSPHRASE";
	
	// Current date in each supported format, in the same order as dateFormats
	public static final Object[] nowFormats = new Object[]{
				DateUtils.getDateTime("d/MM/yy"),
				DateUtils.getDateTime("yyyy-MM-dd"),
				DateUtils.getDateTime("M/d/y"),
				DateUtils.getDateTime(((SimpleDateFormat) DateFormat.getDateFormat(AppCondra.getInstance()))
						.toLocalizedPattern())
		};
	
	/**
	 * Keep this in the same order as nowFormats. The last entry is the device locale's pattern,
	 * read once at class load, so a later locale change is not picked up. The cast throws
	 * ClassCastException if the platform returns a DateFormat that is not a SimpleDateFormat.
	 */
	public static final Object[] dateFormats = new Object[]{
				"d/MM/yy",
				"yyyy-MM-dd",
				"M/d/y",
				((SimpleDateFormat) DateFormat.getDateFormat(AppCondra.getInstance()))
				.toLocalizedPattern()
		};
	
	/**
	 * These three equal entries 1, 0 and 2 of dateFormats.
	 */
	public final static String DATE_SERVER_FORMAT = "yyyy-MM-dd";
	public final static String DATE_CLIENT_FORMAT = "d/MM/yy";
	public final static String DATE_CLIENT_ENGLISH_FORMAT = "M/d/y";
	/**
	 * DATE_FORMAT, CURRENCY and analytics start as null and hold whatever was last assigned.
	 */
	public static String DATE_FORMAT;
	public static String CURRENCY;

	//Flag para las operaciones
	public static final int TODO                  = 1;
	/**
	 * These codes are not unique. ESTA_SEMANA and ACTUALIZAR_BD are both 5, CATEGORIA and
	 * NO_ACTUALIZAR_BD are both 6, and LOGIN_FAIL equals ESTE_ANO at 4. Two codes with the same
	 * value cannot be separate cases in one switch, and a stored value alone does not tell which
	 * one was meant.
	 */
	public static final int HOY                   = 2;
	public static final int ESTE_MES              = 3;
	public static final int ESTE_ANO              = 4;
	public static final int ESTA_SEMANA           = 5;
	public static final int ACTUALIZAR_BD         = 5;
	public static final int CATEGORIA             = 6;
	public static final int NO_ACTUALIZAR_BD      = 6;
	public static final int ENVIAR_TODO           = 7;
	public static final int LOGIN_FAIL			  = 4;
	public static final int ACTUALIZAR_APP		  = 9;
	public static final int USER_NOT_EXISTS		  = 10;
	public static final int NO_DATA		          = 11;
	public static final int EXISTING_DATA		  = 12;
	public static final int SIN_DATOS             = -2; 

	public static int order = -1;
	
	public static final int ALARM_ID_REMINDER     = 96320;
	public static final int ALARM_ID_NO_REPEAT    = 96321;
	public static final int ALARM_ID              = 96322;
	public static final int NOTIFICATION_ID       = 365741;
	
	public static final int NOTIFICATION_USE_REMINDER = 122998;
	public static final long USE_REMINDER_FREQ    = 604800000;  //7*24*60*60*1000;
	public static int MINUTE_SET_ALARM = 20;

	public final static int TIEMPO_NOTIFICACION = 7;
	public static long CUENTA_DEFECTO;
	public static final long INACTIVE_MAX_TIME = 604800000;  //7*24*60*60*1000;
	
	/**
	 * This is a String, unlike the int codes, so compare it with equals rather than ==.
	 */
	public static final String CONECTAR_INTERNET = "8";

	public static boolean convertirDeudas = false;

	public static int CARGA_INICIAL = 0;
	
	public static boolean listaGuardar = false;
	
	public static int recordar_pass;
	
	public static boolean cambioOrden = false;
	
	//Tiempo de espera entre intentos
	public static final long TIEMPO_REINTENTO = 5000;

    public static final long MAXIMUM_ADVERTISE_WAIT_TIME = 75000;
    public final static int MIN_BATTERY_LEVEL = 20;

	public static final int TIMEOUT = 6500;
	public static final int MIN_LONG = 4;
	
	public static Analytics analytics;
	
	public static final int OK       =  0;
	public static final int USER_EXISTS =  1;
	public static final int EMAIL_SENT =  2;
	public static final int EMAIL_ERROR =  3;
	public static final int ERROR    =(-1);
	public static final int TIME_OUT =(-3);
	

}
