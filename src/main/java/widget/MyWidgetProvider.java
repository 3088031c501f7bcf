/*
 * Keeps a home-screen widget showing one row per account with its balance. The system update
 * callback and the custom update broadcast both rebuild the whole view tree through loadAccounts
 * and hand it to the widget manager. pushWidgetUpdate lets callers push a view they built
 * themselves to every instance of this widget.
 */
package widget;

import Objetos.BaseObject;
import Objetos.Cuenta;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zennozo.condra.R;

import norronix.Splash;

import java.util.ArrayList;

public class MyWidgetProvider extends AppWidgetProvider {

	public MyWidgetProvider() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// Only the custom action is handled here; the standard widget update broadcast reaches
		// onUpdate through super.onReceive.
		if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION)) {
			AppWidgetManager appWidgetMgr = AppWidgetManager
					.getInstance(context);
			ComponentName thisWidget = new ComponentName(
					context,
					MyWidgetProvider.class);
			// Updating by ComponentName replaces the views of every placed instance of this
			// widget.
			appWidgetMgr.updateAppWidget(thisWidget, loadAccounts(context));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int appWidgetIds[]) {
		// Perform the update
		appWidgetManager.updateAppWidget(appWidgetIds, loadAccounts(context));
	}

	/**
	 * Builds the widget views with one row per account showing its balance.
	 * 
	 */
	public RemoteViews loadAccounts(final Context context) {
		RemoteViews root = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		root.removeAllViews(R.id.ll_widget);
	
		// Open App onClick
		Intent newIntent = new Intent(context, Splash.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				newIntent, 0);
		
		// Tapping anywhere in the row container opens the Splash activity.
		root.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);
		
		ArrayList<BaseObject> arrCuentas;
		try {
			arrCuentas = Cuenta.getCuentas();
			int numMostrar = arrCuentas.size();
			for(int i=0; i<numMostrar; i++) {
				RemoteViews view = new RemoteViews(context.getPackageName(),
						R.layout.widget_account_item);
				// With three accounts, only index 2 gets the last-item layout; the row built just
				// above is discarded.
				if (i==(numMostrar-1))
					view = new RemoteViews(context.getPackageName(),
							R.layout.widget_account_last_item);
				Cuenta c = ((Cuenta) arrCuentas.get(i));
				double total = c.getBalance();
				int color = context.getResources().getColor(R.color.rojo);
				// Only a strictly positive balance turns green, so zero and negative balances stay
				// red.
				if (total>0)
					color = context.getResources().getColor(R.color.verde);
				view.setTextViewText(R.id.tvAccountName, c.toString());
				// Uses Java's default double formatting, so 12.5 shows as "12.5".
				view.setTextViewText(R.id.tvTAccount, total+"");
				view.setTextColor(R.id.tvTAccount, color);
				root.addView(R.id.ll_widget, view);
			}
		} catch (Exception e) {
			// If loading fails, the widget keeps the rows added before the failure and its click
			// action.
			e.printStackTrace();
		}
		return root;
	}

	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
		ComponentName myWidget = new ComponentName(context,
				MyWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}
}
