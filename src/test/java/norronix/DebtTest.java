/*
 * Tests work the debt screen as a user would. They type into the form on tab 0, pick the amount in
 * the number dialog and the due date in the calendar dialog, save from the menu, and read the list
 * on tab 1. Results are checked in what the screen shows: the latest text taken as the toast, the
 * list rows and the three totals. They are also checked in the deuda and contabilidad tables,
 * queried through Sql.conn. Reminder tests read the alarms Robolectric records, fire their pending
 * intents and read notification 1. Every helper that clicks lets the app idle afterwards, so the
 * next step sees the finished state.
 */
package norronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import Objetos.Debt;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.zennozo.condra.R;

import item.EntryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import utilidades.Sql;

/**
 * The debts screen (drawer → DebtActivity): the form on tab 0, the list on tab 1.
 */
@RunWith(RobolectricTestRunner.class)
public class DebtTest {

    /**
     * Kept so the debt screen can be opened again from the same drawer.
     */
    private TabsPager main;
    /**
     * The debt screen under test, built afresh before each test.
     */
    private DebtActivity a;

    @Before
    public void open() throws Exception {
        // These static fields keep their values between tests in the same JVM. They are reset so a
        // debt selected or saved in an earlier test does not carry over.
        DebtActivity.deuda = null;
        DebtActivity.justSaved = false;
        main = Ui.main();
        a = (DebtActivity) Ui.drawer(main, EntryItem.MENU_DEUDAS);
    }

    @Test
    public void recordEditAndDeleteDebts() throws Exception {
        // With only a description typed, saving shows both missing-field messages joined by a
        // newline and writes no row.
        type(R.id.descConta, "Lunch");
        Ui.menu(a, R.string.save);
        assertEquals("Enter who the debt is with.\nEnter an amount.", toast());
        assertEquals(0, count("select * from deuda"));

        // Due in 3 and 10 days. The list shows the later due date first, so the second debt comes
        // before the first.
        record("Ana", "Lunch", "25", false, day(3));
        record("Bob", "Books", "40", true, day(10));
        tab(1);
        assertEquals(Arrays.asList("Bob", "Ana"), debtors());
        // The debtors already recorded are suggested the next time the screen opens.
        View again = Ui.drawer(main, EntryItem.MENU_DEUDAS).findViewById(R.id.txtDeudor);
        // The debtor field reopened from the drawer offers the two recorded debtors as
        // suggestions.
        assertEquals(2, ((AutoCompleteTextView) again).getAdapter().getCount());

        // Tapping a row loads that debt into the form on tab 0.
        tap("Ana");
        assertEquals("Ana", text(R.id.txtDeudor));
        amount("30");
        Ui.menu(a, R.string.save);
        tab(1);
        // Saving the loaded debt with 30 updates its row, which shows the amount with two decimals
        // and a dollar sign.
        assertEquals("30.00$", text(row("Ana"), R.id.lCantidadDeuda));

        tap("Bob");
        // Deleting from the menu asks for confirmation, and the positive button carries it out.
        Ui.menu(a, R.string.delete);
        Ui.press(DialogAction.POSITIVE);
        assertEquals("Deleted", toast());
        tab(1);
        assertEquals(Arrays.asList("Ana"), debtors());

        longPressDelete("Ana");
        assertEquals(Arrays.asList(), debtors());
        // After the long-press delete, no deuda row is left with borrado=0.
        assertEquals(0, count("select * from deuda where borrado=0"));
    }

    @Test
    public void listFiltersWithTotals() throws Exception {
        record("Ana", "Lunch", "25", false, day(3));
        record("Bob", "Books", "40", true, day(10));
        record("Carla", "Taxi", "10", true, day(20));
        tab(1);
        // Paid without adding a movement, the third debt stays in the full list and its totals.
        pay("Carla", false);
        assertEquals(Arrays.asList("Carla", "Bob", "Ana"), debtors());
        assertEquals(Arrays.asList("50.00$", "25.00$", "25.00$"), totals());

        // Each filter shows only its own debts: the owed-to-me filter leaves out the paid one, so
        // only 40 is owed.
        click(R.id.rbCred);
        assertEquals(Arrays.asList("Bob"), debtors());
        assertEquals(Arrays.asList("40.00$", "0.00$", "40.00$"), totals());
        click(R.id.rbDeb);
        assertEquals(Arrays.asList("Ana"), debtors());
        assertEquals(Arrays.asList("0.00$", "25.00$", "-25.00$"), totals());
        click(R.id.rbPaid);
        assertEquals(Arrays.asList("Carla"), debtors());
        // The paid filter holds only the settled debt, which counts as owed to me.
        assertEquals(Arrays.asList("10.00$", "0.00$", "10.00$"), totals());
    }

