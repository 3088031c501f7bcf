package norronix;

import Objetos.Debt;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TabHost;

import com.zennozo.condra.R;

import utilidades.Analytics;
import utilidades.Datos;

/**
 * Debts screen: the form (tab 0, NewDebtFragment) and the list (tab 1, ListDebtFragment). Both
 * fragments stay in the TabHost's content; they share the debt being edited through deuda.
 */
public class DebtActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    /**
     * Static, so it outlives this activity, and a new DebtActivity sees the last value.
     */
    public static Debt deuda;
    /**
     * Set by the form after a save or a delete, so that the list shows the new state.
     */
    public static boolean justSaved;
    private TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deudas);
        Analytics.sendView(this, "DEUDAS");
        addToolBar(R.drawable.debt);
        FragmentManager fm = getSupportFragmentManager();
        // Added only on a fresh start. After recreation the FragmentManager restores both under
        // the tags "0" and "1", which onTabChanged looks up.
        if (savedInstanceState == null)
            fm.beginTransaction().add(R.id.tab_nueva, new NewDebtFragment(), "0")
                    .add(R.id.tab_lista, new ListDebtFragment(), "1").commit();
        // commit is asynchronous, so this runs it now and the fragments exist before onTabChanged
        // below looks them up.
        fm.executePendingTransactions();
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Required before addTab when the TabHost is found with findViewById rather than hosted by
        // a TabActivity.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator(getString(R.string.add_expense))
                .setContent(R.id.tab_nueva));
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator(getString(R.string.list))
                .setContent(R.id.tab_lista));
        tabHost.setOnTabChangedListener(this);
        // The listener fires only on a change of tab, so the starting tab's menus are set by hand.
        onTabChanged(tabHost.getCurrentTabTag());
    }

    /**
     * Only the shown tab's menu is offered. The form takes the debt picked in the list; the list
     * reloads after the form saved or deleted one.
     */
    @Override
    public void onTabChanged(String tabId) {
        NewDebtFragment form = (NewDebtFragment) getSupportFragmentManager().findFragmentByTag("0");
        ListDebtFragment lista = (ListDebtFragment) getSupportFragmentManager().findFragmentByTag("1");
        boolean enLista = tabHost.getCurrentTab() == 1;
        form.setMenuVisibility(!enLista);
        lista.setMenuVisibility(enLista);
        // The flag is reset before loading, so a later switch to the form does not load the picked
        // debt again.
        if (!enLista && lista.listClick) {
            lista.listClick = false;
            form.cargarDatos();
        }
        // Reset as it is used: the list filters again only after the next save or delete.
        if (enLista && justSaved) {
            justSaved = false;
            lista.filter();
        }
    }

    /**
     * The list's delete is the form's, for the debt the list put in deuda.
     */
    void borrarDeuda() {
        ((NewDebtFragment) getSupportFragmentManager().findFragmentByTag("0")).dialogBorrarConta();
    }

    /**
     * The list's rows register for a context menu, which is built here from the shared row menu
     * without its Edit item: the debt list handles only Delete and Description.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.deuda, menu);
        menu.removeItem(R.id.menuMod);
    }

    @Override
    public String getBannerId() {
        return Datos.DEBT_BANNER_ID;
    }

    @Override
    public String getInterstitialId() {
        return Datos.DEBT_INTERSTICIAL_ID;
    }
}
