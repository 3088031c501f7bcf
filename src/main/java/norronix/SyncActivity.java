/*
 * Prefills the user field from the stored userBD preference and wires two buttons: Login hands
 * both fields to LoginTask, and Send now runs SendDataTask with true. The signup dialog opens on
 * creation whenever Usuario.isLogged is false.
 */
package norronix;

import Objetos.Usuario;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zennozo.condra.R;

import task.LoginTask;
import task.SendDataTask;

import utilidades.Analytics;
import utilidades.Datos;
import utilidades.Utilidades;

/**
 * Server account screen: logs in with LoginTask and sends the data now with SendDataTask. Without
 * an account it offers to register.
 */
public class SyncActivity extends BaseActivity implements View.OnClickListener {

    private EditText etUser;
    private EditText etPass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync);
        Analytics.sendView(this, "SYNC");
        addToolBar(R.drawable.sync);
        etUser = (EditText) findViewById(R.id.et_user);
        etPass = (EditText) findViewById(R.id.et_pass);
        // Empty when no user was ever stored.
        etUser.setText(Utilidades.getPreference().getString("userBD", ""));
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnSendNow).setOnClickListener(this);
        // Checked on every creation, recreation after rotation included, so the dialog can appear
        // again.
        if (!Usuario.isLogged())
            Utilidades.showSignupDialog(this);
    }

    @Override
    public void onClick(View v) {
        // The tasks get the fields themselves; nothing is checked here before they run.
        if (v.getId() == R.id.btnLogin)
            new LoginTask(this, etUser, etPass).execute();
        else if (v.getId() == R.id.btnSendNow)
            new SendDataTask(this, true).ejecutar();
    }

    @Override
    public String getBannerId() {
        return Datos.SYNC_BANNER_ID;
    }

    @Override
    public String getInterstitialId() {
        return Datos.SYNC_INTERSTICIAL_ID;
    }
}