    @Test
    public void searchByDebtorOrDescriptionWithItsTotals() throws Exception {
        record("Ana", "Lunch", "25", false, day(3));
        record("Bob", "Bob's books", "40", true, day(10));
        tab(1);
        // The query with an apostrophe matches the description text "Bob's books", and the totals
        // cover only the rows shown.
        search("b's");
        assertEquals(Arrays.asList("Bob"), debtors());
        assertEquals(Arrays.asList("40.00$", "0.00$", "40.00$"), totals());
        // Lowercase "an" matches "Ana" and nothing in either description, so the debtor match
        // ignores case.
        search("an");
        assertEquals(Arrays.asList("Ana"), debtors());
        assertEquals(Arrays.asList("0.00$", "25.00$", "-25.00$"), totals());
        // Clearing the search shows every debt again.
        search("");
        // An empty query brings every debt back in due-date order.
        assertEquals(Arrays.asList("Bob", "Ana"), debtors());
    }

    @Test
    public void markPaidAddsTheMovementAndLocksTheDebt() throws Exception {
        record("Ana", "Lunch", "25", false, day(3));
        record("Bob", "Books", "40", true, day(10));
        tab(1);
        // Paying with the box ticked marks only that debt saldada=1 and adds one movement.
        pay("Ana", true);
        assertEquals(1, count("select * from deuda where deudor='Ana' and saldada=1"));
        assertEquals(1, count("select * from deuda where deudor='Bob' and saldada=0"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The new movement has the debt's description and amount, is an expense (ingreso=0)
        // because the user owed it, uses account 0 and is dated today.
        assertEquals(1, count("select * from contabilidad where descripcion='Lunch' and cantidad=25"
                + " and ingreso=0 and borrado=0 and id_cuenta=0 and fecha='" + today + "'"));

        tap("Ana");
        Ui.menu(a, R.string.save);
        // A paid debt loaded back into the form cannot be saved, and the toast says so.
        assertEquals("A paid debt cannot be changed.", toast());
    }

    @Test
    public void paidBoxCanBeCancelledOrUndone() throws Exception {
        record("Ana", "Lunch", "25", false, day(3));
        record("Bob", "Books", "40", true, day(10));
        tab(1);
        ((CheckBox) row("Bob").findViewById(R.id.chkPaid)).performClick();
        Ui.press(DialogAction.NEGATIVE);
        assertFalse(((CheckBox) row("Bob").findViewById(R.id.chkPaid)).isChecked());
        assertEquals(0, count("select * from deuda where saldada=1"));

        pay("Ana", false);
        ((CheckBox) row("Ana").findViewById(R.id.chkPaid)).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mark this debt as not paid?", d.getTitleView().getText().toString());
        assertEquals(View.GONE, d.getCustomView().findViewById(R.id.cbAdd).getVisibility());
        Ui.press(DialogAction.POSITIVE);
        assertEquals(0, count("select * from deuda where saldada=1"));
        assertEquals(0, count("select * from contabilidad"));
    }

    @Test
    public void dueDateTurnsRedWithinAWeek() throws Exception {
        record("Ana", "Lunch", "25", false, day(3));
        record("Bob", "Books", "40", true, day(30));
        tab(1);
        // A due date 3 days away is within a week and shows in the expense colour; 30 days away
        // shows in blue.
        int red = a.getResources().getColor(R.color.list_font_expense_color);
        assertEquals(red, ((TextView) row("Ana").findViewById(R.id.lFechaEDeuda)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) row("Bob").findViewById(R.id.lFechaEDeuda)).getCurrentTextColor());
    }

    @Test
    public void reminderFiresOnTheDueDateWithDebtorAndAmount() throws Exception {
        // The time can only be picked while the alarm box is ticked.
        click(R.id.iv_alarm);
        // The click above did nothing while the alarm box was unticked, so no time picker fragment
        // exists.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("timePickerDialogFragment"));

        // The due day is kept so the expected trigger time can be built from it.
        Calendar due = day(5);
        // Each reminder applies only to the next save: the first two debts get alarms and the
        // third none, so two alarms are scheduled.
        reminder(18, 30);
        record("Ana", "Lunch", "25", false, due);
        reminder(9, 5);
        record("Bob", "Books", "40", true, day(8));
        record("Carla", "Taxi", "10", true, day(9));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        assertEquals(2, alarms.size());
        // The first debt has the earliest alarm, set for 18:30:01 on its due day. It is compared
        // in whole seconds because the milliseconds differ.
        ShadowAlarmManager.ScheduledAlarm ana = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, ana.type);
        due.set(Calendar.HOUR_OF_DAY, 18);
        due.set(Calendar.MINUTE, 30);
        due.set(Calendar.SECOND, 1);
        assertEquals(due.getTimeInMillis() / 1000, ana.triggerAtTime / 1000);

        // The wording depends on direction: a debt the user owes reads "You owe …", one owed to
        // the user reads "… owes you …".
        assertEquals("You owe 25.00$ to Ana", fire(alarms.get(0)));
        assertEquals("Bob owes you 40.00$", fire(alarms.get(1)));
        // After firing, no deuda row keeps a non-zero alarma.
        assertEquals(0, count("select * from deuda where alarma<>0"));
    }

