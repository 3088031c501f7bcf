/*
 * Binds the views of the expense list fragment through ButterKnife. inject looks up each view by
 * its resource id in the given source through the Finder, casts it to the field's widget type and
 * stores it on the target fragment. reset sets the same twenty-four fields back to null. inject
 * must run once the layout holding all these ids exists. reset belongs to the point where that
 * view tree is released, so the fragment no longer points at old widgets.
 */
package norronix;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennozo.condra.R;

import view.TintableImageView;

public class ListExpenseFragment$$ViewInjector {
  /**
   * ButterKnife's findRequiredView throws, naming the quoted field, when an id is absent from
   * source, so a layout missing any of these views stops injection there instead of leaving a null
   * field. Each cast must match the widget in the layout, or a ClassCastException follows.
   */
  public static void inject(ButterKnife.Finder finder, final norronix.ListExpenseFragment target, Object source) {
    View view;
    // One local is reused for every lookup; only the cast on the following line gives each view
    // its type.
    view = finder.findRequiredView(source, R.id.spFiltro, "field 'spFiltro'");
    target.spFiltro = (Spinner) view;
    view = finder.findRequiredView(source, R.id.spano, "field 'spano'");
    target.spano = (Spinner) view;
    view = finder.findRequiredView(source, R.id.spmes, "field 'spmes'");
    target.spmes = (Spinner) view;
    view = finder.findRequiredView(source, R.id.spcat, "field 'spcat'");
    target.spcat = (Spinner) view;
    view = finder.findRequiredView(source, R.id.laySpinners, "field 'laySpinners'");
    target.laySpinners = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.spCatExtra, "field 'spCatExtra'");
    target.spCatExtra = (Spinner) view;
    view = finder.findRequiredView(source, R.id.chkFechas, "field 'chkFechas'");
    target.chkFechas = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.layChkFecha, "field 'layChkFecha'");
    target.layChkFecha = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.fecha1Conta, "field 'fecha1Conta'");
    // fecha1Conta and fecha2Conta are project TintableImageView widgets, so their layout entries
    // must use that class for the cast to succeed.
    target.fecha1Conta = (TintableImageView) view;
    view = finder.findRequiredView(source, R.id.fechaTextoI, "field 'fechaTextoI'");
    target.fechaTextoI = (TextView) view;
    view = finder.findRequiredView(source, R.id.fechaTextoF, "field 'fechaTextoF'");
    target.fechaTextoF = (TextView) view;
    view = finder.findRequiredView(source, R.id.fecha2Conta, "field 'fecha2Conta'");
    target.fecha2Conta = (TintableImageView) view;
    view = finder.findRequiredView(source, R.id.layFecha, "field 'layFecha'");
    target.layFecha = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layGeneral, "field 'layGeneral'");
    target.layGeneral = (LinearLayout) view;
    // The resource ids sv_general, ll_search_parent, tv_amount and tv_desc are spelled differently
    // from their fields. The id decides which view is found; the quoted text only appears in the
    // error message.
    view = finder.findRequiredView(source, R.id.sv_general, "field 'svGeneral'");
    target.svGeneral = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.ll_search_parent, "field 'llSearchParent'");
    target.llSearchParent = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = (ListView) view;
    view = finder.findRequiredView(source, R.id.tvCuenta, "field 'tvCuenta'");
    target.tvCuenta = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtBen, "field 'txtBen'");
    target.txtBen = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtGas, "field 'txtGas'");
    target.txtGas = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvTotalBalance, "field 'tvTotalBalance'");
    target.tvTotalBalance = (TextView) view;
    view = finder.findRequiredView(source, R.id.layTotal, "field 'layTotal'");
    target.layTotal = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_amount, "field 'tvAmount'");
    target.tvAmount = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tvDesc'");
    target.tvDesc = (TextView) view;
  }

  /**
   * Clears every field that inject sets, in the same order. Any code that reads these fields after
   * this call and before the next inject gets null.
   */
  public static void reset(norronix.ListExpenseFragment target) {
    target.spFiltro = null;
    target.spano = null;
    target.spmes = null;
    target.spcat = null;
    target.laySpinners = null;
    target.spCatExtra = null;
    target.chkFechas = null;
    target.layChkFecha = null;
    target.fecha1Conta = null;
    target.fechaTextoI = null;
    target.fechaTextoF = null;
    target.fecha2Conta = null;
    target.layFecha = null;
    target.layGeneral = null;
    target.svGeneral = null;
    target.llSearchParent = null;
    target.list = null;
    target.tvCuenta = null;
    target.txtBen = null;
    target.txtGas = null;
    target.tvTotalBalance = null;
    target.layTotal = null;
    target.tvAmount = null;
    target.tvDesc = null;
  }
}
