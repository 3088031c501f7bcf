package widget;

import android.content.Context;
import android.content.Intent;

import utilidades.AppCondra;

/**
 * Constants shared by the widget classes.
 * 
 */
public class WidgetUtils {
	/**
	 * Broadcast action that makes the widget reload its account rows.
	 */
	public static final String WIDGET_UPDATE_ACTION = "com.zennozo.intent.action.UPDATE_WIDGET";

	/**
	 * Makes the widget reload its account rows; sent where movements and accounts are saved or
	 * deleted.
	 */
	public static void updateWidget() {
		Context c = AppCondra.getInstance();
		c.sendBroadcast(new Intent(WIDGET_UPDATE_ACTION, null, c, MyWidgetProvider.class));
	}
}