    @Test
    public void deletingADebtCancelsItsReminder() throws Exception {
        reminder(18, 30);
        record("Ana", "Lunch", "25", false, day(5));
        reminder(18, 30);
        record("Bob", "Books", "40", true, day(6));
        assertEquals(2, alarms().getScheduledAlarms().size());

        // One reminder goes through the form's delete and the other through the list's long-press;
        // both paths must cancel their alarm.
        tap("Ana");
        Ui.menu(a, R.string.delete);
        Ui.press(DialogAction.POSITIVE);
        tab(1);
        longPressDelete("Bob");
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void debtsOfTheOldFormatMoveTheirMovementIntoTheDebt() throws Exception {
        // An older database: the debt only points at the movement that holds its amount.
        SQLiteDatabase db = Sql.conn();
        db.execSQL("alter table deuda add column idcontabilidad BIGINT");
        db.execSQL("alter table deuda add column idcontasal BIGINT");
        db.execSQL("insert into contabilidad (idcontabilidad, cantidad, fecha, descripcion, ingreso, id_cuenta, borrado)"
                + " values (5, 30, '2025-03-05', 'Loan', 1, 0, 0)");
        db.execSQL("insert into deuda (iddeuda, saldada, deudor, fechae, idcontabilidad, idcontasal, borrado)"
                + " values (7, 0, 'Ana', '2025-04-01', 5, 0, 0)");
        // The connection is closed before the app reads the database itself.
        db.close();
        // Reading the debts moves the old layout into the debt: it takes the movement's amount,
        // description and ingreso, and the movement drops out of the rows with borrado=0.
        assertEquals(1, Debt.getDeudasContabilidad(a).size());
        assertEquals(1, count("select * from deuda where deudor='Ana' and cantidad=30 and descripcion='Loan' and ingreso=1"));
        assertEquals(0, count("select * from contabilidad where borrado=0"));
    }

    @Test
    public void eachDebtKeepsOneReminderOfItsOwn() throws Exception {
        reminder(18, 30);
        // A large amount must keep plain digits with two decimals in the notification, as
        // 30000000.00$.
        record("Ana", "Flat", "30000000", false, day(5));
        reminder(18, 30);
        record("Bob", "Boat", "30000000", true, day(6));
        reminder(9, 5);
        record("Carla", "Taxi", "10", true, day(9));
        // Saving a debt again moves its reminder rather than adding a second one.
        tap("Carla");
        Ui.menu(a, R.string.save);
        // Three fired texts, one per debt and in schedule order, show that re-saving the third
        // debt left it one alarm.
        List<String> texts = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            texts.add(fire(alarm));
        assertEquals(Arrays.asList("You owe 30000000.00$ to Ana", "Bob owes you 30000000.00$",
                "Carla owes you 10.00$"), texts);
    }

    // ---- the user's actions on the debts screen ----

    private void record(String deudor, String desc, String amount, boolean owedToMe, Calendar due) throws Exception {
        // Order matters. The amount and direction buttons act on the form, the calendar dialog
        // must be set before done, and save must follow.
        tab(0);
        type(R.id.txtDeudor, deudor);
        type(R.id.descConta, desc);
        amount(amount);
        click(owedToMe ? R.id.btnIncome : R.id.btnExpense);
        click(R.id.tvFechaETextoEditDeuda);
        // The calendar dialog lives in the form fragment's own fragment manager, not the
        // activity's.
        CalendarDatePickerDialog picker = (CalendarDatePickerDialog) form().getFragmentManager().findFragmentByTag("");
        picker.onDayOfMonthSelected(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.doomonafireball.betterpickers.R.id.done).performClick();
        Ui.menu(a, R.string.save);
        assertEquals("Saved", toast());
    }

    /** Ticks the alarm box and picks the time, as the time dialog does, then confirms. */
    private void reminder(int hour, int minute) throws Exception {
        tab(0);
        click(R.id.cbAlarm);
        click(R.id.iv_alarm);
        // The time is handed straight to the form as the time dialog would. The dialog is then
        // dismissed so the confirmation shows.
        form().onTimeSet(null, hour, minute);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("timePickerDialogFragment")).dismiss();
        AppStart.idle();
        String confirm = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        // The confirmation ends with the time zero-padded, so 9 and 5 give " 09:05'".
        assertTrue(confirm, confirm.endsWith(String.format(" %02d:%02d'", hour, minute)));
        Ui.press(DialogAction.POSITIVE);
        assertEquals("Alarm set", toast());
    }

