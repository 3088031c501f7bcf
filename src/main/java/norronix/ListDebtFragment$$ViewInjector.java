/*
 * Binds the views of a ListDebtFragment layout to its fields, and clears those fields again.
 * inject looks up each view id in source through the ButterKnife finder, casts the view to the
 * field's widget type and assigns it. reset sets the same eleven fields back to null.
 */
package norronix;

import android.view.View;

import butterknife.ButterKnife;

import com.zennozo.condra.R;

public class ListDebtFragment$$ViewInjector {
  /**
   * findRequiredView does not return null for a missing id; it fails and uses the quoted field
   * name in its message. So a layout without any one of these ids stops the whole binding.
   */
  public static void inject(ButterKnife.Finder finder, final norronix.ListDebtFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rbDeb, "field 'mRbDeb'");
    target.mRbDeb = (android.widget.RadioButton) view;
    view = finder.findRequiredView(source, R.id.rbCred, "field 'mRbCred'");
    target.mRbCred = (android.widget.RadioButton) view;
    view = finder.findRequiredView(source, R.id.rbPaid, "field 'mRbPaid'");
    target.mRbPaid = (android.widget.RadioButton) view;
    view = finder.findRequiredView(source, R.id.rbAll, "field 'mRbAll'");
    target.mRbAll = (android.widget.RadioButton) view;
    view = finder.findRequiredView(source, R.id.radioGroup1, "field 'mRadioGroup1'");
    target.mRadioGroup1 = (android.widget.RadioGroup) view;
    view = finder.findRequiredView(source, R.id.TextView06, "field 'mShowLabel'");
    target.mShowLabel = (android.widget.TextView) view;
    // The divider is kept as a plain View, so no cast is applied here, unlike every other field.
    view = finder.findRequiredView(source, R.id.view1, "field 'mDivider'");
    target.mDivider = view;
    view = finder.findRequiredView(source, R.id.txtBen, "field 'txtBen'");
    target.txtBen = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.txtGas, "field 'txtGas'");
    target.txtGas = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tvTotalBalance, "field 'tvTotalBalance'");
    target.tvTotalBalance = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.listDeudas, "field 'mListDeudas'");
    target.mListDeudas = (android.widget.ListView) view;
  }

  /**
   * After this runs, every bound field is null, so fragment code that touches a widget must not
   * run until inject binds them again.
   */
  public static void reset(norronix.ListDebtFragment target) {
    target.mRbDeb = null;
    target.mRbCred = null;
    target.mRbPaid = null;
    target.mRbAll = null;
    target.mRadioGroup1 = null;
    target.mShowLabel = null;
    target.mDivider = null;
    target.txtBen = null;
    target.txtGas = null;
    target.tvTotalBalance = null;
    target.mListDeudas = null;
  }
}
