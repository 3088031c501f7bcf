/*
 * Robolectric tests that start the app with Ui and AppStart and check three things: the
 * home-screen widget, the weekly use reminder, and the alarms armed on boot and on an upgrade.
 * Broadcasts go through broadcast(), which sends one copy to each receiver the manifest matches,
 * and AppStart.idle() runs after each action before anything is asserted. Alarms are named by
 * label(), which joins the receiver's simple name and the request code, so scheduled() gives a
 * sorted list to compare with the expected one. WidgetService passes a provider-wide widget update
 * on to each bound widget id, so the widget view read once also shows later updates.
 */
package norronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.zennozo.condra.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPendingIntent;

import Objetos.Cuenta;
import utilidades.Utilidades;
import widget.MyWidgetProvider;

/**
 * Puts WidgetService in place of Robolectric's AppWidgetManager shadow for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetAndAlarmsTest.WidgetService.class)
public class WidgetAndAlarmsTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * These match label(): the receiver's simple class name, a space, then the PendingIntent
     * request code.
     */
    private static final String REMINDER = "AlarmUseReminder 96320", SYNC = "AlarmSendData 96322";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theWidgetShowsEachAccountsBalanceAsMovementsComeAndGo() throws Exception {
        TabsPager main = Ui.main();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Binding id 5 to the provider gives the update broadcast a widget to fill.
        shadowOf(widgets).bindAppWidgetId(5, new ComponentName(app, MyWidgetProvider.class));
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{5}));
        // The same view is read after each later change, so the test relies on provider-wide
        // updates reaching id 5 through WidgetService.
        View widget = shadowOf(widgets).getViewFor(5);
        // The colour asserts show a balance of 0.0 or less in R.color.rojo and a positive one in
        // R.color.verde.
        assertRows(widget, "Cash", "0.0", R.color.rojo);

        record(main, "150", "Salary", R.id.btnIncome);
        assertRows(widget, "Cash", "150.0", R.color.verde);
        record(main, "200", "Rent", R.id.btnExpense);
        // An income of 150 minus an expense of 200 gives -50.0.
        assertRows(widget, "Cash", "-50.0", R.color.rojo);

        // The rent, opened from the list and deleted in the form
        ListView list = (ListView) main.findViewById(R.id.list);
        // Position 0 is expected to be the rent just recorded; deleting it takes the balance from
        // -50.0 back to 150.0.
        list.performItemClick(null, 0, 0);
        AppStart.idle();
        Ui.menu(main, R.string.delete);
        Ui.press(DialogAction.POSITIVE);
        assertRows(widget, "Cash", "150.0", R.color.verde);

        // The account is saved without any step on the widget, so saving an account must refresh
        // it too; its row follows Cash's.
        new Cuenta(7, "Bank").saveCuenta(app);
        AppStart.idle();
        assertEquals(Arrays.asList("Cash", "150.0", "Bank", "0.0"), rows(widget));

        // A click on the row container should start Splash.
        widget.findViewById(R.id.ll_widget).performClick();
        assertEquals(Splash.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theReminderShowsAfterAWeekUnusedUntilTurnedOff() throws Exception {
        Ui.main();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // 7 days in milliseconds is 604,800,000.
        assertEquals(7 * DAY, alarm(REMINDER).getIntervalMs());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The alarm is fired through the shadow, not by waiting for its trigger time.
        fireReminder();   // the app was used just now
        assertEquals(0, shadowOf(nm).size());

        // Moving last_use back 8 days, more than the week, makes the next firing post notification
        // 122998.
        Utilidades.getEditor().putLong("last_use", System.currentTimeMillis() - 8 * DAY).commit();
        fireReminder();
        Notification shown = shadowOf(nm).getNotification(122998);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.do_not_show_again), shown.actions[0].title);

        // Sending the action's PendingIntent stands for a tap on it; it should remove the
        // notification, store use_reminder_enabled false and cancel the reminder alarm.
        shown.actions[0].actionIntent.send();
        AppStart.idle();
        assertNull(shadowOf(nm).getNotification(122998));
        assertFalse(Utilidades.getPreference().getBoolean("use_reminder_enabled", true));
        assertNull(alarm(REMINDER));
    }

    @Test
    public void bootAndUpgradeArmTheAlarmsAsTheSettingsSay() throws Exception {
        // Nothing on: boot arms nothing
        Utilidades.getEditor().putBoolean("use_reminder_enabled", false).commit();
        // This test does not launch the app first, so "alarm" is still unset here.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, scheduled().size());

        // Sync every 3 hours (with a first send soon after) and the reminder
        Utilidades.getEditor().putBoolean("alarm", true).putInt("alarmFrec", 3)
                .putBoolean("use_reminder_enabled", true).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The sort puts the one-off send 96321 before the repeating 96322, then the reminder.
        assertEquals(Arrays.asList("AlarmSendData 96321", SYNC, REMINDER), scheduled());
        // An alarmFrec of 3 is read as hours: 3 × 3,600,000 = 10,800,000 ms.
        assertEquals(3 * 60 * 60 * 1000L, alarm(SYNC).getIntervalMs());

        // Another app's upgrade is not ours; ours (sync every 30 minutes) arms again
        clearAlarms();
        Utilidades.getEditor().putInt("alarmFrec", 30).commit();
        // This assert and the last one show that handling our own package replacement creates the
        // database.
        assertFalse(app.getDatabasePath("condra").exists());
        // Only the package in the Uri differs, so the receiver must check it; another package arms
        // nothing.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
        assertEquals(0, scheduled().size());
        broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        // Unlike boot, the upgrade arms no one-off send 96321.
        assertEquals(Arrays.asList(SYNC, REMINDER), scheduled());
        // The same key at 30 is read as minutes: 30 × 60,000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, alarm(SYNC).getIntervalMs());
        assertTrue(app.getDatabasePath("condra").exists());
    }

    /**
     * Sends the broadcast as the system does, to each receiver the manifest resolves it to
     * (Robolectric's own delivery matches manifest receivers by action only).
     */
    private void broadcast(Intent intent) throws InterruptedException {
        // queryBroadcastReceivers matches action and data, and each copy names one receiver class,
        // so receivers whose filter does not match get nothing.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0))
            app.sendBroadcast(new Intent(intent).setClassName(app, r.activityInfo.name));
        AppStart.idle();
    }

    private void fireReminder() throws InterruptedException {
        // alarm(REMINDER) must be scheduled; a null would fail here.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(REMINDER));
        AppStart.idle();
    }

    /** Fills in the expense form and saves it. */
    private static void record(TabsPager main, String amount, String desc, int type) throws Exception {
        ((TextView) main.findViewById(R.id.etCantidad)).setText(amount);
        ((TextView) main.findViewById(R.id.etDescripcion)).setText(desc);
        // type is the id of the income or expense button, which picks the sign of the amount.
        main.findViewById(type).performClick();
        Ui.menu(main, R.string.save);
    }

    private void assertRows(View widget, String name, String balance, int color) {
        assertEquals(Arrays.asList(name, balance), rows(widget));
        TextView total = (TextView) widget.findViewById(R.id.tvTAccount);
        // getColor resolves the colour resource to its ARGB value, the form getCurrentTextColor
        // returns.
        assertEquals(app.getResources().getColor(color), total.getCurrentTextColor());
    }

    private static List<String> rows(View widget) {
        // Gives the visible, non-empty texts in order, so each account adds its name and then its
        // balance.
        return Ui.texts(widget.findViewById(R.id.ll_widget));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarmList() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** An alarm as its receiver's simple name and request code. */
    private static String label(ShadowAlarmManager.ScheduledAlarm a) {
        ShadowPendingIntent pi = shadowOf(a.operation);
        // The greedy pattern removes everything up to the last dot, so "a.b.AlarmSendData" with
        // code 96322 gives "AlarmSendData 96322".
        return pi.getSavedIntent().getComponent().getClassName().replaceAll(".*\\.", "") + " " + pi.getRequestCode();
    }

    private List<String> scheduled() {
        List<String> labels = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarmList())
            labels.add(label(a));
        // Sorting makes the comparison independent of the order in which the alarms were set.
        Collections.sort(labels);
        return labels;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String label) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarmList())
            if (label(a).equals(label))
                return a;
        // null means no such alarm is scheduled, which assertNull checks after the reminder is
        // turned off.
        return null;
    }

    /** As an upgrade does, the app's alarms are cleared. */
    private void clearAlarms() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A copy is walked so that cancelling cannot change the list being iterated.
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarmList()))
            am.cancel(a.operation);
    }

    /** The system's widget service: an update for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The provider-wide update becomes a per-id update for every id bound to that
            // provider, such as 5 in the widget test.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
