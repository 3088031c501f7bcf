/*
 * Login screen that compares the typed text with the password held by Usuario. On a match it opens
 * TabsPager and finishes itself; otherwise it shows an alert toast. The forgot icon opens a dialog
 * whose accept button starts a ForgotTask for the user name stored under "userBD". Views are bound
 * in onCreate before their click listeners are attached.
 */
package norronix;

import Objetos.Usuario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.widgets.Dialog;

import java.io.File;
import java.io.IOException;

import task.ForgotTask;

import utilidades.AppCondra;
import utilidades.CustomToast;
import utilidades.Log;
import utilidades.Utilidades;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.txtPassword)
    EditText txtPassword;
    @InjectView(R.id.btnAceptarLogin)
    ButtonFlat btnAceptarLogin;
    @InjectView(R.id.iv_forgot)
    ImageView ivForgot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Must run after setContentView, since it looks the views up in the layout just set.
        ButterKnife.inject(this);
        cargarElementos();
        disableToolBar = true;
    }

    /**
     * Copies the app database file named db to a file of the same name at the top of external
     * storage; an IOException is only printed.
     */
    private void salvarDB(String db) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + db;
            Log.i("path", Environment.getRootDirectory().getAbsolutePath());
            File data = getDatabasePath(db);
            File dest = new File(path);
            Utilidades.copyFile(data, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void cargarElementos() {
        btnAceptarLogin.setOnClickListener(this);
        ivForgot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both tests are made, but since a view has a single id, at most one action runs.
        int id = v.getId();
        if (id == R.id.btnAceptarLogin)
            aceptar();
        if (id == R.id.iv_forgot)
            mostrarDialogPassword();
    }

    @SuppressWarnings("unused")
    public void mostrarDialogPassword() {
        String msg = AppCondra.getInstance().getApplicationContext().getString(R.string.forgot_text);
        final Dialog dialogInfo = new Dialog(LoginActivity.this, getString(R.string.info_gen), msg);
        dialogInfo.addCancelButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInfo.dismiss();
            }
        });
        dialogInfo.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the saved user name from the private "Preference" file, using an empty
                // string when none is stored.
                String user = getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("userBD", "");
                new ForgotTask(LoginActivity.this, user).execute();
                dialogInfo.dismiss();
            }
        });
        dialogInfo.show();
    }

    @SuppressWarnings("unused")
    private void aceptar() {
        String pass = Usuario.instance().getPassword(false);
        String pass_login = txtPassword.getText().toString();
        // Exact, case-sensitive string comparison, with no trimming of the typed text.
        if (pass.equals(pass_login)) {
            Intent intent = new Intent();
            intent.setClass(this, TabsPager.class);
            startActivity(intent);
            overridePendingTransition(R.anim.entrar_izquierda, R.anim.salir_derecha);
            // Finishing removes the login screen, so going back from TabsPager does not return
            // here.
            finish();
        } else {
            CustomToast.create(this, CustomToast.ALERT, getString(R.string.passE)).show();
        }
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
