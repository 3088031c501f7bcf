/*
 * Robolectric tests of the main screen write rows straight into SQLite through Sql.conn, start
 * TabsPager with Ui.main, act on its tabs, menus and drawer, and check what the screens show and
 * what the tables hold afterwards. freshStart must run before Ui.main: it clears static state left
 * by earlier tests and creates the tables that seed, link and named fill. tab finds each page's
 * fragment, and shown, totals and row read the list tab on demand, so they see the list as it is
 * after each action. rows returns each query row as one space-joined string, so a whole table can
 * be checked with one list.
 */
package norronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import Objetos.Favorite;

import com.afollestad.materialdialogs.DialogAction;
import com.zennozo.condra.R;

import item.EntryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import utilidades.DatePickerDialogFragment;
import utilidades.DateUtils;
import utilidades.Datos;
import utilidades.Sql;

/**
 * The main screen's jobs: the entry form (tab 0), the list (tab 1), the summary (tab 2), the
 * favourites and the drawer, driven from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Read once, when the class loads. The summary test, which changes the default time zone,
     * therefore works out its own date instead of using this one.
     */
    static final String TODAY = DateUtils.dcToSql(DateUtils.getDateTime());

    /**
     * Runs before each test. TabsPager.conta and Datos.order are statics, so they outlive a test
     * within the same JVM; without this reset one test's open entry or sort order would carry into
     * the next.
     */
    @Before
    public void freshStart() {
        // A new process starts with no entry in the form and the list in date order.
        TabsPager.conta = null;
        Datos.order = -1;
        // The tables exist before the app starts, so that the tests can put entries in them.
        RuntimeEnvironment.getApplication();
        Sql.createDB();
    }

    @Test
    public void recordsAnExpenseAndAnIncome() throws Exception {
        // This earlier entry feeds the description field's suggestions, checked just below.
        // idcontabilidad>1 in the query further down keeps it out of the saved-row check.
        seed(1, "Lunch", 9, "2020-05-10", 0, 0);
        // named numbers ids from a base plus the rows already in the table: Food gets 100 and Rent
        // 101 in an empty categoria table, and Bank starts from 200.
        long food = category("Food"), rent = category("Rent"), bank = account("Bank");
        TabsPager main = Ui.main();
        View form = tab(main, 0).getView();
        AutoCompleteTextView desc = (AutoCompleteTextView) form.findViewById(R.id.etDescripcion);
        assertEquals("Lunch", desc.getAdapter().getItem(0));

        // Saving an empty form stores nothing and shows both missing-field messages in one text.
        Ui.menu(main, R.string.save);
        assertTrue(Ui.texts(main).contains("Enter a description.\nEnter an amount."));

        desc.setText("Lunch");
        amount(main, form, "12.5");
        // The month passed to onDateSet is 0-based, so 2 is March and the row is stored as
        // 2026-03-07.
        form.findViewById(R.id.fechaTextoEditConta).performClick();
        ((NewExpenseFragment) tab(main, 0)).onDateSet(null, 2026, 2, 7);
        form.findViewById(R.id.spCategorias).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the first two picker items, which the conta_categoria check below shows are Food
        // and Rent.
        picker.getListView().performItemClick(null, 0, 0);
        picker.getListView().performItemClick(null, 1, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.menu(main, R.string.save);

        form.findViewById(R.id.btnIncome).performClick();
        desc.setText("Salary");
        amount(main, form, "1000");
        ((Spinner) form.findViewById(R.id.spAccounts)).setSelection(1);
        // Ticking this makes the income row store ingreso 3 instead of 1, as the expected "Salary
        // 1000 TODAY 3 bank" row shows; setSelection(1) above picks Bank as its account.
        form.findViewById(R.id.chkSumTotalNew).performClick();
        Ui.menu(main, R.string.save);

        assertEquals(list("Lunch 12.5 2026-03-07 0 0", "Salary 1000 " + TODAY + " 3 " + bank),
                rows("select descripcion, cantidad, fecha, ingreso, id_cuenta from contabilidad where idcontabilidad>1 order by descripcion"));
        assertEquals(list(food + "", rent + ""), rows("select id_categoria from conta_categoria c, contabilidad e"
                + " where c.id_conta=e.idcontabilidad and descripcion='Lunch' and c.borrado=0 order by id_categoria"));
        // The form's saves reached the list through TabsPager's relay.
        assertEquals(list("Salary", "Lunch", "Lunch"), shown(main));
        // Row 1 is the Lunch just saved and not the seeded one: only the saved one has Food and
        // Rent linked.
        assertTrue(Ui.texts(row(main, 1)).containsAll(list("-12.50$", "Food, Rent")));
    }

    @Test
    public void listFiltersSearchesAndSortsWithTotals() throws Exception {
        long food = category("Food");
        seed(1, "Lunch", 12.5, TODAY, 0, 0);
        seed(2, "Salary", 1000, TODAY, 1, 0);
        seed(3, "Rent", 500, "2020-05-10", 0, 0);
        seed(4, "Transfer", 100, TODAY, 2, 0);
        seed(5, "Lunch box", 30, "2020-05-20", 0, 0);
        link(1, food);
        link(5, food);
        TabsPager main = Ui.main();
        TabsPager.mViewPager.setCurrentItem(1);
        ListExpenseFragment lista = (ListExpenseFragment) tab(main, 1);
        View v = lista.getView();
        // Totals check that follows: income 1000; expense 12.5+500+30 = 542.5; balance
        // 1000−542.5−100 = 357.5, so the type-2 transfer of 100 is subtracted only from the
        // balance.
        assertEquals(list("Transfer", "Salary", "Lunch", "Lunch box", "Rent"), shown(main));
        // Left out of the income and expense totals, the transfer still counts in the balance.
        assertEquals(list("1000.00$", "542.50$", "357.50$"), totals(main));

        // A range needs both dates: with the start alone the list stays as it was.
        filter(v, 5);
        // Month 4 is May, so this sets 15 May 2020 as the range start.
        pickDate(main, v, R.id.fecha1Conta, 2020, 4, 15);
        assertEquals(5, shown(main).size());
        // With the end at 31 May 2020, only Lunch box (20 May) falls inside; Rent (10 May) is
        // before the start.
        pickDate(main, v, R.id.fecha2Conta, 2020, 4, 31);
        assertEquals(list("Lunch box"), shown(main));

        filter(v, 0);
        // Spinner position 2 is the year 2020, as the next line checks. Only Lunch box (30) and
        // Rent (500) fall in it, so the expense is 530 and the balance −530.
        select(v, R.id.spano, 2);
        assertEquals("2020", ((Spinner) v.findViewById(R.id.spano)).getSelectedItem().toString());
        assertEquals(list("Lunch box", "Rent"), shown(main));
        assertEquals(list("0.00$", "530.00$", "-530.00$"), totals(main));
        // Filter positions 1, 2 and 3 each keep just the three entries dated TODAY.
        for (int thisMonthWeekAndToday = 1; thisMonthWeekAndToday <= 3; thisMonthWeekAndToday++) {
            filter(v, thisMonthWeekAndToday);
            assertEquals(list("Transfer", "Salary", "Lunch"), shown(main));
        }
        filter(v, 6);
        // Filter 6 together with the first category choice keeps the entries linked to Food: 1 and
        // 5.
        select(v, R.id.spcat, 1);
        assertEquals(list("Lunch", "Lunch box"), shown(main));

        filter(v, 4);
        // Search is case-insensitive here: "lunch" finds Lunch and Lunch box, whose 12.5 + 30 make
        // the 42.50 expense total.
        lista.onQueryTextChange("lunch");
        assertEquals(list("Lunch", "Lunch box"), shown(main));
        assertEquals(list("0.00$", "42.50$", "-42.50$"), totals(main));
        MenuItem onlyIncome = new RoboMenuItem(main).setTitle(R.string.solo_beneficios).setCheckable(true);
        choose(main, onlyIncome);
        assertEquals(list("Salary"), shown(main));
        // Choosing the same checkable item again turns the income-only view off, so the sort below
        // runs over all five rows.
        choose(main, onlyIncome);
        // Tapping the amount header sorts by amount, smallest first: 12.5, 30, 100, 500, 1000. The
        // second tap, after resume, reverses it.
        v.findViewById(R.id.tv_amount).performClick();
        assertEquals(list("Lunch", "Lunch box", "Transfer", "Rent", "Salary"), shown(main));
        // Left and come back to, the list keeps its sort.
        Instrumentation host = ReflectionHelpers.getField(main, "mInstrumentation");
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        AppStart.idle();
        assertEquals(list("Lunch", "Lunch box", "Transfer", "Rent", "Salary"), shown(main));
        v.findViewById(R.id.tv_amount).performClick();
        assertEquals(list("Salary", "Rent", "Transfer", "Lunch box", "Lunch"), shown(main));
    }

    @Test
    public void editsDeletesAndUndoesFromTheList() throws Exception {
        long food = category("Food");
        seed(1, "Lunch", 12.5, TODAY, 0, 0);
        seed(2, "Salary", 1000, TODAY, 1, 0);
        seed(3, "Transfer", 100, TODAY, 2, 0);
        link(1, food);
        TabsPager main = Ui.main();
        View form = tab(main, 0).getView();
        // Deleting an entry that was never saved asks nothing and deletes nothing.
        Ui.menu(main, R.string.delete);
        assertEquals(null, ShadowDialog.getLatestDialog());

        TabsPager.mViewPager.setCurrentItem(1);
        ListView l = listView(main);
        // In list order Transfer, Salary, Lunch, position 2 is Lunch. Tapping it moves the pager
        // to the form and fills the form with the entry.
        l.performItemClick(row(main, 2), 2, l.getItemIdAtPosition(2));
        AppStart.idle();
        assertEquals(0, TabsPager.mViewPager.getCurrentItem());
        assertEquals(list("Lunch", "12.50", "Food"), list(text(form, R.id.etDescripcion), text(form, R.id.etCantidad),
                ((Spinner) form.findViewById(R.id.spCategorias)).getSelectedItem().toString()));
        amount(main, form, "15");
        Ui.menu(main, R.string.save);
        // The edit rewrites the same row (15 in place of 12.5) instead of adding one, and nothing
        // is marked deleted yet.
        assertEquals(list("Lunch 15 0", "Salary 1000 0", "Transfer 100 0"),
                rows("select descripcion, cantidad, borrado from contabilidad order by descripcion"));

        // Deleted in the form, the entry leaves the list through TabsPager's relay.
        TabsPager.mViewPager.setCurrentItem(1);
        l.performItemClick(row(main, 1), 1, l.getItemIdAtPosition(1));
        AppStart.idle();
        assertEquals("Salary", text(form, R.id.etDescripcion));
        Ui.menu(main, R.string.delete);
        Ui.press(DialogAction.POSITIVE);
        assertEquals(list("Transfer", "Lunch"), shown(main));

        TabsPager.mViewPager.setCurrentItem(1);

        // The bulk delete of the shown entries needs two confirmations, hence the two presses.
        Ui.menu(main, R.string.delete_current_entries);
        Ui.press(DialogAction.POSITIVE);
        Ui.press(DialogAction.POSITIVE);
        assertEquals(list(), shown(main));
        tap(main.getWindow().getDecorView(), "Undo");
        AppStart.idle();
        assertEquals(list("Transfer", "Lunch"), shown(main));
        // Undone, the transfer is still left out of the income and expense totals.
        assertEquals(list("0.00$", "15.00$", "-115.00$"), totals(main));
        // Undo restores only the bulk deletion: Salary, deleted earlier from the form, keeps
        // borrado 1.
        assertEquals(list("Lunch 0 0", "Salary 1 1", "Transfer 2 0"),
                rows("select descripcion, ingreso, borrado from contabilidad order by descripcion"));
    }

    @Test
    public void summaryShowsPeriodsAndAccountBalances() throws Exception {
        long bank = account("Bank");
        seed(1, "Lunch", 12.5, TODAY, 0, 0);
        seed(2, "Salary", 1000, TODAY, 1, bank);
        seed(3, "Rent", 500, "2020-05-10", 0, 0);
        seed(4, "Transfer", 100, TODAY, 2, 0);
        seed(5, "Transfer", 100, TODAY, 3, bank);
        TabsPager main = Ui.main();
        TabsPager.mViewPager.setCurrentItem(2);
        AppStart.idle();
        // Today leaves out Rent (2020): income 1000, expense 12.5, balance 987.5. The all-time
        // totals are 1000, 512.5 and 487.5, so both transfer rows stay out of them.
        List<String> today = list("1000.00$", "12.50$", "987.50$");
        List<String> shownTotals = list("Totals", "Income", "1000.00$", "Expense", "512.50$", "Balance", "487.50$");
        for (String period : list("Today", "This week", "This month", "This year")) {
            shownTotals.add(period);
            shownTotals.addAll(today);
        }
        // Account balances do count transfers: Cash −12.5−500−100 = −612.50, Bank 1000+100 =
        // 1100.00.
        shownTotals.addAll(list("Accounts", "Cash", "-612.50$", "Bank", "1100.00$"));
        assertEquals(shownTotals, Ui.texts(tab(main, 2).getView()));

        // Deleted on the list, the entry leaves the summary shown next.
        TabsPager.mViewPager.setCurrentItem(1);
        ((ListExpenseFragment) tab(main, 1)).onContextItemSelected(contextItem(4, R.id.menuBorrar));
        Ui.press(DialogAction.POSITIVE);
        TabsPager.mViewPager.setCurrentItem(2);
        AppStart.idle();
        // Index 4 is the expense total shown after Totals, Income, its value and Expense. It drops
        // from 512.50 to 12.50, so context position 4 was Rent.
        assertEquals("12.50$", Ui.texts(tab(main, 2).getView()).get(4));

        // The periods follow the date while the app stays open: the summary's today is the list's,
        // on the clock of a zone a day behind, then of one a day ahead.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Each pass moves the default zone to one end of the clock range and seeds a coffee
            // dated with that zone's current date and time.
            for (int coffee = 1; coffee <= 2; coffee++) {
                TimeZone.setDefault(TimeZone.getTimeZone(coffee == 1 ? "Etc/GMT+12" : "Etc/GMT-14"));
                seed(5 + coffee, "Coffee", coffee, DateUtils.dcToSql(DateUtils.getDateTime()), 0, 0);
                TabsPager.mViewPager.setCurrentItem(1);
                filter(tab(main, 1).getView(), 3);
                TabsPager.mViewPager.setCurrentItem(2);
                AppStart.idle();
                // Index 9 is the Today expense (after Totals and Today's label and income),
                // compared with the expense total on the list filtered at position 3.
                assertEquals(totals(main).get(1), Ui.texts(tab(main, 2).getView()).get(9));
            }
        } finally {
            // Restored whatever happens, so later tests run in the original default zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void favouritesAreSavedAutofilledListedAndDeleted() throws Exception {
        seed(1, "Coffee", 3, "2020-05-10", 0, 0);
        TabsPager main = Ui.main();
        View form = tab(main, 0).getView();
        TabsPager.mViewPager.setCurrentItem(1);
        // Tapping the list row loads the seeded Coffee into the form, which the favourite action
        // then uses.
        listView(main).performItemClick(row(main, 0), 0, 1);
        Ui.menu(main, R.string.favorite);
        Ui.press(DialogAction.POSITIVE);
        assertTrue(Ui.texts(main).contains("Added to favourites"));
        Ui.menu(main, R.string.favorite);
        assertTrue(Ui.texts(main).contains("Already in your favourites"));

        Ui.menu(main, R.string.add_expense);
        ((TextView) form.findViewById(R.id.etDescripcion)).setText("Bus");
        amount(main, form, "2");
        Ui.menu(main, R.string.favorite);
        Ui.press(DialogAction.POSITIVE);
        // The new entry is unsaved, so the favourite is deferred until it is saved on the next
        // line.
        assertTrue(Ui.texts(main).contains("It will be added to favourites when you save the entry."));
        Ui.menu(main, R.string.save);

        Ui.menu(main, R.string.autofill);
        ListView favs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals(2, favs.getCount());
        // The dialog's order is not fixed by the test, so Coffee's position is found first.
        int coffee = favs.getItemAtPosition(0).toString().equals("Coffee") ? 0 : 1;
        favs.performItemClick(null, coffee, coffee);
        assertEquals(list("Coffee", "3.00"), list(text(form, R.id.etDescripcion), text(form, R.id.etCantidad)));
        Ui.menu(main, R.string.save);
        assertEquals(list("Bus 2", "Coffee 3", "Coffee 3"), rows("select descripcion, cantidad from contabilidad order by descripcion"));

        // A deleted entry leaves the favourites; the drawer offers them as it opens.
        TabsPager.mViewPager.setCurrentItem(1);
        int bus = shown(main).indexOf("Bus");
        ((ListExpenseFragment) tab(main, 1)).onContextItemSelected(contextItem(bus, R.id.menuBorrar));
        Ui.press(DialogAction.POSITIVE);
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        FavoritesActivity screen = (FavoritesActivity) Ui.drawer(main, EntryItem.MENU_FAVORITE);
        ListView shownFavs = (ListView) screen.findViewById(R.id.lv_favorites);
        // Deleting Bus from the list also removed its favourite, so only Coffee is listed.
        assertEquals(1, shownFavs.getCount());
        View coffeeRow = shownFavs.getAdapter().getView(0, null, shownFavs);
        assertEquals("Coffee", Ui.texts(coffeeRow).get(0));
        coffeeRow.findViewById(R.id.iv_delete).performClick();
        Ui.press(DialogAction.POSITIVE);
        assertEquals(0, shownFavs.getCount());
        assertEquals(null, Favorite.get(1));
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        TabsPager main = Ui.main();
        assertEquals(CategoriasActivity.class, Ui.drawer(main, EntryItem.MENU_CATEGORIA).getClass());
        assertEquals(CuentasActivity.class, Ui.drawer(main, EntryItem.MENU_CUENTAS).getClass());
        assertEquals(NotesActivity.class, Ui.drawer(main, EntryItem.MENU_NOTES).getClass());
        assertEquals(ChartActivity.class, Ui.drawer(main, EntryItem.MENU_CHART).getClass());
        assertEquals(PreferenciasActivity.class, Ui.drawer(main, EntryItem.MENU_PREFERENCIAS).getClass());
        assertEquals(RegistroActivity.class, Ui.drawer(main, EntryItem.MENU_SIGN).getClass());
        // For these screens only the intent that opens them is checked.
        assertEquals(DebtActivity.class.getName(), opened(main, EntryItem.MENU_DEUDAS).getComponent().getClassName());
        assertEquals(SyncActivity.class.getName(), opened(main, EntryItem.MENU_SYNC).getComponent().getClassName());
        assertEquals(DatabaseActivity.class.getName(), opened(main, EntryItem.MENU_BD).getComponent().getClassName());
        assertEquals("market://details?id=com.zennozo.condra", opened(main, EntryItem.MENU_RATE).getDataString());
        Intent share = opened(main, EntryItem.MENU_SHARE).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zennozo.condra"));
        // The about entry starts no activity, so opened returns null; a dialog shows instead.
        assertEquals(null, opened(main, EntryItem.MENU_SOBRE));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ---- helpers ----

    static Fragment tab(TabsPager main, int i) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>".
        // The result is null for a page not yet created.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    static ListView listView(TabsPager main) {
        return (ListView) tab(main, 1).getView().findViewById(R.id.list);
    }

    /** The row of the list at that position, as the list shows it. */
    static View row(TabsPager main, int i) {
        ListView l = listView(main);
        // A null convertView makes the adapter build a fresh row, so any position can be read,
        // even one off screen.
        return l.getAdapter().getView(i, null, l);
    }

    /** The descriptions the list shows, in order. */
    static List<String> shown(TabsPager main) {
        List<String> shown = new ArrayList<>();
        // Reads the count and every row again on each call, so it reflects the adapter's current
        // data.
        for (int i = 0; i < listView(main).getCount(); i++)
            shown.add(((TextView) row(main, i).findViewById(R.id.lDescripcion)).getText().toString());
        return shown;
    }

    /** Income, expense and balance of the list's totals bar. */
    static List<String> totals(TabsPager main) {
        View v = tab(main, 1).getView();
        return list(text(v, R.id.txtBen), text(v, R.id.txtGas), text(v, R.id.tvTotalBalance));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void filter(View lista, int position) throws InterruptedException {
        select(lista, R.id.spFiltro, position);
    }

    static void select(View v, int spinner, int position) throws InterruptedException {
        ((Spinner) v.findViewById(spinner)).setSelection(position);
        AppStart.idle();
    }

    /** Taps a date icon of the list and sets the date on the picker (month 0-based, as its dialog). */
    static void pickDate(TabsPager main, View lista, int icon, int year, int month, int day) throws InterruptedException {
        lista.findViewById(icon).performClick();
        AppStart.idle();
        ((DatePickerDialogFragment) main.getSupportFragmentManager().findFragmentByTag("date_picker"))
                .onDateSet(null, year, month, day);
        AppStart.idle();
    }

    /** Chooses an options menu item, keeping its check mark as the menu does. */
    static void choose(TabsPager main, MenuItem item) throws InterruptedException {
        // Going through onMenuItemSelected with the options panel feature reaches
        // onOptionsItemSelected the way a real menu tap does.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        AppStart.idle();
    }

    /** Taps the amount field and types the number on the picker's keys. */
    static void amount(TabsPager main, View form, String number) throws InterruptedException {
        form.findViewById(R.id.etCantidad).performClick();
        AppStart.idle();
        // The number picker is a DialogFragment tagged "number_dialog". Each character, "."
        // included, must match a key label, or tap throws.
        View keys = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("number_dialog"))
                .getDialog().getWindow().getDecorView();
        for (char c : number.toCharArray())
            tap(keys, String.valueOf(c));
        tap(keys, "OK");
        AppStart.idle();
    }

    static void tap(View root, String text) {
        // Clicks the first touchable TextView whose text is exactly the given one and stops there.
        // The error lists all visible texts to help spot a mismatch.
        for (View v : root.getTouchables())
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        throw new AssertionError("no " + text + " in " + Ui.texts(root));
    }

    /** The context menu item of that list row, as a long press gives it. */
    static MenuItem contextItem(final int position, int id) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // A long press normally supplies this info. The row view is null and the position
                // also serves as the id, which is enough for onContextItemSelected to find the
                // row.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** Taps a drawer entry without building the screen; the intent it started, if any. */
    static Intent opened(TabsPager main, int entry) {
        ListView l = (ListView) main.findViewById(R.id.left_drawer);
        // Clicks every drawer item with that entry id, not only the first.
        for (int i = 0; i < l.getCount(); i++)
            if (l.getItemAtPosition(i) instanceof EntryItem && ((EntryItem) l.getItemAtPosition(i)).id == entry)
                l.performItemClick(null, i, i);
        // Returns null when the click started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static List<String> list(String... items) {
        // A mutable copy, so callers such as the summary test can add to it.
        return new ArrayList<>(Arrays.asList(items));
    }

    static void link(long conta, long category) {
        ContentValues v = new ContentValues();
        // Builds the link's id from both ids: entry 1 with category 100 gives 1100, unique as long
        // as category ids stay below 1000.
        v.put("id_conta_categoria", conta * 1000 + category);
        v.put("id_conta", conta);
        v.put("id_categoria", category);
        insert("conta_categoria", v);
    }

    /**
     * The ingreso codes used here are 0 expense, 1 income, 2 and 3 the two transfer sides; account
     * 0 is cash. The date goes in as the given yyyy-MM-dd string.
     */
    static void seed(long id, String desc, double amount, String date, int ingreso, long account) {
        ContentValues v = new ContentValues();
        v.put("idcontabilidad", id);
        v.put("descripcion", desc);
        v.put("cantidad", amount);
        v.put("fecha", date);
        v.put("ingreso", ingreso);
        v.put("id_cuenta", account);
        insert("contabilidad", v);
    }

    static long category(String name) {
        return named("categoria", "id_categoria", 100, name);
    }

    static long account(String name) {
        return named("cuenta", "id_cuenta", 200, name);
    }

    static long named(String table, String idColumn, long firstId, String name) {
        // Ids follow on from firstId by the number of rows already in the table, so successive
        // calls on one table get consecutive ids.
        long id = firstId + rows("select * from " + table).size();
        ContentValues v = new ContentValues();
        v.put(idColumn, id);
        v.put("descripcion", name);
        insert(table, v);
        return id;
    }

    static void insert(String table, ContentValues v) {
        SQLiteDatabase db = Sql.conn();
        // Each insert opens and closes its own connection, so the row is in the database before
        // the screens read it.
        db.insert(table, null, v);
        db.close();
    }

    /** Each row of the query, its columns joined by spaces. */
    static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = Sql.conn();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++)
                row.append(i > 0 ? " " : "").append(c.getString(i));
            rows.add(row.toString());
        }
        c.close();
        db.close();
        return rows;
    }
}
