/*
 * Wires the preferences screen's widget fields to the views in its inflated layout, and clears
 * them again. inject looks up each view by resource id in source through the ButterKnife finder,
 * casts it to the field's widget type and assigns it to the target. reset sets all fourteen of
 * those fields back to null. inject must run after the layout is in place, because every lookup is
 * required.
 */
package norronix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennozo.condra.R;

public class PreferenciasActivity$$ViewInjector {
  /**
   * findRequiredView fails instead of returning null when an id is absent, and the quoted field
   * text names the field in that failure. A layout missing any of these ids therefore stops
   * injection at that view.
   */
  public static void inject(ButterKnife.Finder finder, final PreferenciasActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnAceptar, "field 'btnAceptar'");
    target.btnAceptar = (Button) view;
    view = finder.findRequiredView(source, R.id.spAccountsPrefs, "field 'spAccountsPrefs'");
    target.spAccountsPrefs = (Spinner) view;
    view = finder.findRequiredView(source, R.id.chkTotal, "field 'chkTotal'");
    target.chkTotal = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.btnAceptarGastos, "field 'btnAceptarGastos'");
    target.btnAceptarGastos = (Button) view;
    // The default-account label is bound from the id TextView03, so here the field name and the
    // layout id differ.
    view = finder.findRequiredView(source, R.id.TextView03, "field 'tvDefaultAccount'");
    target.tvDefaultAccount = (TextView) view;
    view = finder.findRequiredView(source, R.id.btnAceptarLista, "field 'btnAceptarLista'");
    target.btnAceptarLista = (Button) view;
    view = finder.findRequiredView(source, R.id.chkLogin, "field 'chkLogin'");
    target.chkLogin = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.chListaGuardar, "field 'chListaGuardar'");
    target.chListaGuardar = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.chkUseReminder, "field 'chkUseReminder'");
    target.chkUseReminder = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.chkNotifyUpdate, "field 'chkNotifyUpdate'");
    target.chkNotifyUpdate = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.chkLastDatabase, "field 'chkLastDatabase'");
    target.chkLastDatabase = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.spLista, "field 'spLista'");
    target.spLista = (Spinner) view;
    view = finder.findRequiredView(source, R.id.spCurrency, "field 'spCurrency'");
    target.spCurrency = (Spinner) view;
    view = finder.findRequiredView(source, R.id.spDateFormat, "field 'spDateFormat'");
    target.spDateFormat = (Spinner) view;
  }

  /**
   * Drops the target's references to its views; any use of these fields after this and before
   * another inject sees null.
   */
  public static void reset(PreferenciasActivity target) {
    target.btnAceptar = null;
    target.spAccountsPrefs = null;
    target.chkTotal = null;
    target.btnAceptarGastos = null;
    target.tvDefaultAccount = null;
    target.btnAceptarLista = null;
    target.chkLogin = null;
    target.chListaGuardar = null;
    target.chkUseReminder = null;
    target.chkNotifyUpdate = null;
    target.chkLastDatabase = null;
    target.spLista = null;
    target.spCurrency = null;
    target.spDateFormat = null;
  }
}
