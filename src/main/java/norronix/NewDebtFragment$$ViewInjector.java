/*
 * Connects the views of the debt form's inflated layout to the fields of a NewDebtFragment and
 * routes four clicks to its methods. inject looks up each view by id in the source, casts it to
 * the field's type and assigns it. For the expense and income rows and buttons, it also attaches a
 * click listener that calls the matching fragment method. reset sets the same fields back to null
 * and leaves the listeners on the views.
 */
package norronix;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFlat;

import view.TintableImageView;

public class NewDebtFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, so a layout that lacks one of these ids makes
   * inject fail with an error message built from the description string, instead of leaving a null
   * field for later code to hit.
   */
  public static void inject(ButterKnife.Finder finder, final norronix.NewDebtFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llExpense, "field 'llExpense' and method 'clickExpense'");
    target.llExpense = (LinearLayout) view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier click from the
    // same burst is still being handled, so clickExpense runs once for a quick double tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.clickExpense();
        }
      });
    view = finder.findRequiredView(source, R.id.llIncome, "field 'llIncome' and method 'clickIncome'");
    target.llIncome = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.clickIncome();
        }
      });
    // This view gets no listener, so it is cast and assigned directly without the temporary view
    // variable.
    target.mTxtDeudor = (AutoCompleteTextView) finder.findRequiredView(source, R.id.txtDeudor, "field 'mTxtDeudor'");
    view = finder.findRequiredView(source, R.id.tvFechaTextoEditConta, "field 'mFechaTextoEditConta'");
    target.mFechaTextoEditConta = (TextView) view;
    view = finder.findRequiredView(source, R.id.ivFechaEditConta, "field 'mFechaEditConta'");
    target.mFechaEditConta = (TintableImageView) view;
    view = finder.findRequiredView(source, R.id.btnCalc, "field 'btnCalc'");
    target.btnCalc = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tvFechaETextoEditDeuda, "field 'mFechaETextoEditDeuda'");
    target.mFechaETextoEditDeuda = (TextView) view;
    view = finder.findRequiredView(source, R.id.ivFechaEEditDeuda, "field 'mFechaEEditDeuda'");
    target.mFechaEEditDeuda = (TintableImageView) view;
    view = finder.findRequiredView(source, R.id.iv_alarm, "field 'mIvAlarm'");
    target.mIvAlarm = (TintableImageView) view;
    view = finder.findRequiredView(source, R.id.cbAlarm, "field 'mCbAlarm'");
    target.mCbAlarm = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.descConta, "field 'mDescConta'");
    target.mDescConta = (AutoCompleteTextView) view;
    view = finder.findRequiredView(source, R.id.txtCantidad, "field 'mTxtCantidad'");
    target.mTxtCantidad = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_currency, "field 'tvCurrency'");
    target.tvCurrency = (TextView) view;
    // The two ButtonFlat buttons call the same setType paths as the rows above, so the rows and
    // the buttons both switch between expense and income.
    view = finder.findRequiredView(source, R.id.btnExpense, "field 'btnExpense' and method 'clickBtnExpense'");
    target.btnExpense = (ButtonFlat) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.clickBtnExpense();
        }
      });
    view = finder.findRequiredView(source, R.id.btnIncome, "field 'btnIncome' and method 'clickBtnIncome'");
    target.btnIncome = (ButtonFlat) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.clickBtnIncome();
        }
      });
  }

  /**
   * Only fields are cleared here. The listeners set in inject stay on the views and still hold a
   * reference to target.
   */
  public static void reset(norronix.NewDebtFragment target) {
    target.llExpense = null;
    target.llIncome = null;
    target.mTxtDeudor = null;
    target.mFechaTextoEditConta = null;
    target.mFechaEditConta = null;
    target.btnCalc = null;
    target.mFechaETextoEditDeuda = null;
    target.mFechaEEditDeuda = null;
    target.mIvAlarm = null;
    target.mCbAlarm = null;
    target.mDescConta = null;
    target.mTxtCantidad = null;
    target.tvCurrency = null;
    target.btnExpense = null;
    target.btnIncome = null;
  }
}