    private void amount(String digits) throws Exception {
        click(R.id.txtCantidad);
        // The number dialog's buttons are found by their text, so "30" presses the "3" key and
        // then the "0" key before set.
        View picker = ((DialogFragment) form().getFragmentManager().findFragmentByTag("number_dialog")).getView();
        for (char c : digits.toCharArray())
            find(picker, Button.class, String.valueOf(c)).performClick();
        picker.findViewById(com.doomonafireball.betterpickers.R.id.set_button).performClick();
        AppStart.idle();
    }

    private void pay(String deudor, boolean addMovement) throws Exception {
        ((CheckBox) row(deudor).findViewById(R.id.chkPaid)).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mark this debt as paid?", d.getTitleView().getText().toString());
        ((CheckBox) d.getCustomView().findViewById(R.id.cbAdd)).setChecked(addMovement);
        Ui.press(DialogAction.POSITIVE);
    }

    private void tap(String deudor) throws Exception {
        tab(1);
        ListView list = (ListView) a.findViewById(R.id.listDeudas);
        View row = row(deudor);
        // The position is used as both position and id, which the list's item click passes on.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, pos);
        AppStart.idle();
    }

    private void longPressDelete(String deudor) throws Exception {
        row(deudor).performLongClick();
        AppStart.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long-press menu lists Delete first, so position 0 is clicked and then confirmed.
        assertEquals(Arrays.asList("Delete", "Description"), Ui.texts(menu.getListView()));
        menu.getListView().performItemClick(null, 0, 0);
        AppStart.idle();
        Ui.press(DialogAction.POSITIVE);
    }

    private void search(String text) throws Exception {
        // The first SearchView in the window is used. The query is not submitted, so the list
        // filters as the text changes.
        find(a.getWindow().getDecorView(), SearchView.class, null).setQuery(text, false);
        AppStart.idle();
    }

    private String fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Every reminder posts notification 1, so its text is read right after each alarm fires.
        alarm.operation.send();
        AppStart.idle();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void tab(int i) throws Exception {
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(i);
        AppStart.idle();
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        AppStart.idle();
    }

    private void type(int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    // ---- what the screen shows ----

    private NewDebtFragment form() {
        // The form is the fragment tagged "0", the first tab.
        return (NewDebtFragment) a.getSupportFragmentManager().findFragmentByTag("0");
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String toast() {
        // The toast is taken as the last of the screen's texts, so it must be read right after the
        // action that shows it.
        List<String> texts = Ui.texts(a);
        return texts.get(texts.size() - 1);
    }

    /**
     * Only the child views laid out now, unlike debtors(), which builds one view per adapter
     * position.
     */
    private List<View> rows() {
        ListView list = (ListView) a.findViewById(R.id.listDeudas);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    private View row(String deudor) {
        for (View row : rows())
            if (text(row, R.id.tv_Deudor).equals(deudor))
                return row;
        // Fails the test when no visible row shows that debtor.
        throw new AssertionError("no row " + deudor);
    }

    private List<String> debtors() {
        ListView list = (ListView) a.findViewById(R.id.listDeudas);
        List<String> debtors = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            debtors.add(text(list.getAdapter().getView(i, null, list), R.id.tv_Deudor));
        return debtors;
    }

    /** Owed to me, I owe, balance. */
    private List<String> totals() {
        return Arrays.asList(text(R.id.txtBen), text(R.id.txtGas), text(R.id.tvTotalBalance));
    }

    /**
     * The current time of day is kept; only the day moves, so a negative value gives a past day.
     */
    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static int count(String sql) {
        // Opens its own connection and closes it after counting, so the app's connections are
        // unaffected.
        SQLiteDatabase db = Sql.conn();
        Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** The first view of that type, and with that text when one is given, in v's tree. */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // When a text is given, the match is cast to TextView, so the type must be a TextView or a
        // subclass of it.
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text)))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
