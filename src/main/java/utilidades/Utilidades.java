/*
 * Static helpers used across the app: file copy, keyboard and dialog display, notifications, alarm
 * scheduling for background data sending and use reminders, preference access, and number and date
 * formatting. Most methods reach the application context through AppCondra.getInstance(), so that
 * instance must exist before they are called. The alarm helpers and sendData share the
 * "Preference" store. The "alarm" and "alarmFrec" keys decide whether crearAlarmaEnvioDatos
 * schedules AlarmSendData broadcasts and how often. sendData then either starts SendDataService or
 * schedules a one-shot retry. The notification helpers build on getDefaultNotificationBuilder, so
 * a tap opens Splash.
 */
package utilidades;

import Objetos.Usuario;

import alarm.AlarmSendData;
import alarm.AlarmUseReminder;
import alarm.CancelUseReminderReceiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennozo.condra.R;

import norronix.NewExpenseFragment;
import norronix.RegistroActivity;
import norronix.Splash;
import norronix.SyncActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import servicios.SendDataService;

import view.Dialog;

public class Utilidades {

	/**
	 * Table name read by getMsgText; only the value "deuda" changes that method's result.
	 */
	public static String tabla = "";
	public static String sqlNumFilas = "";
	public static int numF = 0;

	/**
	 * Copies src into dst byte for byte, creating dst first if absent. An existing dst is
	 * overwritten because FileOutputStream truncates it. Any IOException reaches the caller after
	 * the finally block has run.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		if (!dst.exists())
			dst.createNewFile();

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// The loop ends when read returns -1 at end of stream. Each pass writes only the len
			// bytes actually read, so a short last chunk is not padded with stale buffer bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}

	/**
	 * Opens the store listing for the package id in the URI through the market: scheme. When no
	 * installed activity handles that scheme, startActivity throws ActivityNotFoundException, and
	 * the same listing is opened as a web page instead.
	 */
	public static void loadProAppLink(Activity activity) {
		try {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.zennozo.norronix")));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.zennozo.norronix")));
		}
	}

	/**
	 * Reports whether the active network is connected or connecting. With no active network,
	 * getActiveNetworkInfo returns null and the dereference throws; the catch turns that into
	 * false.
	 */
	public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager)AppCondra.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected =false;

        try{
            connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        catch (Exception e){
            // no active network
        }
		return connected;
	}

	/**
	 * Showing only asks the window to make the soft keyboard visible. Hiding needs a window token,
	 * so it uses the focused view and does nothing when no view has focus. The HIDE_NOT_ALWAYS
	 * flag leaves a keyboard that was shown with SHOW_FORCED on screen.
	 */
	public static void showVK(Activity activity, boolean show) {
        if(show){
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        else{
            View v = activity.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void showKeyboard(Activity activity) {
        showVK(activity, true);
    }

    public static void hideKeyboard(Activity activity) {
        showVK(activity, false);
    }

	/**
	 * Returns the R.string.conDeuda text when tabla equals "deuda", otherwise an empty string; the
	 * obj argument is not read.
	 */
	private static CharSequence getMsgText(Context context, Object obj) {
		String msg = "";

		if (tabla.equals("deuda")) {
			msg = context.getString(R.string.conDeuda);
		}

		return msg;
	}

	/**
	 * Calls the public no-argument method named metodo on obj by reflection. getMethod finds
	 * public methods only, inherited ones included. Every failure is printed and swallowed,
	 * including a missing method or an exception thrown inside it.
	 */
	public static void invocarDel(Object obj, String metodo) {

        try {
            Method method = obj.getClass().getMethod(metodo);
            method.invoke(obj);
        } catch (Exception e) {
            System.out.print(e);
        }
    }

	/**
	 * Reads a property through its getter. The field must be declared on obj's own class, because
	 * getDeclaredField does not search superclasses. A public method named "get" plus the name
	 * with its first letter upper-cased must also exist: for campo "nombre" it calls getNombre. On
	 * failure it returns null, so null can mean either an error or a getter that returned null.
	 */
	public static Object getField(Object obj, String campo) {
		try {

			Class clase = obj.getClass();
			// The name is read back from the Field only to confirm the field exists; it always
			// equals campo.
			String nom = clase.getDeclaredField(campo).getName();
			java.lang.reflect.Method getter = clase.getMethod("get"
					+ String.valueOf(nom.charAt(0)).toUpperCase()
					+ nom.substring(1));
			obj = getter.invoke(obj);

		} catch (Exception e) {
			Log.d("ERROR", e.getMessage());
			obj = null;
		}

		return obj;

	}

	/**
	 * context must be an Activity, or the cast throws ClassCastException. Unlike showVK, this only
	 * sets the window's soft input mode to ALWAYS_VISIBLE or ALWAYS_HIDDEN rather than calling the
	 * input method manager.
	 */
	public static void ocultarTeclado(Context context, boolean mostrar) {
		Activity activity = (Activity) context;
		if (mostrar) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * Scans every account on the device and keeps the last name matching the platform's email
	 * address pattern. It returns an empty string when none matches or when listing accounts
	 * throws.
	 */
	public static String getEmail(Context context) {
		String possibleEmail = "";
		try {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(context).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					possibleEmail = account.name;
				}
			}
		} catch (Exception e) {
			Log.e("getEmail", e.toString());
		}
		return possibleEmail;
	}

	/**
	 * Shows msg as an INFO toast from CustomToast, not as a dialog.
	 */
	public static void showInfoDialog(Activity activity, String msg) {
		CustomToast.create(activity, CustomToast.INFO, msg).show();
	}

	public static void showInfoDialog(Activity activity, int msgID) {
		showInfoDialog(activity, AppCondra.getInstance().getString(msgID));
	}

	/**
	 * Returns the seven dates of the current week as yyyy-MM-dd, starting on the default locale's
	 * first day of week. Setting DAY_OF_WEEK moves within the current week. Each one-day add rolls
	 * across month and year ends: a week starting on the 29th of a 31-day month continues with the
	 * 30th and 31st, then the 1st to the 4th.
	 */
	public static String[] daysOfWeek() {

		Calendar calendar = Calendar.getInstance();
		int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
		Date refDate = new Date();
		calendar.setTime(refDate);

		calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
		String[] daysOfWeek = new String[7];

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < 7; ++i) {
			daysOfWeek[i] = format.format(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
		}
		return daysOfWeek;
	}

	/**
	 * Converts each element with toString and returns the Strings as CharSequence[]. A null
	 * element throws NullPointerException, and an empty input gives an empty array.
	 */
	public static CharSequence[] toArray(Object[] objects) {
		int length = objects.length;
		String[] stringArray = new String[length];

		for (int i = 0; i < length; i++) {
			stringArray[i] = objects[i].toString();
		}

		return stringArray;
	}

	/**
	 * Builds a platform AlertDialog with an info icon, the info_gen title and a single OK button
	 * whose only action is to dismiss it.
	 */
	public static void mostrarAlertDialog(Activity activity, String msg) {
		AlertDialog dialogInfo;
		dialogInfo = new AlertDialog.Builder(activity).create();
		dialogInfo.setTitle(activity.getString(R.string.info_gen));
		dialogInfo.setMessage(msg);
		dialogInfo.setIcon(android.R.drawable.ic_dialog_info);
		dialogInfo.setButton(DialogInterface.BUTTON_POSITIVE,
				activity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogInfo.show();
	}

    /**
     * Resolves a string resource against the application context, so callers need no Activity or
     * Context.
     */
    public static String getString(int resource){
        return AppCondra.getInstance().getApplicationContext().getString(resource);
    }

    /**
     * Shows msg in a material dialog titled aviso_legal with one OK button. forceAccept is not
     * read, and any exception from building or showing the dialog is swallowed.
     */
    public static void showInitialDialogs(final Activity activity, String msg, boolean forceAccept){

        try{
            new MaterialDialog.Builder(activity)
                    .title(R.string.aviso_legal)
                    .content(msg)
                    .titleColorRes(R.color.font_color)
                    .positiveText(R.string.ok)
                    .show();

        }
        catch (Exception e){
        }
    }

	/**
	 * Posts a notification with the app name as title and ticker and csMensaje as text, plus
	 * default sound and auto-cancel on tap. It uses the Notification constructor and
	 * setLatestEventInfo rather than the compat builder. It always posts under id 1, so each call
	 * replaces the previous notification with that id.
	 */
	public static void mostrarNotificacion(String csMensaje) {

		Context context =AppCondra.getInstance().getApplicationContext();

		int icon = R.drawable.ic_notification;

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping launches Splash. CLEAR_TOP with SINGLE_TOP reuses an existing Splash instead of
		// stacking a new one. FLAG_UPDATE_CURRENT refreshes an already registered PendingIntent
		// with request code 0.
		Intent contentIntent = new Intent(context, Splash.class);
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent theappIntent = PendingIntent.getActivity(context, 0,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		CharSequence from = context.getString(R.string.name);
		String tickerText = context.getString(R.string.name);
		Notification notif = new Notification(icon, tickerText,
				System.currentTimeMillis());

		notif.setLatestEventInfo(context, from, csMensaje, theappIntent);

		// Sound
		notif.defaults |= Notification.DEFAULT_SOUND;

		// Dismiss when tapped
		notif.flags |= Notification.FLAG_AUTO_CANCEL;

		nm.notify(1, notif);
	}

	/**
	 * Resolves the resource text, then delegates to the String overload, so id 1 is reused as
	 * well.
	 */
	public static void mostrarNotificacion(int msg) {

		Context c = AppCondra.getInstance().getApplicationContext();
		mostrarNotificacion(c.getApplicationContext().getString(msg));
	}

	/**
	 * The title is always title_activity_main; only the body text comes from stringID.
	 */
	public static void showNotification(int stringID) {
		
		Context c = AppCondra.getInstance().getApplicationContext();
        String title = c.getApplicationContext().getString(R.string.title_activity_main);
        String msg = c.getApplicationContext().getString(stringID);

        showNotification(title, msg);
	}

	/**
	 * Reuses the default builder and only overrides its title. Posting under Datos.NOTIFICATION_ID
	 * replaces any earlier notification with that id.
	 */
	public static void showNotification(String title, String msg) {

		Context context = AppCondra.getInstance().getApplicationContext();

        NotificationCompat.Builder mBuilder = getDefaultNotificationBuilder(msg);
        mBuilder.setContentTitle(title);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(Datos.NOTIFICATION_ID, mBuilder.build());
	}

    public static NotificationCompat.Builder getDefaultNotificationBuilder(int stringID){
        return getDefaultNotificationBuilder(AppCondra.getInstance().getApplicationContext().getString(stringID));
    }
		
	/**
	 * Returns an unposted builder with the notification icon and the main title. msg is both the
	 * short text and the expanded BigTextStyle text. The builder also has a tap action that opens
	 * Splash, auto-cancel, and lights-only defaults, so no sound or vibration. Callers may change
	 * fields before build(), as showNotification does with the title.
	 */
	public static NotificationCompat.Builder getDefaultNotificationBuilder(String msg) {
		Context context = AppCondra.getInstance().getApplicationContext();
		String title = context.getApplicationContext().getString(R.string.title_activity_main);
		int icon = R.drawable.ic_notification;

		Intent contentIntent = new Intent(context, Splash.class);
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent theappIntent = PendingIntent.getActivity(context, 0,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(msg)
				.setContentIntent(theappIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

		mBuilder.setAutoCancel(true);
		
		mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		
		return mBuilder;
	}

	public static void showNotificationUseReminder() {
				
		Context context = AppCondra.getInstance().getApplicationContext();

        NotificationCompat.Builder mBuilder = getDefaultNotificationBuilder(R.string.use_reminder);

        Intent deleteIntent = new Intent(context, CancelUseReminderReceiver.class);
        // Request code 0 with flags 0 means an existing matching broadcast PendingIntent is reused
        // unchanged.
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, 0);
        // The extra action lets the user stop reminders by broadcasting to
        // CancelUseReminderReceiver, without opening the app.
        mBuilder.addAction(R.drawable.icon_remove, context.getString(R.string.do_not_show_again), nextPendingIntent);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(Datos.NOTIFICATION_USE_REMINDER, mBuilder.build());
	}

    /**
     * Removes a posted notification by the id it was posted with, such as 1 for
     * mostrarNotificacion or Datos.NOTIFICATION_ID for showNotification.
     */
    public static void cancelNotification(Context ctx, int notifyId){ 
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

	/**
	 * Looks up the package info for the app's own package and returns its packageName. On failure
	 * it prints the trace and returns an empty string, which makes isPRO return false.
	 */
	public static String getPackageName() {
		String packageName = "";
		try {
			Context c = AppCondra.getInstance();
			packageName = c.getPackageManager().getPackageInfo(
					c.getPackageName(), 0).packageName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Returns one date string per month from the month of fechaStr onward, each being the input
	 * date shifted by i months and formatted as d/MM/yy. If DateUtils.getMes gives 10, the array
	 * has 13 - 10 = 3 entries, for offsets 0, 1 and 2. Calendar.add clamps the day, so the 31st
	 * shifted into a 30-day month becomes the 30th.
	 */
	public static String[] mesesHastaFinAno(String fechaStr) {
        int mesActual = DateUtils.getMes(fechaStr);
        String[] fechas = new String[13 - mesActual];
        for (int i = 0; i <= 12 - mesActual; i++) {
			
            Calendar cal = Calendar.getInstance();
			// The calendar is rebuilt from fechaStr each pass, so every offset counts from the
			// original date rather than from the previous month.
			cal.setTime(DateUtils.getTime(fechaStr));
			cal.add(Calendar.MONTH, i);
            DateFormat dateFormat = new SimpleDateFormat("d/MM/yy", Locale.getDefault());
            String fecha = dateFormat.format(cal.getTime());
            fechas[i] = fecha;

            Log.v(i + "", fecha);
        }

        return fechas;
	}

	/**
	 * From Honeycomb on, sets ViewConfiguration's private static sHasPermanentMenuKey flag to
	 * false by reflection, so the configuration reports no permanent menu key. If the field does
	 * not exist, getDeclaredField throws and the empty catch leaves things unchanged.
	 */
	public static void setMenuProperties(Context context) {
		if (Datos.DEVICE_VERSION >=Build.VERSION_CODES.HONEYCOMB) {
			try {
				final ViewConfiguration config = ViewConfiguration.get(context);
				final Field menuKeyField = ViewConfiguration.class
						.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Rounds to two decimals, half up, through a BigDecimal built from Double.toString, so the
	 * decimal text is rounded rather than the binary value. For example, 2.675 becomes 2.68, while
	 * Math.round(2.675 * 100) / 100.0 gives 2.67. NaN or infinity make the BigDecimal constructor
	 * throw, and the result is 0.
	 */
	public static double round(double value) {
		double val = 0;
		try {
			val = new BigDecimal(Double.toString(value)).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Schedules an inexact repeating RTC_WAKEUP broadcast to AlarmSendData that first fires one
	 * period from now. A frequency of 12 or less counts as hours: 3 gives 3 * 3,600,000 =
	 * 10,800,000 ms. Above 12 it counts as minutes: 30 gives 1,800,000 ms. Because the
	 * PendingIntent matches on Datos.ALARM_ID and the same intent, a new call replaces the earlier
	 * schedule rather than adding a second one.
	 */
	public static void crearAlarmaEnvioDatos(int frequency) {
		try {
			Context ctx = AppCondra.getInstance();
			Calendar cal = Calendar.getInstance();

            long frec = 60L * 60 * 1000 * frequency;

            // por si se pone algún minuto incluido...
            if(frequency>12){
                frec = frequency * 60 * 1000;
            }

			cal.setTimeInMillis(System.currentTimeMillis());

			AlarmManager alarmMgr = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ctx, AlarmSendData.class);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
					Datos.ALARM_ID, intent, 0);
			alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis() + frec, frec, pendingIntent);

			Log.i(Datos.APP_NAME, "SendDataAlarm established every " + frequency + "h");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules a single RTC_WAKEUP broadcast to AlarmSendData, minutes from now, under request
	 * code Datos.ALARM_ID_NO_REPEAT. FLAG_UPDATE_CURRENT plus a matching PendingIntent means a
	 * later call replaces a pending one. sendData uses this as a retry when there is no network.
	 */
	public static void crearAlarmaEnvioDatosNoRepeat(int minutes) {
		try {
			Context ctx = AppCondra.getInstance();
			AlarmManager am = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ctx, AlarmSendData.class);
			PendingIntent sender = PendingIntent.getBroadcast(ctx,
					Datos.ALARM_ID_NO_REPEAT, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			long delay = minutes * 60 * 1000;

			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ delay, sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels the alarm whose PendingIntent matches a broadcast to clazz with request code id.
	 * Both must equal the values used when scheduling, such as AlarmUseReminder.class with
	 * Datos.ALARM_ID_REMINDER.
	 */
	public static void cancelAlarm(Class clazz, int id){
		try {
			Context c = AppCondra.getInstance();
			Intent intent = new Intent(c, clazz);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(c,
					id, intent, 0);
			AlarmManager alarmManager = (AlarmManager) c
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Recreates the data-sending alarm from stored preferences, only when "alarm" is true. The
	 * frequency comes from "alarmFrec", which defaults to 5 and so means five hours.
	 */
	public static void crearAlarmaEnvioDatosPref() {

		try {

			Context c = AppCondra.getInstance();
			PowerManager pm = (PowerManager) c
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while preferences are read and the alarm
			// is set; it is released after scheduling.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
			wl.acquire();
			
			SharedPreferences prefs = c
					.getSharedPreferences("Preference", Context.MODE_PRIVATE);
			
			boolean alarm = prefs.getBoolean("alarm", false);
			if (alarm) {
				int frequency = prefs.getInt("alarmFrec", 5);
				crearAlarmaEnvioDatos(frequency);
			}
			
			wl.release();

		} catch (Exception e) {
		}
	}

	/**
	 * Pads single-digit values to two characters: 7 gives "07", while 12 stays "12".
	 */
	public static String parseZeros(int num) {
		String numero = num + "";
		if (num < 10) {
			numero = "0" + num;
		}

		return numero;
	}

	/**
	 * Takes the last dot-separated segment of the package name, upper-cased; a package ending in
	 * ".app" yields "APP". If that segment contains "PRO", it returns "CONDRA_PRO" instead. Dots
	 * are turned into commas before splitting because split takes a regex, in which a bare dot
	 * matches any character.
	 */
	public static String getAppName(Context context) {
		String p = "CONDRA";

		String[] pack = context.getPackageName().replace(".", ",")
				.split(",");

		if (pack != null && pack.length > 0) {
            p = pack[pack.length - 1].toUpperCase();
            if (p.contains("pro".toUpperCase()))
                p = "CONDRA_PRO";
		}

		return p;
	}

	/**
	 * Chooses between two fixed package names by whether Datos.APP_NAME contains "pro", ignoring
	 * case. Unlike isPRO, it checks the configured name rather than the installed package.
	 */
	public static String getPackage(){
        String p = "com.zennozo.";
        if (Datos.APP_NAME.toLowerCase().contains("pro")) {
            p = p + "norronix";
        } else {
            p = p + "condra";
        }

        return p;
    }

    /**
     * Stores the current time under "ultima_mod" with commit, which writes synchronously.
     * getUltimaMod reads this value.
     */
    public static void setUltimaMod(){
        SharedPreferences prefs = getPreference();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ultima_mod", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Describes the time since "ultima_mod" using only the largest whole unit among 30-day months,
     * weeks, days, hours and minutes, after a leading space. For 10 days, meses is 0 and semanas
     * is 1, so the result is " 1 " plus the singular week string. It returns " " when nothing is
     * stored or less than a minute has passed.
     */
    public static String getUltimaMod(){
        SharedPreferences prefs = getPreference();
        long time = prefs.getLong("ultima_mod", 0);
        String timeStr = " ";

        if(time>0){
            Context c = AppCondra.getInstance();
            int Min = 50;
            int random = Min + (int)(Math.random() * ((1000 - Min) + 1));
            time = System.currentTimeMillis() - time;
            // Thirty days is 2,592,000,000 ms, beyond the int range, so this product is built as a
            // long. A week, at 604,800,000 ms, still fits in int.
            long mes = 1000L * 60 * 60 * 24 * 30;
            int meses = (int)(time / mes);
            int semanas = (int) (time / (1000 * 60 * 60 * 24 * 7));
            int dias = (int)(time / (1000 * 60 * 60 * 24));
            int horas = (int)( time / (1000 * 60 * 60));
            int min = (1000 * 60);
            int minutos = (int)( time / min);
            Log.d("ULTIMA_MOD", "" + time/1000 );
            if (meses > 0) {
                timeStr = timeStr + meses +c.getString(R.string.month);
            } else if(semanas>0) {
                int w = R.string.weeks;
                if(semanas==1){
                    w = R.string.week;
                }
                timeStr = timeStr + semanas + " " + c.getString(w);
            } else if(dias > 0) {
                int d = R.string.days;
                if(dias==1){
                    d = R.string.day;
                }
                timeStr = timeStr + dias + " "+ c.getString(d);
            }
            else if(horas > 0) {
                timeStr = timeStr + horas + " " + c.getString(R.string.h);
            }
            else if( minutos > 0){
                timeStr = timeStr + minutos + " " + c.getString(R.string.min);
            }
        }

        return timeStr;
    }
	
	/**
	 * Reads the airplane-mode setting from Settings.System before API 17 and from Settings.Global
	 * from 17 on, where the setting lives. A missing value counts as 0, meaning off.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isAirplaneModeOn() {
		boolean airplaneModeOn = true;
		Context context = AppCondra.getInstance().getApplicationContext();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) == 0) {
				airplaneModeOn = false;
			}
		} else {
			if (Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) == 0) {
				airplaneModeOn = false;
			}
		}

		return airplaneModeOn;
	}
	
	
	/**
	 * Loads the named class from one of two packages, chosen by isPRO. If the class is not found,
	 * it prints the trace and returns NewExpenseFragment.class.
	 */
	public static Class getClass (String name){
        Class clase = NewExpenseFragment.class; // fallback if the class is not found
		
		String paquete = "norronix";
		
		if (!isPRO()) {
			paquete = "condra";
		}

		try {
			clase = Class.forName(paquete+"."+name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return clase;
	}
	
	public static boolean isBatteryOK(){
		boolean batteryOK = false;
		try {
			Context context = AppCondra.getInstance().getApplicationContext();
			
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// With a null receiver, registerReceiver registers nothing and just returns the last
			// sticky battery broadcast.
			Intent batteryStatus = context.registerReceiver(null, ifilter);

			@SuppressWarnings("unused")
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
			boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
			
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			float batteryFraction = level / (float)scale;

			Log.log("AlarmSendData", "Battery Level: " + level +"%");

            // The battery counts as OK when charging over USB or AC, or when the raw level is
            // above Datos.MIN_BATTERY_LEVEL. Any failure, such as a null intent, leaves the result
            // false.
            if(level > Datos.MIN_BATTERY_LEVEL || acCharge || usbCharge){
                batteryOK = true;
            }
		} catch (Exception e) {
		}
		
		return batteryOK;
	}

	/**
	 * Builds a package name from a fixed prefix plus a suffix chosen by the default locale's
	 * country code, for four countries. Any other country yields an empty string.
	 */
	public static String getWeplanPackage() {
		String packageWeplan = "com.cumberland.";
		String pais = Locale.getDefault().getCountry().toUpperCase();
		if(pais.equals("ES")){
			packageWeplan = packageWeplan+"tutarifa";
		}
		else if(pais.equals("GB")){
			packageWeplan = packageWeplan+"weplan_uk";
		} 
		else if(pais.equals("DE")){
			packageWeplan = packageWeplan+"weplan_de";
		} 
		else if(pais.equals("IT")){
			packageWeplan = packageWeplan+"weplan_it";
		}
		else{
			packageWeplan = "";
		}
		return packageWeplan;
	}
	
	/**
	 * Every preference key used here lives in the one private file named "Preference", which
	 * crearAlarmaEnvioDatosPref also opens directly.
	 */
	public static SharedPreferences getPreference(){
	    Context context = AppCondra.getInstance().getApplicationContext();
        return context.getSharedPreferences(
                "Preference", Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences.Editor getEditor(){
		return getPreference().edit();
	}

    /**
     * Rounds value, formats it with exactly two decimals, and normalises the decimal separator to
     * a dot. In a comma locale, 2.5 is first formatted as "2,50" and then becomes "2.50".
     */
    public static String deleteZero(double value){
        double round = round(value);
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        DecimalFormat df = new DecimalFormat("#.00");
        String dStr = df.format(round);

        dStr = dStr.replace(""+(separator), ".").replace(",", "");

        if(dStr.endsWith(".0")){
            dStr = dStr.replace(".0","");
        }
        if(dStr.startsWith(".") || dStr.startsWith("-.")){
            // The #.00 pattern drops a zero integer part, so 0.5 is formatted as ".50"; this step
            // restores "0.50", and "-.50" becomes "-0.50".
            dStr = dStr.replace(".","0.");
        }

        return dStr;
    }

	/**
	 * Appends Usuario.getDefaultCurrency() directly after the number, with no space.
	 */
	public static String deleteZeroAppendCurrency(double value){
		return deleteZero(value) + Usuario.getDefaultCurrency();
    }

	/**
	 * Returns true only when the whole string parses as a base-10 int. null, empty text, decimals
	 * and values outside the int range all throw NumberFormatException and give false.
	 */
	public static boolean isNumber(String str){
		boolean result = false;
		try {
			Integer.parseInt(str);
			result = true;
		} catch (NumberFormatException nfe) {
		}

		return result;
	}

	/**
	 * Returns the public Downloads directory path with a trailing slash, or an empty string when
	 * that path does not exist.
	 */
	public static String getDownloadFolderPath(){
		String path = Environment
				.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
				+ "/";

		File file = new File(path);
		if (!file.exists() && !file.isDirectory()) {
			path = "";
		}

		return path;
	}

	/**
	 * Always offers registration, and adds a login button unless the caller is SyncActivity.
	 * Positive opens RegistroActivity with the slide animations.
	 */
	public static void showSignupDialog(final Activity activity){
        String msg = getString(R.string.registrar);
        MaterialDialog.Builder md = Dialog.MaterialDialogDefault(activity, getString(R.string.info_gen), msg);
        md.positiveText(R.string.register);
        boolean showNeutralButton = true;

        if(activity instanceof SyncActivity) showNeutralButton = false;

        if(showNeutralButton){
            md.neutralText(getString(R.string.login));
        }

        md.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                try{
                    Intent intent = new Intent();
                    intent.setClass(activity, RegistroActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.entrar_izquierda, R.anim.salir_derecha);
                } catch (Exception e) {
                    Log.e("EXCEPTION", e.toString());
                }
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                // Neutral repeats the SyncActivity check, so it never starts SyncActivity from
                // SyncActivity itself.
                boolean showNeutralButton = true;
                super.onNeutral(dialog);
                if(activity instanceof SyncActivity) showNeutralButton = false;

                if(showNeutralButton){
                    Intent intent = new Intent();
                    intent.setClass(activity, SyncActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.entrar_izquierda, R.anim.salir_derecha);
                }
            }
        });

        md.show();
    }

    /**
     * Shows the update notification unless "update_notification" is false; a missing key counts as
     * enabled.
     */
    public static void notifyUpdate() {
        SharedPreferences prefs = Utilidades.getPreference();

        boolean update_notification = prefs.getBoolean("update_notification", true);

        if(update_notification)
            showNotification(R.string.update_notification);
    }

    /**
     * Does nothing unless "alarm" is true and airplane mode is off. With the battery OK and a
     * network, it starts SendDataService. With no network, it schedules a one-shot retry after
     * Datos.MINUTE_SET_ALARM minutes, except for frequencies 15, 30 and 45, which
     * crearAlarmaEnvioDatos reads as minutes. With a low battery, it posts battery_low at most
     * once per Datos.TIEMPO_NOTIFICACION hours, tracked in "tiempo_notificacion".
     */
    public static void sendData(Context context){
        SharedPreferences prefs = Utilidades.getPreference();
        boolean alarm = prefs.getBoolean("alarm", false);

        boolean isConnected = isConnected();
        boolean isAirplaneModeOn  = Utilidades.isAirplaneModeOn();

        if(!isAirplaneModeOn && alarm){
            int frequency = prefs.getInt("alarmFrec", 5);
            // Runs before the battery check, so it happens on every call that passes the alarm and
            // airplane checks.
            Splash.cargaInicial(false);
            if(Utilidades.isBatteryOK()){
                if(isConnected){
                    Log.log("AlarmSendData", "isConnected");

                    Intent svn = new Intent(context, SendDataService.class);
                    context.startService(svn);
                }
                else if(!isAirplaneModeOn){
                    Log.log("AlarmSendData", "notConnected - isAirplaneModeOFF");

                    if(frequency != 15 && frequency != 30 && frequency != 45)
                        Utilidades.crearAlarmaEnvioDatosNoRepeat(Datos.MINUTE_SET_ALARM);
                }
                else{
                    Log.log("AlarmSendData", "notConnected - isAirplaneModeON");
                }
            }
            else if(!isAirplaneModeOn) {

                // A missing timestamp is 0, so on the first low-battery call the whole current
                // epoch time is compared with the limit.
                long tiempo_notificacion = prefs.getLong("tiempo_notificacion", 0);

                long dif = (System.currentTimeMillis() - tiempo_notificacion);

                boolean i = dif > DateUtils.hToMs(Datos.TIEMPO_NOTIFICACION);
                Log.log("AlarmSendData", "BatteryKO");
                if (i) {
                    Log.log("AlarmSendData", "Notif");
                    Utilidades.showNotification(R.string.battery_low);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("tiempo_notificacion", System.currentTimeMillis());
                    editor.apply();
                }
            }
        }
    }

    /**
     * First checks that some activity can handle ACTION_VIEW for the mime type alone. Only then
     * are the parsed URI and the type set together, since a later setData would clear a type set
     * on its own. It shows an error toast if no handler exists or if anything throws.
     */
    public static void openFile(Activity activity, String path, String mime) {
        Uri uri;
        try {

            uri = Uri.parse(path);
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setType(mime);
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                intent.setDataAndType(uri, mime);
                activity.startActivity(intent);
            } else {
                CustomToast.create(activity, CustomToast.ERROR, "No Application Available to View Excel").show();
            }
        } catch (Exception e) {
            CustomToast.create(activity, CustomToast.ERROR,"Uknown Error").show();
        }
    }

    /**
     * Turns syncing on in preferences with a three-hour frequency and schedules the matching
     * repeating alarm, so later crearAlarmaEnvioDatosPref calls rebuild the same schedule.
     */
    public static void activateSync(){
        int default_sync_time = 3; //3h
        SharedPreferences prefs =  Utilidades.getPreference();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("alarm", true);
        editor.putInt("alarmFrec", default_sync_time);
        editor.apply();

        Utilidades.crearAlarmaEnvioDatos(default_sync_time);
    }

    /**
     * Returns true when more than 75 seconds (75,000 ms) have passed since "last_shown_advertise";
     * with no stored value, the difference is the whole current time.
     */
    public static boolean advertiseTimePassed(){
        long last_shown_advertise = Utilidades.getPreference().getLong("last_shown_advertise", 0);
        long difference = System.currentTimeMillis() - last_shown_advertise;
        Log.d("CONDRA", "last_shown_advertise " + difference/1000);
        return difference > 1000 * 75;
    }

	/**
	 * Returns true when the installed package name contains lowercase "pro". An empty name from a
	 * failed lookup gives false.
	 */
	public static boolean isPRO() {
		boolean isPRO = false;
		if (Utilidades.getPackageName().contains("pro")) {
			isPRO = true;
		}

		return isPRO;
	}

    /**
     * Schedules an inexact repeating RTC_WAKEUP broadcast to AlarmUseReminder with period
     * Datos.USE_REMINDER_FREQ, a value in milliseconds since it is added to a millisecond time.
     * Request code Datos.ALARM_ID_REMINDER lets cancelReminderAlarm match this alarm, and a repeat
     * call replaces the earlier schedule.
     */
    public static void createReminderAlarm() {
        try {
            Context ctx = AppCondra.getInstance();
            Calendar cal = Calendar.getInstance();

            long frec = Datos.USE_REMINDER_FREQ;

            cal.setTimeInMillis(System.currentTimeMillis());

            // Anchors at 21:02:00 today; the first trigger is this anchor plus one period, not the
            // anchor itself.
            cal.set(Calendar.HOUR_OF_DAY, 21);
            cal.set(Calendar.MINUTE, 2);
            cal.set(Calendar.SECOND, 0);

            AlarmManager alarmMgr = (AlarmManager) ctx
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(ctx, AlarmUseReminder.class);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
                    Datos.ALARM_ID_REMINDER, intent, 0);
            alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis() + frec, frec, pendingIntent);

            Log.i(Datos.APP_NAME, "AlarmUseReminder established every " + frec + "h");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies "use_reminder_enabled", which defaults to true: it schedules the reminder alarm, or
     * cancels it with the same class and request code.
     */
    public static void createReminderAlarmIfEnabled() {
        boolean use_reminder_enabled = Utilidades.getPreference().getBoolean("use_reminder_enabled", true);

        if (use_reminder_enabled) {
            createReminderAlarm();
        }
        else{
            cancelReminderAlarm();
        }
    }

    private static void cancelReminderAlarm() {
        Utilidades.cancelAlarm(AlarmUseReminder.class, Datos.ALARM_ID_REMINDER);
    }

    /**
     * Posts the use reminder only when more than Datos.INACTIVE_MAX_TIME ms have passed since
     * "last_use"; a missing value counts as 0, so it posts.
     */
    public static void showReminderNotification() {
        long lastUse = Utilidades.getPreference().getLong("last_use", 0);
        Log.d(Datos.APP_NAME, "last_use " + lastUse/1000);
        if(System.currentTimeMillis() - lastUse > Datos.INACTIVE_MAX_TIME){
            showNotificationUseReminder();
        }
    }

    /**
     * Enables the home and up affordance and sets the icon. A title of 0 means no title resource,
     * and the current title is left as it is. The activity needs a support action bar, or
     * getSupportActionBar returns null and the first call on it throws.
     */
    public static void setActionBar(ActionBarActivity activity, int title, int icon){
        ActionBar ab = activity.getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        if(title!=0){
            ab.setTitle(title);
            ab.setDisplayShowTitleEnabled(true);
        }

        ab.setHomeButtonEnabled(true);
        ab.setIcon(icon);
    }

    public static void setActionBar(ActionBarActivity activity, int icon){
        setActionBar(activity, 0, icon);
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged. An empty string throws
     * StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public static String capitalize(String line)
    {
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }
}
