/*
 * Drives the preferences screen with Robolectric. Each test opens it from the main screen's
 * drawer, changes its spinners and check boxes, and reads back what was written to the shared
 * preferences. It then opens a fresh main screen, or leaves the preferences screen, and checks
 * that the main screen or the alarm manager follows the stored values. The helper choose picks
 * spinner entries by their shown text. The helper leave finishes and destroys the screen so its
 * closing work runs before the alarm checks.
 */
package norronix;

import static norronix.ListScreensTest.EXPENSE;
import static norronix.ListScreensTest.INCOME;
import static norronix.ListScreensTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import Objetos.Cuenta;

import com.zennozo.condra.R;

import item.EntryItem;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import utilidades.DateUtils;
import utilidades.Utilidades;

/**
 * Each control of the preferences screen stores its setting, and the app follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Runs after each test, whether it passed or failed, because the static field would otherwise
     * carry into the next test.
     */
    @After
    public void forgetTheFormsEntry() {
        // Its date is in the format chosen here; the next test's app starts with the default one.
        TabsPager.conta = null;
    }

    @Test
    public void theMainScreenFollowsCurrencyDateFormatAccountListFilterAndTotals() throws Exception {
        // One expense in account 7 and one income in account 0, both dated today, so choosing Bank
        // as the account below keeps the first and hides the second.
        TabsPager main = Ui.main();
        new Cuenta(7, "Bank").saveCuenta(main);
        String today = DateUtils.getDateTime("yyyy-MM-dd");
        record(1, today, "bread", 4.5, EXPENSE, 7);
        record(2, today, "salary", 100, INCOME, 0);

        // Preferences is reached through the main screen's drawer entry, as a user would reach it.
        Activity p = Ui.drawer(main, EntryItem.MENU_PREFERENCIAS);
        choose(p, R.id.spCurrency, "€");
        // The date-format spinner lists sample dates. Picking the entry equal to today's
        // yyyy-MM-dd text selects that format, which is stored below as index 1.
        choose(p, R.id.spDateFormat, today);
        choose(p, R.id.spAccountsPrefs, "Bank");
        choose(p, R.id.spLista, "This year");
        ((CheckBox) p.findViewById(R.id.chkTotal)).setChecked(false);
        // Each control writes as soon as it changes, so the values can be read while the screen is
        // still open. The account is stored by its id 7 as a long, "This year" as the string "4",
        // and the unticked totals box as "0".
        SharedPreferences prefs = Utilidades.getPreference();
        assertEquals("€", prefs.getString("currency", ""));
        assertEquals(1, prefs.getInt("dateFormat", -1));
        assertEquals(7, prefs.getLong("defaultAccount", -1));
        assertEquals("4", prefs.getString("list", ""));
        assertEquals("0", prefs.getString("total", ""));

        // A fresh main screen reads the stored choices back.
        main = Ui.main();
        List<String> texts = Ui.texts(main);
        assertEquals("€", ((TextView) main.findViewById(R.id.tv_currency)).getText().toString());
        assertTrue(texts.contains("Current account: Bank"));
        int bread = texts.indexOf("bread");
        // The bread row is its description, date, signed amount and account name. The amount 4.5
        // shows two decimals, a minus sign for an expense and the euro suffix.
        assertEquals(Arrays.asList("bread", today, "-4.50€", "Bank"), texts.subList(bread, bread + 4));
        // Salary is missing because its account is not Bank.
        assertFalse(texts.contains("salary"));
        assertEquals("Year", ((Spinner) main.findViewById(R.id.spFiltro)).getSelectedItem());
        assertEquals(View.GONE, main.findViewById(R.id.layTotal).getVisibility());
    }

    @Test
    public void passwordLockNeedsALoginAndTheReminderAlarmFollowsItsBox() throws Exception {
        TabsPager main = Ui.main();
        // Stored as on while logged out: the screen shows it, asks nothing and keeps it.
        Utilidades.getEditor().putBoolean("passBD_activo", true).commit();
        Activity p = Ui.drawer(main, EntryItem.MENU_PREFERENCIAS);
        CheckBox lock = (CheckBox) p.findViewById(R.id.chkLogin);
        assertTrue(lock.isChecked());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Utilidades.getPreference().getBoolean("passBD_activo", false));
        // Unticking then ticking again sets off the lock check while no one is logged in. The box
        // falls back to unticked and the stored flag is cleared.
        lock.setChecked(false);
        lock.setChecked(true);
        // Not logged in: the sign-up dialog instead.
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(p.getString(R.string.registrar)));
        assertFalse(lock.isChecked());
        assertFalse(Utilidades.getPreference().getBoolean("passBD_activo", false));
        // With the reminder box left on, leaving the screen leaves exactly one alarm scheduled.
        leave(p);
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Once server credentials are set, ticking the lock box sticks and is stored. Unticking
        // the reminder box removes the alarm once the screen is left.
        DatabaseActivity.setServerData("ana", "secret");
        p = Ui.drawer(main, EntryItem.MENU_PREFERENCIAS);
        ((CheckBox) p.findViewById(R.id.chkLogin)).setChecked(true);
        ((CheckBox) p.findViewById(R.id.chkUseReminder)).setChecked(false);
        assertTrue(Utilidades.getPreference().getBoolean("passBD_activo", false));
        leave(p);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /** Selects the entry shown with that text. */
    private static void choose(Activity a, int spinner, String text) throws InterruptedException {
        Spinner s = (Spinner) a.findViewById(spinner);
        // Every entry is scanned and each match is selected, so when texts repeat, the last match
        // wins.
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).toString().equals(text))
                s.setSelection(i);
        // Idling lets the spinner's selection listener run and write the preference before
        // anything is read.
        AppStart.idle();
        // Fails when no entry has that text, unless the entry already selected had it.
        assertEquals(text, s.getSelectedItem().toString());
    }

    /** Closes the screen for good, as back does. */
    private static void leave(Activity a) throws InterruptedException {
        // finish alone only marks the activity. performDestroy is invoked through reflection so
        // the destroy-time work runs, which the alarm counts after leave depend on.
        a.finish();
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performDestroy");
        AppStart.idle();
    }

    /**
     * The Robolectric shadow of the app's AlarmManager, whose list of scheduled alarms the
     * reminder checks count.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }
}
