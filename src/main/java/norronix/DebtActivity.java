package norronix;

import Objetos.Debt;

import utilidades.Datos;

public class DebtActivity extends BaseActivity {

    public static Debt deuda;
    public static boolean justSaved;

    @Override
    public String getBannerId() {
        return Datos.DEBT_BANNER_ID;
    }

    @Override
    public String getInterstitialId() {
        return Datos.DEBT_INTERSTICIAL_ID;
    }
}
