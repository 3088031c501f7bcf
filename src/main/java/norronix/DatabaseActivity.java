package norronix;

import Objetos.Usuario;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zennozo.condra.R;

import java.io.File;

import task.ExcelDownloadTask;
import task.ImportCSVTask;

import utilidades.Analytics;
import utilidades.Datos;
import utilidades.Utilidades;

/**
 * Database screen: downloads the server's Excel export of the user's data and imports the six
 * tables from CSV files in a folder.
 */
public class DatabaseActivity extends BaseActivity implements View.OnClickListener {

    private EditText etCarpeta;

    /**
     * Stores the server account after a login: the user and the encrypted password, marked "s"
     * so that Security.fixPassword does not encrypt it again. When encrypting fails (encrypt
     * gives "") the plain password is kept unmarked, for fixPassword to encrypt later.
     */
    public static void setServerData(String user, String pass) {
        Usuario u = new Usuario();
        u.user = user;
        u.password = pass;
        String encrypted = u.encrypt();
        if (encrypted.length() > 0)
            u.password = encrypted;
        u.saveUser();
        u.savePassword();
        // commit writes synchronously, so the flag is stored with the password by the time this
        // returns.
        Utilidades.getEditor().putBoolean("s", encrypted.length() > 0).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.database);
        Analytics.sendView(this, "DATABASE");
        addToolBar(R.drawable.db);
        etCarpeta = (EditText) findViewById(R.id.etCarpeta);
        // Prefilled with the download folder. The user may edit it before importing.
        etCarpeta.setText(Utilidades.getDownloadFolderPath());
        findViewById(R.id.btnExcel).setOnClickListener(this);
        findViewById(R.id.btnImportCSV).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The folder is read when the button is clicked, so edits to etCarpeta count. Only the
        // first name in Datos.tablasReal is used, to build the file.
        if (v.getId() == R.id.btnExcel)
            new ExcelDownloadTask(this).ejecutar();
        else if (v.getId() == R.id.btnImportCSV)
            // ImportCSVTask reads every table's file from the folder of the file it is given
            new ImportCSVTask(this, new File(etCarpeta.getText().toString(), Datos.tablasReal[0] + ".csv"),
                    new ProgressDialog(this)).execute();
    }

    @Override
    public String getBannerId() {
        return Datos.DATABASE_BANNER_ID;
    }

    @Override
    public String getInterstitialId() {
        return Datos.DATABASE_INTERSTICIAL_ID;
    }
}
