package norronix;

import utilidades.Datos;

public class SyncActivity extends BaseActivity {

    @Override
    public String getBannerId() {
        return Datos.SYNC_BANNER_ID;
    }

    @Override
    public String getInterstitialId() {
        return Datos.SYNC_INTERSTICIAL_ID;
    }
}
