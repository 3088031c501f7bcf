package norronix;

import Objetos.Usuario;

import utilidades.Datos;
import utilidades.Utilidades;

public class DatabaseActivity extends BaseActivity {

    /**
     * Stores the server account after a login: the user and the encrypted password, marked "s"
     * so that Security.fixPassword does not encrypt it again.
     */
    public static void setServerData(String user, String pass) {
        Usuario u = new Usuario();
        u.user = user;
        u.password = pass;
        u.password = u.encrypt();
        u.saveUser();
        u.savePassword();
        Utilidades.getEditor().putBoolean("s", true).commit();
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
