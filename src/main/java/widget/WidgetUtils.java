package widget;

/**
 * Constants shared by the widget classes.
 * 
 */
public class WidgetUtils {
	/**
	 * Broadcast action that makes the widget reload its account rows.
	 */
	public static final String WIDGET_UPDATE_ACTION = "com.zennozo.intent.action.UPDATE_WIDGET";
}
