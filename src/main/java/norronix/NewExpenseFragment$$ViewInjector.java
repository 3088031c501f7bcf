/*
 * Binds each view of the new-expense layout to its field on the fragment and wires click handlers
 * for the two type buttons and the two type layouts. inject runs once the layout is inflated, and
 * the fragment reads these fields only after that. reset sets every bound field back to null so
 * the fragment stops holding views from a torn-down layout. The two methods cover the same sixteen
 * fields, so a field added to one must be added to the other.
 */
package norronix;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFlat;

import view.MultiSpinner;

public class NewExpenseFragment$$ViewInjector {
  /**
   * Each lookup goes through ButterKnife's findRequiredView, which fails with an error naming the
   * quoted field or method when the id is not in the layout. Every view here is required, so a
   * layout missing any of these ids stops injection at that lookup.
   */
  public static void inject(ButterKnife.Finder finder, final norronix.NewExpenseFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vTypeIndicator, "field 'vTypeIndicator'");
    target.vTypeIndicator = view;
    view = finder.findRequiredView(source, R.id.chkSumTotalNew, "field 'chkSumTotalNew'");
    target.chkSumTotalNew = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.etDescripcion, "field 'etDescripcion'");
    target.etDescripcion = (AutoCompleteTextView) view;
    view = finder.findRequiredView(source, R.id.fechaTextoEditConta, "field 'fechaTextoEditConta'");
    target.fechaTextoEditConta = (TextView) view;
    view = finder.findRequiredView(source, R.id.fechaEditConta, "field 'fechaEditConta'");
    target.fechaEditConta = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_currency, "field 'tvCurrency'");
    target.tvCurrency = (TextView) view;
    // The layout id and the field name differ here; the quoted string is used only in the error
    // message for a missing view.
    view = finder.findRequiredView(source, R.id.textView3, "field 'tvDescriptionLabel'");
    target.tvDescriptionLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.etCantidad, "field 'etCantidad'");
    target.etCantidad = (TextView) view;
    view = finder.findRequiredView(source, R.id.btnCalc, "field 'btnCalc'");
    target.btnCalc = (ImageView) view;
    view = finder.findRequiredView(source, R.id.spCategorias, "field 'spCategorias'");
    target.spCategorias = (MultiSpinner) view;
    view = finder.findRequiredView(source, R.id.spAccounts, "field 'spAccounts'");
    target.spAccounts = (Spinner) view;
    view = finder.findRequiredView(source, R.id.llExpense, "field 'llExpense' and method 'clickExpense'");
    target.llExpense = (LinearLayout) view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap
    // calls the fragment handler only once. The anonymous class captures the final target, so each
    // handler calls into the fragment that was injected.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickExpense();
        }
      });
    view = finder.findRequiredView(source, R.id.llIncome, "field 'llIncome' and method 'clickIncome'");
    target.llIncome = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickIncome();
        }
      });
    view = finder.findRequiredView(source, R.id.svConta, "field 'svConta'");
    target.svConta = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.btnExpense, "field 'btnExpense' and method 'clickBtnExpense'");
    target.btnExpense = (ButtonFlat) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickBtnExpense();
        }
      });
    view = finder.findRequiredView(source, R.id.btnIncome, "field 'btnIncome' and method 'clickBtnIncome'");
    target.btnIncome = (ButtonFlat) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickBtnIncome();
        }
      });
  }

  /**
   * Clears only the fields; the click listeners stay on the views, which hold their own reference
   * to the fragment until the views are dropped.
   */
  public static void reset(norronix.NewExpenseFragment target) {
    target.vTypeIndicator = null;
    target.chkSumTotalNew = null;
    target.etDescripcion = null;
    target.fechaTextoEditConta = null;
    target.fechaEditConta = null;
    target.tvCurrency = null;
    target.tvDescriptionLabel = null;
    target.etCantidad = null;
    target.btnCalc = null;
    target.spCategorias = null;
    target.spAccounts = null;
    target.llExpense = null;
    target.llIncome = null;
    target.svConta = null;
    target.btnExpense = null;
    target.btnIncome = null;
  }
}
