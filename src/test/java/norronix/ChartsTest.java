/*
 * Movements are recorded straight into the database through ListScreensTest.record. The charts
 * screen is then opened from the drawer, OK is tapped, and the data each chart view was given is
 * read back by reflection. One test covers the empty case, the monthly line chart, and the
 * category pie chart for a year and for a single month. Each step waits through idle(), which lets
 * background work finish and then moves the main looper's clock forward.
 */
package norronix;

import static norronix.ListScreensTest.EXPENSE;
import static norronix.ListScreensTest.EXPENSE_EXCLUDED;
import static norronix.ListScreensTest.INCOME;
import static norronix.ListScreensTest.record;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import Objetos.Categoria;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.zennozo.condra.R;

import item.EntryItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The charts screen draws what the user recorded: a year's monthly income, expense and net, and
 * the spending of a year or a month by category.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    @Test
    public void lineAndPieChartsSumTheRecordedMovements() throws Exception {
        TabsPager main = Ui.main();
        Activity a = Ui.drawer(main, EntryItem.MENU_CHART);
        // Nothing recorded: there is no year to choose, and OK shows no chart.
        ok(a);
        // With nothing recorded, the filter panel stays open and the chart area stays hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_chart_filters).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_charts).getVisibility());
        // Closes this instance; the screen is opened again once the records exist.
        a.finish();

        // The categories are saved before the records that refer to them.
        Categoria food = new Categoria(11, "Food"), rent = new Categoria(12, "Rent");
        food.saveCategoria(main);
        rent.saveCategoria(main);
        // Worked sums for 2025: March has 12.75 of income and 10 of expense. April has 5.25 + 100
        // + 7 = 112.25 of expense. The 50 of excluded expense and the 2024 record add nothing to
        // the 2025 chart.
        record(1, "2025-03-05", "salary", 12.75, INCOME, 0);
        record(2, "2025-03-20", "bread", 10, EXPENSE, 0, food);
        record(3, "2025-04-07", "gas", 5.25, EXPENSE, 0, rent);
        record(4, "2025-04-08", "flat", 100, EXPENSE, 0, rent);
        record(5, "2025-04-09", "to savings", 50, EXPENSE_EXCLUDED, 0, food);
        record(6, "2024-04-07", "gas", 3, EXPENSE, 0, rent);
        // Moved from Food to Rent: it counts for Rent only.
        record(7, "2025-04-10", "rice", 7, EXPENSE, 0, food);
        record(7, "2025-04-10", "rice", 7, EXPENSE, 0, rent);

        a = Ui.drawer(main, EntryItem.MENU_CHART);
        // The spinner shows 2025 selected, even though 2024 also has a record.
        assertEquals("2025", ((Spinner) a.findViewById(R.id.spAnoChart)).getSelectedItem().toString());
        ok(a);
        // The three data sets are income, expense and net in that order. Entries start with
        // January, so index 2 is March and index 3 is April.
        List<LineDataSet> sets = ((LineData) data(a, R.id.line_chart)).getDataSets();
        assertEquals(Arrays.asList(0f, 0f, 12.75f, 0f, 0f), values(sets.get(0).getEntries()).subList(0, 5));
        assertEquals(Arrays.asList(0f, 0f, 10f, 112.25f, 0f), values(sets.get(1).getEntries()).subList(0, 5));
        // Net is income minus expense: March 12.75 − 10 = 2.75, April 0 − 112.25 = −112.25.
        assertEquals(Arrays.asList(0f, 0f, 2.75f, -112.25f, 0f), values(sets.get(2).getEntries()).subList(0, 5));

        // Back and a full idle run before the next filter is chosen.
        a.onBackPressed();
        idle();
        ((RadioButton) a.findViewById(R.id.rbCategory)).setChecked(true);
        ok(a);
        PieData pie = (PieData) data(a, R.id.pie_chart);
        // Food has only the 10 of bread: the savings transfer is excluded and the rice moved to
        // Rent. Rent has 5.25 + 100 + 7 = 112.25; the 2024 gas falls outside the year.
        assertEquals(Arrays.asList("Food", "Rent"), pie.getXVals());
        assertEquals(Arrays.asList(10f, 112.25f), values(pie.getDataSet().getEntries()));

        a.onBackPressed();
        idle();
        // The month is chosen by its label. If no item reads "March 2025", the selection stays as
        // it was and the assertions below fail.
        Spinner month = (Spinner) a.findViewById(R.id.spMonthChart);
        for (int i = 0; i < month.getCount(); i++)
            if (month.getItemAtPosition(i).toString().equals("March 2025"))
                month.setSelection(i);
        ok(a);
        pie = (PieData) data(a, R.id.pie_chart);
        // In March only the bread was spent, so the pie has the single Food slice of 10.
        assertEquals(Arrays.asList("Food"), pie.getXVals());
        assertEquals(Arrays.asList(10f), values(pie.getDataSet().getEntries()));
    }

    /** Taps OK and lets the filter panel fold away. */
    private static void ok(Activity a) throws InterruptedException {
        a.findViewById(R.id.btnOkChart).performClick();
        idle();
    }

    /**
     * After AppStart.idle, the main looper clock moves forward two seconds so that delayed posts,
     * such as the panel folding, also run.
     */
    private static void idle() throws InterruptedException {
        AppStart.idle();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The data the chart stand-in was given to draw. */
    private static Object data(Activity a, int chart) throws ReflectiveOperationException {
        View v = a.findViewById(chart);
        assertEquals(View.VISIBLE, v.getVisibility());
        // getDeclaredField looks only at the view's own runtime class, so the "data" field must be
        // declared there and not in a superclass.
        Field f = v.getClass().getDeclaredField("data");
        f.setAccessible(true);
        return f.get(v);
    }

    /**
     * Keeps only each entry's value, in entry order.
     */
    private static List<Float> values(List<Entry> entries) {
        List<Float> values = new ArrayList<>();
        for (Entry e : entries)
            values.add(e.getVal());
        return values;
    }
}
