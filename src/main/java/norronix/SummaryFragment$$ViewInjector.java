/*
 * Binds the summary layout's five views into SummaryFragment's fields by id and, through reset,
 * clears them again. Each lookup is required: a missing id fails with the quoted field name in the
 * message, and a view of another type fails at its cast. reset sets every field to null so the
 * views can be released.
 */
package norronix;

import android.view.View;

import butterknife.ButterKnife;

import com.zennozo.condra.R;

public class SummaryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SummaryFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_summary_items, "field 'llSummaryItems'");
    target.llSummaryItems = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tvIBalance, "field 'tvIBalance'");
    target.tvIBalance = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tvEBalance, "field 'tvEBalance'");
    target.tvEBalance = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tvTBalance, "field 'tvTBalance'");
    target.tvTBalance = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ll_accounts, "field 'llAccounts'");
    target.llAccounts = (android.widget.LinearLayout) view;
  }

  public static void reset(SummaryFragment target) {
    target.llSummaryItems = null;
    target.tvIBalance = null;
    target.tvEBalance = null;
    target.tvTBalance = null;
    target.llAccounts = null;
  }
}
