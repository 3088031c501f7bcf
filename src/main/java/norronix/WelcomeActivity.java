/*
 * Shows a disclaimer screen that the user must accept with a checkbox before leaving by login, by
 * skipping registration or by registering. Every exit goes through the private startActivity,
 * which refuses with a toast while the box is unticked. Otherwise it records acceptance in
 * preferences and launches the next screen. The skip and register buttons are hidden whenever a
 * user is logged in, and this is checked both on creation and on each resume.
 */
package norronix;

import Objetos.Usuario;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zennozo.condra.R;

import utilidades.Analytics;
import utilidades.Utilidades;

public class WelcomeActivity extends ActionBarActivity implements View.OnClickListener {
    private Button btn_login_disclaimer;
    private Button btn_no_register_disclaimer;
    private Button btn_register_disclaimer;
    private CheckBox cb_ok_disclaimer_register;
    private TextView tv_disclaimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        Analytics.sendView(this, "DISCLAIMER");
        getSupportActionBar().setIcon(com.gc.materialdesign.R.drawable.ic_launcher);
        cargarElementos();
        Utilidades.ocultarTeclado(this, false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void cargarElementos() {
        this.btn_login_disclaimer = (Button) findViewById(R.id.btn_login_disclaimer);
        this.btn_register_disclaimer = (Button) findViewById(R.id.btn_register_disclaimer);
        this.btn_no_register_disclaimer = (Button) findViewById(R.id.btn_no_register_disclaimer);
        this.cb_ok_disclaimer_register = (CheckBox) findViewById(R.id.cb_ok_disclaimer_register);
        this.tv_disclaimer = (TextView) findViewById(R.id.tv_disclaimer);
        // Runs only after the lookups above, because hideElements dereferences both buttons.
        hideElements();
        this.btn_login_disclaimer.setOnClickListener(this);
        this.btn_register_disclaimer.setOnClickListener(this);
        this.btn_no_register_disclaimer.setOnClickListener(this);
        this.tv_disclaimer.setOnClickListener(this);
    }

    /**
     * Rechecks the login state on return, since a registration or sync screen started from here
     * may have logged the user in.
     */
    protected void onResume() {
        super.onResume();
        hideElements();
    }

    private void hideElements() {
        boolean logged = Usuario.isLogged();
        int visibility = logged ? View.GONE : View.VISIBLE;
        this.btn_no_register_disclaimer.setVisibility(visibility);
        this.btn_register_disclaimer.setVisibility(visibility);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_login_disclaimer) {
            boolean pass_activo = Utilidades.getPreference().getBoolean("passBD_activo", false);
            boolean logged = Usuario.isLogged();
            Class<?> cls = null;
            boolean finish = true;
            // The target is picked by priority. A database password flag sends the user to
            // LoginActivity, and a logged-in user goes to TabsPager. Anyone else goes to
            // SyncActivity with this screen kept, so back returns here.
            if (pass_activo) {
                cls = LoginActivity.class;
            } else if (logged) {
                cls = TabsPager.class;
            } else {
                finish = false;
                cls = SyncActivity.class;
            }
            startActivity(cls, finish);
        } else if (v.getId() == R.id.btn_no_register_disclaimer) {
            // Skipping registration goes straight to the main screen and closes this one.
            startActivity(TabsPager.class, true);
        } else if (v.getId() == R.id.btn_register_disclaimer) {
            // This screen stays open under registration, so pressing back returns to the
            // disclaimer.
            startActivity(RegistroActivity.class, false);
        } else if (v.getId() == R.id.tv_disclaimer) {
            Utilidades.showInitialDialogs(this, getString(R.string.disclaimer), false);
        }
    }

    /**
     * Overloads the framework's startActivity by its parameter list, so the one-argument call
     * inside still reaches the framework method.
     */
    private void startActivity(Class<?> cls, boolean finish) {
        if (this.cb_ok_disclaimer_register.isChecked()) {
            Intent intent = new Intent();
            intent.setClass(this, cls);
            SharedPreferences.Editor editor = Utilidades.getPreference().edit();
            editor.putBoolean("new_disclaimer", true);
            // commit writes synchronously, so the acceptance flag is stored before this screen
            // finishes. It is written only when navigation actually happens.
            editor.commit();
            if (finish) {
                finish();
            }
            startActivity(intent);
            overridePendingTransition(R.anim.entrar_izquierda, R.anim.salir_derecha);
            return;
        }
        Toast.makeText(this, getString(R.string.error_ok_disclaimer), Toast.LENGTH_SHORT).show();
    }
}
