/*
 * Exercises the app's server account work end to end against the folder that Ui.server() prepares.
 * It covers sign-up, login, upload and import of records, the background sync alarm, the password
 * lock with its forgot-password mail, and the server message shown at start. The shared helpers
 * build on one another: account registers a user with password pass1 and returns the main screen,
 * login and send press the sync screen's buttons, and secondDevice wipes local data so the same
 * user can be met from a fresh install. Every UI action is followed by AppStart.idle, so queued
 * tasks and dialogs settle before assertions. Mails are checked through the out.txt file in the
 * server folder.
 */
package norronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Objetos.Categoria;
import Objetos.Contabilidad;
import Objetos.Cuenta;
import Objetos.Debt;
import Objetos.Note;
import Objetos.Usuario;

import alarm.AlarmSendData;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.zennozo.condra.R;

import item.EntryItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import servicios.SendDataService;

import task.SendDataTask;

import utilidades.Datos;
import utilidades.DateUtils;
import utilidades.Sql;
import utilidades.Utilidades;

/**
 * The server account jobs against the stand-in server, stubs/server/condra_server.py.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void registerFromWelcomeAndTheDrawerRefusesATakenName() throws Exception {
        Ui.server();
        List<Activity> screens = AppStart.launch();
        WelcomeActivity welcome = (WelcomeActivity) screens.get(2);
        ((CheckBox) welcome.findViewById(R.id.cb_ok_disclaimer_register)).setChecked(true);
        // With the disclaimer box ticked, the register button leads to the sign-up form, which
        // AppStart.follow returns.
        welcome.findViewById(R.id.btn_register_disclaimer).performClick();
        assertEquals(text(R.string.email_sent), register(AppStart.follow(), "anna", "anna@example.com"));
        TabsPager main = (TabsPager) AppStart.follow();
        assertEquals(text(R.string.email_sent), register(Ui.drawer(main, EntryItem.MENU_SIGN), "bert", "bert@example.com"));
        // A third sign-up with the taken name anna is refused, and the mail checks below show
        // nothing was sent to its address.
        assertEquals(text(R.string.user_exists), register(Ui.drawer(main, EntryItem.MENU_SIGN), "anna", "other@example.com"));
        assertTrue(mails().contains("mail to: anna@example.com"));
        assertTrue(mails().contains("mail to: bert@example.com"));
        assertFalse(mails().contains("other@example.com"));
    }

    @Test
    public void loginRefusesAWrongPasswordAndOffersTheServerDataToAnEmptyDevice() throws Exception {
        SyncActivity sync = (SyncActivity) Ui.drawer(account("carla"), EntryItem.MENU_SYNC);
        // A wrong password shows the failure text and leaves no user logged in.
        login(sync, "carla", "wrong");
        assertTrue(Ui.texts(sync).contains(text(R.string.check_login_fail)));
        assertFalse(Usuario.isLogged());
        login(sync, "carla", "pass1");
        assertTrue(Ui.texts(sync).contains(text(R.string.check_login_ok)));
        assertEquals("pass1", Usuario.instance().getPassword(false));
        // The password as stored on this install, kept so the second install's can be compared
        // with it.
        String stored = Usuario.instance().password;
        // a debt due on 7 March, an entry in a new account and category, and a note
        Context app = RuntimeEnvironment.getApplication();
        // Converts the ISO date into the app's own date format, the form the debt is saved and
        // read back in.
        String due = DateUtils.getDate("2026-03-07", "yyyy-MM-dd", Datos.DATE_FORMAT);
        Debt debt = new Debt();
        debt.setIddeuda(15);
        debt.setDeudor("Ann");
        debt.setCantidad(20);
        debt.setFecha(due);
        debt.setFechaE(due);
        debt.save(app);
        new Cuenta(11, "Bank").saveCuenta(app);
        Categoria food = new Categoria(12, "Food");
        food.saveCategoria(app);
        // The entry is saved with food ticked in its category list, and the import check below
        // reads that link back through entry 13.
        food.checked = true;
        Contabilidad rent = new Contabilidad(13, DateUtils.getDateDefaultFormat(), "Rent", 500, false);
        rent.id_cuenta = 11;
        rent.arrCategoria = new ArrayList<>(List.of(food));
        rent.save();
        new Note(14, "Call Ann").save();
        // One send uploads the debt, account, category, entry and note together.
        send(sync);

        // On the wiped install, login finds data on the server and offers to import it. Accepting
        // brings back each record with its links and dates unchanged.
        sync = (SyncActivity) Ui.drawer(secondDevice(), EntryItem.MENU_SYNC);
        login(sync, "carla", "pass1");
        // each install keeps the password under a key of its own
        assertNotEquals(stored, Usuario.instance().password);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(text(R.string.import_old_data)));
        Ui.press(DialogAction.POSITIVE);
        assertTrue(Ui.texts(sync).contains(text(R.string.impOK)));
        assertEquals(List.of("Rent"), Contabilidad.getAllDescription());
        assertEquals(11, new Contabilidad(13, app).id_cuenta);
        assertEquals("Bank", Cuenta.getCuenta(11).description);
        assertEquals("Food", Categoria.getCategorias(app, 13).get(0).description);
        assertEquals("Call Ann", Note.get(14).description);
        debt = new Debt(15, app);
        assertEquals("Ann", debt.getDeudor());
        assertEquals(due, debt.getFecha());
        assertEquals(due, debt.getFechaE());
    }

    @Test
    public void sendNowUploadsNewAndChangedRowsAndASecondDeviceSyncsThem() throws Exception {
        SyncActivity sync = (SyncActivity) Ui.drawer(account("dora"), EntryItem.MENU_SYNC);
        login(sync, "dora", "pass1");
        // Two expenses are uploaded first, then one is changed and one added. The server version
        // must pass 100 after the first send and rise again after the second.
        Contabilidad bread = gasto("Bread", 2.5);
        gasto("Milk", 1.2);
        send(sync);
        assertTrue(Ui.texts(sync).contains(text(R.string.exportOK)));
        long first = Sql.getVersion();
        assertTrue(first > 100);
        bread.setDescripcion("Bread and butter");
        bread.save();
        gasto("Tea", 3);
        send(sync);
        assertTrue(Sql.getVersion() > first);

        // On a fresh install the import offer is declined, so nothing is local yet.
        sync = (SyncActivity) Ui.drawer(secondDevice(), EntryItem.MENU_SYNC);
        login(sync, "dora", "pass1");
        Ui.press(DialogAction.NEGATIVE);
        assertTrue(Contabilidad.getAllDescription().isEmpty());
        // A send from here also brings the server's rows down, with the changed description rather
        // than the old one.
        send(sync);
        assertTrue(Ui.texts(sync).contains(text(R.string.impOK)));
        // Sorted, because the order of the descriptions returned is not fixed.
        assertEquals(List.of("Bread and butter", "Milk", "Tea"), sorted(Contabilidad.getAllDescription()));
    }

    @Test
    public void aSendOfGivenListsSaysWhenTheyAreEmptyAndStoresTheNewVersion() throws Exception {
        SyncActivity sync = (SyncActivity) Ui.drawer(account("hugo"), EntryItem.MENU_SYNC);
        login(sync, "hugo", "pass1");
        // SendDataTask takes four lists of rows plus a number. With all lists empty it reports
        // that there is nothing to send.
        new SendDataTask(sync, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 5).execute();
        AppStart.idle();
        assertTrue(Ui.texts(sync).contains(text(R.string.no_send)));
        // One expense in the first list makes it report success and raise the stored version.
        new SendDataTask(sync, new ArrayList<>(List.of(gasto("Bread", 2.5))), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), 5).execute();
        AppStart.idle();
        assertTrue(Ui.texts(sync).contains(text(R.string.exportOK)));
        assertTrue(Sql.getVersion() > 100);
    }

    @Test
    public void theSyncAlarmUploadsInTheBackgroundOnlyWhatChanged() throws Exception {
        SyncActivity sync = (SyncActivity) Ui.drawer(account("emil"), EntryItem.MENU_SYNC);
        login(sync, "emil", "pass1");
        gasto("Rent", 500);
        gasto("Gas", 40);
        // Background sync checks the battery, so a charged state is posted before the alarm fires.
        charged();
        Thread.sleep(1000);
        // The first alarm uploads the two expenses. A second alarm with nothing new leaves the
        // version as it was. A new expense makes the third alarm raise it again.
        alarm();
        long v = Sql.getVersion();
        assertTrue(v > 100);
        alarm();
        assertEquals(v, Sql.getVersion());
        gasto("Water", 20);
        alarm();
        assertTrue(Sql.getVersion() > v);
    }

    @Test
    public void thePasswordLockWantsTheRightPasswordAndForgotAsksTheServer() throws Exception {
        TabsPager main = account("fran");
        login((SyncActivity) Ui.drawer(main, EntryItem.MENU_SYNC), "fran", "pass1");
        // Ticking the lock box while logged in, then launching again, ends on the LoginActivity.
        Ui.drawer(main, EntryItem.MENU_PREFERENCIAS).findViewById(R.id.chkLogin).performClick();
        List<Activity> screens = AppStart.launch();
        LoginActivity lock = (LoginActivity) screens.get(screens.size() - 1);
        ((EditText) lock.findViewById(R.id.txtPassword)).setText("pass2");
        lock.findViewById(R.id.btnAceptarLogin).performClick();
        // A wrong password shows the error and the lock screen stays open.
        assertTrue(Ui.texts(lock).contains(text(R.string.passE)));
        assertFalse(lock.isFinishing());

        // Forgot, confirmed with OK, makes the server mail a password reminder to the user's
        // address.
        lock.findViewById(R.id.iv_forgot).performClick();
        click(ShadowDialog.getLatestDialog(), text(android.R.string.ok));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(text(R.string.email_sent_forgot)));
        assertTrue(mails().contains("mail to: fran@example.com\nSubject: Password reminder"));

        ((EditText) lock.findViewById(R.id.txtPassword)).setText("pass1");
        // The right password closes the lock and opens the main screen.
        lock.findViewById(R.id.btnAceptarLogin).performClick();
        assertTrue(lock.isFinishing());
        assertEquals(TabsPager.class, AppStart.follow().getClass());
    }

    @Test
    public void theServerMessageIsShownOnceAndTheDeviceReportReachesTheServer() throws Exception {
        // Writes a message file into the server folder before the main screen starts. The finally
        // block deletes it so later tests see no message.
        File ini = new File(Ui.server(), "msgCondra.ini");
        Files.write(ini.toPath(), "[MSG]\nnew=2\nmsg_en=Sync is back\nmsg_es=Vuelve\n".getBytes(StandardCharsets.UTF_8));
        try {
            Ui.main();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Sync is back", shadowOf(shown).getMessage().toString());
            // Showing the message also stores a positive time under fecha_datos_usuario.
            assertTrue(Utilidades.getPreference().getLong("fecha_datos_usuario", 0) > 0);
            shown.dismiss();
            Ui.main();
            // Reopening shows nothing new: the latest alert dialog is still the dismissed one, and
            // it is not showing.
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            ini.delete();
        }
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void registerChecksThePasswordAndTheEmailBeforeAskingTheServer() throws Exception {
        Ui.server();
        Activity form = Ui.drawer(Ui.main(), EntryItem.MENU_SIGN);
        // A three-letter password and an address ending at the @ produce both error lines, joined
        // by a newline.
        fill(form, "gina", "gina@", "abc");
        assertTrue(Ui.texts(form).contains(text(R.string.pass_long) + "\n" + text(R.string.email_not_valid)));
        // No mail mentions gina, so the form never reached the server.
        assertFalse(mails().contains("gina"));
    }

    // ---- the stand-in server and the app's data ----

    /** The mails the server printed. */
    static String mails() throws Exception {
        // Reads out.txt from the folder Ui.server() returns. Callers use contains on the whole
        // text rather than comparing it exactly.
        return Ui.read(new File(Ui.server(), "out.txt"));
    }

    /** A fresh app data folder: the same app on a second device. */
    static TabsPager secondDevice() throws Exception {
        // Deleting every database and clearing the Preference and KeyManager files leaves no local
        // data or keys. The next main screen starts like a new install, while the server keeps its
        // accounts.
        Context app = RuntimeEnvironment.getApplication();
        for (String db : app.databaseList())
            app.deleteDatabase(db);
        for (String prefs : new String[]{"Preference", "KeyManager"})
            app.getSharedPreferences(prefs, 0).edit().clear().commit();
        return Ui.main();
    }

    /** The main screen the app opens after registering an account on the server (password pass1). */
    static TabsPager account(String user) throws Exception {
        Ui.server();
        // Registration must succeed, and pressing its answer's OK leads to the main screen that
        // follow returns.
        assertEquals(text(R.string.email_sent), register(Ui.drawer(Ui.main(), EntryItem.MENU_SIGN), user, user + "@example.com"));
        return (TabsPager) AppStart.follow();
    }

    /** The battery is charged enough for a background sync. */
    static void charged() {
        // Level 80 on a scale of 100, that is 80 percent, sent as a sticky broadcast so it can be
        // read after it was sent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Fires the sync alarm and runs the service it starts, until it stops itself. */
    static void alarm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Takes the scheduled alarm whose PendingIntent targets AlarmSendData, the last one if
        // there are several. If there is none, sync stays null.
        ShadowAlarmManager.ScheduledAlarm sync = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(AlarmSendData.class.getName()))
                sync = a;
        alarms.fireAlarm(sync);
        AppStart.idle();
        // Firing the alarm only records a service start. The service is then built from that
        // intent and started with flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SendDataService service = Robolectric.buildService(SendDataService.class, started).create().startCommand(0, 1).get();
        AppStart.idle();
        // The test fails unless the service stops itself once its work is done.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Clicks the view of a dialog that shows that text. */
    static void click(Dialog d, String label) throws Exception {
        // Fails with a NullPointerException when no view in the dialog shows that exact text.
        find(d.getWindow().getDecorView(), label).performClick();
        AppStart.idle();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose whole text equals the
     * label. Returns null when nothing matches.
     */
    static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Fills in the sign-up form and accepts it. */
    static void fill(Activity form, String user, String email, String pass) throws Exception {
        ((EditText) form.findViewById(R.id.et_user)).setText(user);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        ((EditText) form.findViewById(R.id.et_pass)).setText(pass);
        ((EditText) form.findViewById(R.id.et_pass2)).setText(pass);
        ((CheckBox) form.findViewById(R.id.cbLegal)).setChecked(true);
        // Both password fields get the same value and the legal box is ticked, so those checks
        // pass and the user, email and password checks decide.
        form.findViewById(R.id.btnAceptar).performClick();
        AppStart.idle();
    }

    /** Fills in the sign-up form and accepts it; returns the server's answer as shown. */
    static String register(Activity form, String user, String email) throws Exception {
        fill(form, user, email, "pass1");
        // The server's answer is the message of the latest alert dialog.
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(answer).getMessage().toString();
        // Pressing its positive button and idling lets the screen it leads to open, ready for
        // AppStart.follow.
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        return msg;
    }

    static void login(SyncActivity sync, String user, String pass) throws Exception {
        ((EditText) sync.findViewById(R.id.et_user)).setText(user);
        ((EditText) sync.findViewById(R.id.et_pass)).setText(pass);
        // Idling afterwards lets the login call finish and its result text appear.
        sync.findViewById(R.id.btnLogin).performClick();
        AppStart.idle();
    }

    static void send(SyncActivity sync) throws Exception {
        sync.findViewById(R.id.btnSendNow).performClick();
        AppStart.idle();
    }

    static List<String> sorted(List<String> texts) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(texts);
        return texts;
    }

    /** An expense of today, saved as the new entry form saves it. */
    static Contabilidad gasto(String desc, double amount) throws Exception {
        // Sleeps two milliseconds before each save, so two entries made in a row never share a
        // millisecond. The id is the one Sql.buscarHueco returns for the contabilidad table.
        Thread.sleep(2);
        Contabilidad c = new Contabilidad(Sql.buscarHueco("contabilidad"), DateUtils.getDateDefaultFormat(), desc, amount, false);
        c.save();
        return c;
    }

    /** The texts of a dialog's window. */
    static String message(Dialog d) {
        // Joins every text in the dialog's window with newlines, so a check can match a message
        // wherever it sits.
        return String.join("\n", Ui.texts(d.getWindow().getDecorView()));
    }

    static String text(int id) {
        // Resolves a string resource through the application, in the language the test runs in.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
