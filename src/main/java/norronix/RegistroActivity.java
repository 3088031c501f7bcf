/*
 * Runs the signup screen: onCreate inflates the layout, injects the fields and wires the accept
 * button and disclaimer link to onClick. On the accept path, validar collects every failing check
 * into one message. An empty result starts RegistrarTask with the entered name, password and
 * email; otherwise the message is shown in an alert toast. The disclaimer link opens a dialog
 * whose OK button ticks the legal checkbox, which is one of the checks validar needs.
 */
package norronix;

import Objetos.Usuario;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFlat;

import task.RegistrarTask;

import utilidades.Analytics;
import utilidades.CustomToast;
import utilidades.Utilidades;

public class RegistroActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.et_user)
    EditText etUser;
    @InjectView(R.id.et_email)
    EditText etEmail;
    @InjectView(R.id.et_pass)
    EditText etPass;
    @InjectView(R.id.et_pass2)
    EditText etPass2;
    @InjectView(R.id.btnAceptar)
    ButtonFlat btnAceptar;
    @InjectView(R.id.cbLegal)
    CheckBox cbLegal;
    @InjectView(R.id.tv_disclaimer)
    TextView tvDisclaimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registro);
        ButterKnife.inject(this);

        Analytics.sendView(this, "REGISTRO");
        addToolBar(R.drawable.signup);

        cargarElementos();
        Utilidades.ocultarTeclado(this, false);
    }

    private void cargarElementos() {
        // OR-ing the underline flag into the existing paint flags keeps any flags that were
        // already set.
        tvDisclaimer.setPaintFlags(tvDisclaimer.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        btnAceptar.setOnClickListener(this);
        tvDisclaimer.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAceptar:
                // An empty string is the only success signal from validar.
                String msg = validar();
                if (msg.length() == 0)
                    registrar();
                else
                    CustomToast.create(this, CustomToast.ALERT, msg).show();
                break;
            case R.id.tv_disclaimer:
                try {
                    // Accepting the dialog with its positive button checks cbLegal; closing it any
                    // other way leaves the box as it was.
                    new MaterialDialog.Builder(this)
                            .title(R.string.aviso_legal)
                            .content(Utilidades.getString(R.string.disclaimer))
                            .titleColorRes(R.color.font_color)
                            .callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    cbLegal.setChecked(true);
                                }
                            })
                            .positiveText(R.string.ok)
                            .show();
                } catch (Exception ignored) {
                    // Errors showing the dialog are ignored
                }
                break;
        }
    }

    /**
     * The checks are not exclusive: every failing rule appends its message, with a newline added
     * only when text is already there. Example: user "ab" with password and confirmation both
     * "abc" fails the user-length and password-length rules, giving those two messages on separate
     * lines, plus any from the name, email and legal checks. All four fields empty gives the
     * empty-fields message followed by the length messages and the rest.
     */
    private String validar() {
        String email = etEmail.getText().toString();
        String pass = etPass.getText().toString();
        String pass2 = etPass2.getText().toString();
        String user = etUser.getText().toString();

        String error_msg = "";

        if (pass.length() == 0 && pass2.length() == 0 && user.length() == 0 && email.length() == 0)
            error_msg = getString(R.string.empty_fields);
        if (!pass.equals(pass2)) {
            if (error_msg.length() != 0)
                error_msg += "\n";
            error_msg += getString(R.string.pass_no_match);
        }
        if (user.length() < 4) {
            if (error_msg.length() != 0)
                error_msg += "\n";
            error_msg += getString(R.string.user_long);
        }
        if (pass.length() < 4) {
            if (error_msg.length() != 0)
                error_msg += "\n";
            error_msg += getString(R.string.pass_long);
        }
        if (!Usuario.isValidarUser(user)) {
            if (error_msg.length() != 0)
                error_msg += "\n";
            error_msg += getString(R.string.user_validation);
        }
        if (!Usuario.validEmail(email)) {
            if (error_msg.length() != 0)
                error_msg += "\n";
            error_msg += getString(R.string.email_not_valid);
        }
        if (!cbLegal.isChecked()) {
            if (error_msg.length() != 0)
                error_msg += "\n";
            error_msg += getString(R.string.error_ok_disclaimer);
        }

        return error_msg;
    }

    private void registrar() {
        String email = etEmail.getText().toString();
        String pass = etPass.getText().toString();
        String user = etUser.getText().toString();
        // pass2 is not sent because validar has already required it to equal pass; the task is
        // started with execute.
        new RegistrarTask(this, user, pass, email).execute();
    }

    @Override
    public String getBannerId() {
        return null;
    }

    @Override
    public String getInterstitialId() {
        return null;
    }
}
