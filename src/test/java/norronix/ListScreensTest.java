package norronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import Objetos.BaseObject;
import Objetos.Categoria;
import Objetos.Contabilidad;
import Objetos.Cuenta;
import Objetos.Note;

import com.afollestad.materialdialogs.DialogAction;
import com.zennozo.condra.R;

import item.EntryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import utilidades.DateUtils;
import utilidades.Datos;
import utilidades.Sql;
import utilidades.Utilidades;

/**
 * The list screens the main screen's drawer opens (categories, accounts, notes): their rows and
 * balances, the default account, transfers and turning a category into an account.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Codes of the movement's ingreso column, as record passes them on. A transfer left out of the
     * totals writes 2 on the side it leaves and 3 on the side it reaches.
     */
    static final int EXPENSE = 0, INCOME = 1, EXPENSE_EXCLUDED = 2;

    @Test
    public void categoriesAreAddedRenamedDeletedAndShowTheirBalance() throws Exception {
        TabsPager main = Ui.main();
        Activity a = Ui.drawer(main, EntryItem.MENU_CATEGORIA);
        addTwoAndRename(a, "Food", "Rent", "Home");
        // Rent was renamed in place, so there are two categories, not three.
        assertEquals(Arrays.asList("Food", "Home"), names(Categoria.getCategorias()));

        Categoria food = (Categoria) Categoria.getCategorias().get(0);
        // Food's balance is the income minus the expense: 4 - 10 = -6.00$.
        record(1, "2025-03-05", "bread", 10, EXPENSE, 0, food);
        record(2, "2025-03-06", "refund", 4, INCOME, 0, food);
        // Opened again, so the rows are built after the movements were stored.
        a.finish();
        a = Ui.drawer(main, EntryItem.MENU_CATEGORIA);
        assertEquals("-6.00$", after(Ui.texts(a), "Food"));
        // A category with no movement shows 0.00$.
        assertEquals("0.00$", after(Ui.texts(a), "Home"));

        delete(row(a, "Home"));
        assertEquals(Arrays.asList("Food"), names(Categoria.getCategorias()));
        assertFalse(Ui.texts(a).contains("Home"));

        // A category stored with id 0, listed after the other one, is the one left out.
        ContentValues zero = new ContentValues();
        zero.put("id_categoria", 0);
        zero.put("descripcion", "Travel");
        // Written straight to the table, past saveCategoria.
        MainScreenTest.insert("categoria", zero);
        a.finish();
        List<String> texts = Ui.texts(Ui.drawer(main, EntryItem.MENU_CATEGORIA));
        assertTrue(texts.contains("Food"));
        assertFalse(texts.contains("Travel"));
    }

    @Test
    public void accountsAreAddedRenamedDeletedAndTheDefaultOneFiltersTheList() throws Exception {
        TabsPager main = Ui.main();
        Activity a = Ui.drawer(main, EntryItem.MENU_CUENTAS);
        addTwoAndRename(a, "Bank", "Card", "Visa");
        delete(row(a, "Visa"));
        // Cash is there from the start and stays first. It is the account with id 0, which
        // record's account 0 points to.
        assertEquals(Arrays.asList("Cash", "Bank"), names(Cuenta.getCuentas()));

        long bank = Cuenta.getCuentas().get(1).id;
        record(1, "2025-03-05", "bread", 4.5, EXPENSE, bank);
        record(2, "2025-03-05", "salary", 100, INCOME, 0);
        a.finish();
        a = Ui.drawer(main, EntryItem.MENU_CUENTAS);
        List<String> texts = Ui.texts(a);
        // Cash holds the 100 salary and Bank the 4.50 bread.
        assertEquals("100.00$", after(texts, "Cash"));
        assertEquals("-4.50$", after(texts, "Bank"));
        TextView total = (TextView) a.findViewById(R.id.tvTotalBalance);
        // The total of all accounts is 100 - 4.50 = 95.50$, shown in green.
        assertEquals("95.50$", total.getText().toString());
        assertEquals(a.getResources().getColor(R.color.verde), total.getCurrentTextColor());

        // The star makes Bank the default account: the expense list shows only its movements.
        row(a, "Bank").findViewById(R.id.iv_default).performClick();
        AppStart.idle();
        // The default is kept as a preference, read with -1 when none is set.
        assertEquals(bank, Utilidades.getPreference().getLong("defaultAccount", -1));
        texts = Ui.texts(main);
        assertTrue(texts.contains("Current account: Bank"));
        assertTrue(texts.contains("bread"));
        assertFalse(texts.contains("salary"));
        // Tapped again, it is no longer the default.
        row(a, "Bank").findViewById(R.id.iv_default).performClick();
        AppStart.idle();
        // Untapped, the default is -1 again and the list shows every account's movements.
        assertEquals(-1, Datos.CUENTA_DEFECTO);
        assertTrue(Ui.texts(main).contains("salary"));

        // An account saved before it has an id is added, with one of its own.
        new Cuenta(0, "Wallet").saveCuenta(a);
        assertEquals(Arrays.asList("Cash", "Bank", "Wallet"), names(Cuenta.getCuentas()));
    }

    @Test
    public void transferWritesTwoMovementsAndHonoursExcludeFromTotals() throws Exception {
        TabsPager main = Ui.main();
        Activity a = Ui.drawer(main, EntryItem.MENU_CUENTAS);
        menu(a, R.string.transfer);
        // With Cash as the only account there is nothing to transfer to, so a message shows
        // instead of the dialog.
        assertTrue(Ui.texts(a).contains(a.getString(R.string.no_accounts)));
        assertNull(ShadowDialog.getLatestDialog());

        add(a, "Bank");
        add(a, "Wallet");
        // This moves 25.5 from position 1 (Bank) to position 0 (Cash), left out of the totals.
        transfer(a, 1, 0, "25.5", true);
        // Both movements share one description, and the distinct query lists it once.
        assertEquals(Arrays.asList("Transfer from Bank to Cash"), descriptions());
        // Leaving it out of the totals writes the codes 2 (out) and 3 (in); balances count both.
        long bank = Cuenta.getCuentas().get(1).id;
        // Bank's outgoing movement is written before Cash's incoming one.
        assertEquals(Arrays.asList(bank + " 2 25.5", "0 3 25.5"), movements());
        List<String> texts = Ui.texts(a);
        // Each side counts in its own account's balance: +25.50 for Cash, -25.50 for Bank.
        assertEquals("25.50$", after(texts, "Cash"));
        assertEquals("-25.50$", after(texts, "Bank"));
        TextView total = (TextView) a.findViewById(R.id.tvTotalBalance);
        assertEquals(a.getResources().getColor(R.color.rojo), total.getCurrentTextColor());

        // The same account on both sides writes nothing.
        transfer(a, 1, 1, "5", false);
        assertEquals(2, movements().size());
        // The dialog still showing after the refused transfer is dismissed, so the next
        // getLatestDialog finds the new transfer dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Not left out of the totals: Cash writes the plain expense code 0, and Bank the income
        // code 1.
        transfer(a, 0, 1, "10", false);
        // cantidad comes back as a real, so 10 reads "10.0".
        assertEquals(Arrays.asList(bank + " 2 25.5", "0 3 25.5", "0 0 10.0", bank + " 1 10.0"), movements());
        // Bank: -25.50 + 10 = -15.50$.
        assertEquals("-15.50$", after(Ui.texts(a), "Bank"));

        // The list rebuilt after a transfer still saves and deletes its rows.
        save(row(a, "Bank"), "Savings");
        delete(row(a, "Wallet"));
        assertEquals(Arrays.asList("Cash", "Savings"), names(Cuenta.getCuentas()));
        // The renamed account keeps its movements and its balance.
        assertEquals("-15.50$", after(Ui.texts(a), "Savings"));
    }

    @Test
    public void aCategoryBecomesAnAccountWithItsMovements() throws Exception {
        TabsPager main = Ui.main();
        Activity a = Ui.drawer(main, EntryItem.MENU_CUENTAS);
        menu(a, R.string.convert_category);
        // With no category to convert, the dialog only asks to add categories.
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(a.getString(R.string.add_categories_dialog)));
        ShadowDialog.getLatestDialog().dismiss();

        // Fixed ids let the same objects be given to record to check them.
        Categoria food = new Categoria(11, "Food"), rent = new Categoria(12, "Rent");
        food.saveCategoria(a);
        rent.saveCategoria(a);
        record(1, "2025-03-05", "bread", 4.5, EXPENSE, 0, food);
        // rice was in Food and is now in Rent only: it stays in cash.
        record(2, "2025-03-05", "rice", 3, EXPENSE, 0, food);
        // The same id 2 is saved again, this time with only Rent given.
        record(2, "2025-03-05", "rice", 3, EXPENSE, 0, rent);

        menu(a, R.string.convert_category);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bCancelar).performClick();
        // Cancel closes the dialog without converting anything.
        assertFalse(d.isShowing());
        menu(a, R.string.convert_category);
        d = ShadowDialog.getLatestDialog();
        // The first category is chosen unless another one is picked.
        assertEquals("Food", ((Spinner) d.findViewById(R.id.spCat)).getSelectedItem().toString());
        d.findViewById(R.id.bAceptar).performClick();
        // Accepting opens a confirmation alert; the conversion runs from its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();

        assertFalse(d.isShowing());
        // Food joins the accounts, after Cash.
        assertEquals(Arrays.asList("Cash", "Food"), names(Cuenta.getCuentas()));
        // Only bread, whose one category was Food, moves to the new account: -4.50$. Rice keeps
        // Cash at -3.00$.
        assertEquals("-4.50$", after(Ui.texts(a), "Food"));
        assertEquals("-3.00$", after(Ui.texts(a), "Cash"));
    }

    @Test
    public void notesAreAddedEditedAndDeleted() throws Exception {
        TabsPager main = Ui.main();
        Activity a = Ui.drawer(main, EntryItem.MENU_NOTES);
        addTwoAndRename(a, "Buy milk", "Pay the rent", "Pay the rent on Monday");
        delete(row(a, "Buy milk"));
        // Pay the rent was renamed and Buy milk deleted, so one note is left.
        assertEquals(Arrays.asList("Pay the rent on Monday"), names(Note.getAll()));
        a.finish();
        // A note stored with id 0, listed after the other one, is the one left out.
        ContentValues zero = new ContentValues();
        zero.put("id", 0);
        zero.put("description", "Water the plants");
        // Written straight to the table with id 0.
        MainScreenTest.insert("note", zero);
        List<String> texts = Ui.texts(Ui.drawer(main, EntryItem.MENU_NOTES));
        assertTrue(texts.contains("Pay the rent on Monday"));
        assertFalse(texts.contains("Buy milk"));
        assertFalse(texts.contains("Water the plants"));
    }

    @Test
    public void aNewRowBelowTheScreenIsFocusedOnlyByTheScrollToIt() throws Exception {
        TabsPager main = Ui.main();
        // Twenty notes fill more than the screen, so a new row at the end lands below it.
        for (int i = 10; i < 30; i++)
            new Note(i, "Note " + i).add();
        Activity a = Ui.drawer(main, EntryItem.MENU_NOTES);
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
        a.findViewById(R.id.addButton).performClick();
        // The keyboard opens only once the scroll to the new row has run.
        scrolled();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The new row is the one whose name is still empty.
        save(row(a, ""), "Water the plants");
        // Once saved, the user closes the keyboard and scrolls: it stays closed.
        imm.hideSoftInputFromWindow(list(a).getWindowToken(), 0);
        list(a).smoothScrollBy(-30, 50);
        scrolled();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void rowsRecycledByScrollingSaveTheirOwnName() throws Exception {
        TabsPager main = Ui.main();
        // All three screens get the same ids, 10 to 19: ten rows each.
        for (long id = 10; id < 20; id++) {
            new Categoria(id, "Item " + id).saveCategoria(main);
            new Cuenta(id, "Item " + id).saveCuenta(main);
            new Note(id, "Item " + id).save();
        }
        for (int entry : new int[]{EntryItem.MENU_CATEGORIA, EntryItem.MENU_CUENTAS, EntryItem.MENU_NOTES}) {
            Activity a = Ui.drawer(main, entry);
            ListView list = list(a);
            // One row's height, so each scroll moves whole rows.
            int h = list.getChildAt(0).getHeight();
            // A fling three rows down, then back a row at a time: the rows come back in another
            // order, the first one with the second one's delete icon.
            for (int dy : new int[]{3 * h, -h, -h, -h})
                list.scrollListBy(dy);
            // Whichever item this recycled row now shows, the new name must be stored for that
            // item. Each list then holds "Renamed".
            save(list.getChildAt(1), "Renamed");
            a.finish();
        }
        assertTrue(names(Categoria.getCategorias()).contains("Renamed"));
        assertTrue(names(Cuenta.getCuentas()).contains("Renamed"));
        assertTrue(names(Note.getAll()).contains("Renamed"));
    }

    // ---- what the user does on these screens

    /**
     * Saves a new row without a name (refused), tries a second new row (refused while one is
     * unsaved), names the first, then adds the second and renames it.
     */
    static void addTwoAndRename(Activity a, String first, String second, String renamed)
            throws InterruptedException {
        // An empty name is refused with the eDesc message, and the row stays unsaved.
        add(a, "");
        assertTrue(Ui.texts(a).contains(a.getString(R.string.eDesc)));
        // A second add while that row is unsaved is refused with elemento_sin_guardar.
        a.findViewById(R.id.addButton).performClick();
        assertTrue(Ui.texts(a).contains(a.getString(R.string.elemento_sin_guardar)));
        save(row(a, ""), first);
        add(a, second);
        save(row(a, second), renamed);
    }

    /** Taps the add button, types the name in the new row and taps its save icon. */
    static void add(Activity a, String name) throws InterruptedException {
        a.findViewById(R.id.addButton).performClick();
        // The new row must be laid out before the last child is read.
        AppStart.idle();
        ListView list = list(a);
        // The new row is taken as the list's last visible child.
        save(list.getChildAt(list.getChildCount() - 1), name);
    }

    /** Lets a smooth scroll of the list run to its end. */
    static void scrolled() throws InterruptedException {
        // This runs two seconds of main-looper time, then whatever was posted meanwhile.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppStart.idle();
    }

    /** Types the name in the row and taps its save icon. */
    static void save(View row, String name) throws InterruptedException {
        ((EditText) view(row, R.id.et_descripcion, R.id.et_descripcionCu)).setText(name);
        view(row, R.id.iv_edit, R.id.iv_editCu).performClick();
        AppStart.idle();
    }

    /** Taps the row's delete icon and confirms. */
    static void delete(View row) throws InterruptedException {
        view(row, R.id.iv_delete, R.id.iv_deleteCu).performClick();
        Ui.press(DialogAction.POSITIVE);
    }

    /** The row of the screen's list whose name field holds that text. */
    static View row(Activity a, String name) {
        ListView list = list(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows laid out on screen are searched; a row scrolled away is not found.
            if (((EditText) view(row, R.id.et_descripcion, R.id.et_descripcionCu)).getText().toString().equals(name))
                return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** The row's view with the first id, or else the second (the accounts rows have their own ids). */
    static View view(View row, int id, int accountsId) {
        View v = row.findViewById(id);
        return v != null ? v : row.findViewById(accountsId);
    }

    static ListView list(Activity a) {
        for (int id : new int[]{R.id.lv_categorias, R.id.lv_cuentas, R.id.lv_note})
            if (a.findViewById(id) != null)
                return (ListView) a.findViewById(id);
        throw new AssertionError("no list");
    }

    /** This screen's options menu item with that title, chosen; the screen tells items by id. */
    static void menu(Activity a, int title) throws InterruptedException {
        // A fresh menu is built by the screen's own onCreateOptionsMenu, so the chosen item
        // carries the id the screen checks.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(a.getString(title))) {
                a.onOptionsItemSelected(menu.getItem(i));
                AppStart.idle();
                return;
            }
        throw new AssertionError("no menu item " + a.getString(title));
    }

    /** The transfer dialog: from and to are positions in the account list (0 is cash). */
    static void transfer(Activity a, int from, int to, String amount, boolean exclude) throws InterruptedException {
        menu(a, R.string.transfer);
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spCat)).setSelection(from);
        ((Spinner) d.findViewById(R.id.spAccountTransfer)).setSelection(to);
        ((EditText) d.findViewById(R.id.etAmountTransfer)).setText(amount);
        ((CheckBox) d.findViewById(R.id.chkSumTotal)).setChecked(exclude);
        // Accept writes the movements, or writes nothing when both sides are the same account.
        d.findViewById(R.id.bAceptar).performClick();
        AppStart.idle();
    }

    /** The text shown right after label, as a row's balance after its name. */
    static String after(List<String> texts, String label) {
        // If label is not shown, indexOf gives -1 and this returns the first text instead of
        // failing.
        return texts.get(texts.indexOf(label) + 1);
    }

    static List<String> names(List<BaseObject> items) {
        List<String> names = new ArrayList<>();
        for (BaseObject item : items)
            names.add(item.description);
        return names;
    }

    // ---- rows as the expense form stores them

    /**
     * Saves a movement as NewExpenseFragment.saveConta does (every category, those given checked);
     * the date as yyyy-MM-dd.
     */
    static void record(long id, String date, String desc, double amount, int type, long account,
                       Categoria... checked) {
        // The date comes in as yyyy-MM-dd and is stored in Datos.DATE_FORMAT.
        Contabilidad c = new Contabilidad(id, DateUtils.getDate(date, "yyyy-MM-dd", Datos.DATE_FORMAT),
                desc, amount, Contabilidad.getBool(type));
        c.setIngresoInt(type);
        c.id_cuenta = account;
        c.arrCategoria = new ArrayList<>();
        // Every category goes into arrCategoria; checked marks only the given ones.
        for (BaseObject o : Categoria.getCategorias()) {
            Categoria cat = (Categoria) o;
            for (Categoria given : checked)
                cat.checked |= given.id == cat.id;
            c.arrCategoria.add(cat);
        }
        c.save();
    }

    static List<String> descriptions() {
        // borrado=0 skips deleted movements.
        return query("select distinct descripcion from contabilidad where borrado=0");
    }

    /** Each live movement as "account type amount", in the order written. */
    static List<String> movements() {
        // SQLite's || joins the columns into one string, e.g. "0 3 25.5".
        return query("select id_cuenta||' '||ingreso||' '||cantidad from contabilidad where borrado=0 order by idcontabilidad");
    }

    static List<String> query(String sql) {
        SQLiteDatabase db = Sql.conn();
        Cursor c = db.rawQuery(sql, null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext())
            rows.add(c.getString(0));
        c.close();
        // Each query opens and closes its own connection.
        db.close();
        return rows;
    }
}
