/*
 * Binds the password field, accept button and forgot icon of a LoginActivity to its fields with
 * the ButterKnife finder, and nulls them again in reset.
 */
package norronix;

import android.view.View;

import butterknife.ButterKnife;

import com.zennozo.condra.R;

public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final norronix.LoginActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtPassword, "field 'txtPassword'");
    target.txtPassword = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.btnAceptarLogin, "field 'btnAceptarLogin'");
    // The accept button is cast to the material-design ButtonFlat type, so the layout must declare
    // that widget class for this id.
    target.btnAceptarLogin = (com.gc.materialdesign.views.ButtonFlat) view;
    view = finder.findRequiredView(source, R.id.iv_forgot, "field 'ivForgot'");
    target.ivForgot = (android.widget.ImageView) view;
  }

  public static void reset(norronix.LoginActivity target) {
    target.txtPassword = null;
    target.btnAceptarLogin = null;
    target.ivForgot = null;
  }
}
