/*
 * Binds the annotated view fields of ChartActivity to views in its layout. inject looks up eleven
 * views by id through the ButterKnife finder, casts each one to its field's type and stores it on
 * the target. reset sets the same eleven fields back to null.
 */
package norronix;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

public class ChartActivity$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so a missing id makes the finder fail and puts the quoted
   * field description in its message. A view whose class differs from the field type throws
   * ClassCastException at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final norronix.ChartActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnOkChart, "field 'btnOk'");
    target.btnOk = (ButtonFlat) view;
    view = finder.findRequiredView(source, R.id.spAnoChart, "field 'spAno'");
    target.spAno = (Spinner) view;
    view = finder.findRequiredView(source, R.id.spMonthChart, "field 'spMonthChart'");
    target.spMonthChart = (Spinner) view;
    view = finder.findRequiredView(source, R.id.rbCategory, "field 'rbCategory'");
    target.rbCategory = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.rbIncome, "field 'rbIncome'");
    target.rbIncome = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.ll_charts, "field 'll_charts'");
    target.ll_charts = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_chart_filters, "field 'll_chart_filters'");
    target.ll_chart_filters = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.rbExpenseChart, "field 'rbExpenseChart'");
    target.rbExpenseChart = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.line_chart, "field 'lineChart'");
    target.lineChart = (LineChart) view;
    view = finder.findRequiredView(source, R.id.pie_chart, "field 'pieChart'");
    target.pieChart = (PieChart) view;
    view = finder.findRequiredView(source, R.id.ll_expense_income_filter, "field 'llExpenseIncomeFilter'");
    target.llExpenseIncomeFilter = (LinearLayout) view;
  }

  /**
   * After this call every bound field is null, so any code that still reads one of them, such as a
   * chart listener, would get a NullPointerException.
   */
  public static void reset(norronix.ChartActivity target) {
    target.btnOk = null;
    target.spAno = null;
    target.spMonthChart = null;
    target.rbCategory = null;
    target.rbIncome = null;
    target.ll_charts = null;
    target.ll_chart_filters = null;
    target.rbExpenseChart = null;
    target.lineChart = null;
    target.pieChart = null;
    target.llExpenseIncomeFilter = null;
  }
}
