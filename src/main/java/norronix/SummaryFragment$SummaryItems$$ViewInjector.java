/*
 * Fills one summary row holder with its four TextViews, looked up by id in the given source; a
 * missing id fails with the quoted field name, and a view of another type fails at its cast. reset
 * nulls all four fields.
 */
package norronix;

import android.view.View;

import butterknife.ButterKnife;

import com.zennozo.condra.R;

public class SummaryFragment$SummaryItems$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SummaryFragment.SummaryItems target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_summary_title, "field 'title'");
    target.title = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_summary_income, "field 'income'");
    target.income = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_summary_expense, "field 'expense'");
    target.expense = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_summary_total, "field 'total'");
    target.total = (android.widget.TextView) view;
  }

  public static void reset(SummaryFragment.SummaryItems target) {
    target.title = null;
    target.income = null;
    target.expense = null;
    target.total = null;
  }
}
