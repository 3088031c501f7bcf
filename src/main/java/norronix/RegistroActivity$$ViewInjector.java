/*
 * Binds the signup screen's seven widget fields to their layout views by id, and nulls them again
 * on reset. Every lookup is required, so a missing id stops inject at that view. Each view is cast
 * to its field's type, including the material-design ButtonFlat for the accept button.
 */
package norronix;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFlat;

public class RegistroActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RegistroActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_user, "field 'etUser'");
    target.etUser = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_email, "field 'etEmail'");
    target.etEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_pass, "field 'etPass'");
    target.etPass = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_pass2, "field 'etPass2'");
    target.etPass2 = (EditText) view;
    view = finder.findRequiredView(source, R.id.btnAceptar, "field 'btnAceptar'");
    target.btnAceptar = (ButtonFlat) view;
    view = finder.findRequiredView(source, R.id.cbLegal, "field 'cbLegal'");
    target.cbLegal = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.tv_disclaimer, "field 'tvDisclaimer'");
    target.tvDisclaimer = (TextView) view;
  }

  /**
   * After reset, the target's fields are null until the next inject.
   */
  public static void reset(RegistroActivity target) {
    target.etUser = null;
    target.etEmail = null;
    target.etPass = null;
    target.etPass2 = null;
    target.btnAceptar = null;
    target.cbLegal = null;
    target.tvDisclaimer = null;
  }
}
