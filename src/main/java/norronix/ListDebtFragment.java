/*
 * Shows debts read from the SQLite "deuda" table, filtered by radio buttons or by search text,
 * with the income, expense and balance of the rows shown. onCreateView binds the views, then
 * cargarElementos wires the radio buttons and loads the unfiltered list. mostrarDeuda turns a sign
 * code into a WHERE clause through genWhere, refills arrT with Debt objects and sets a new
 * adapter. calcularTotal sums arrT, so it must run after each reload. The context menu and row
 * clicks pick a Debt from arrT and store it in DebtActivity.deuda for the host activity to use.
 */
package norronix;

import Adapter.DeudaAdapter;

import Objetos.Debt;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennozo.condra.R;

import java.util.ArrayList;

import utilidades.Log;
import utilidades.Sql;
import utilidades.Utilidades;

public class ListDebtFragment extends Fragment implements View.OnClickListener,
        SearchView.OnQueryTextListener {

    private static final String LOG_TAG = NewExpenseFragment.class.getSimpleName();

    private FragmentActivity activity;
    int mNum;
    /**
     * Set to true when a row is tapped, just before switching to the first tab.
     */
    boolean listClick;
    private SearchView mSearchView;
    @InjectView(R.id.TextView06)
    TextView mShowLabel;
    @InjectView(R.id.rbPaid)
    RadioButton mRbPaid;
    @InjectView(R.id.rbCred)
    RadioButton mRbCred;
    @InjectView(R.id.radioGroup1)
    RadioGroup mRadioGroup1;
    @InjectView(R.id.rbDeb)
    RadioButton mRbDeb;
    @InjectView(R.id.view1)
    View mDivider;
    @InjectView(R.id.rbAll)
    RadioButton mRbAll;
    @InjectView(R.id.txtBen)
    TextView txtBen;
    @InjectView(R.id.txtGas)
    TextView txtGas;
    @InjectView(R.id.tvTotalBalance)
    TextView tvTotalBalance;
    @InjectView(R.id.listDeudas)
    ListView mListDeudas;

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 1 when the fragment was created without an arguments bundle.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        // Without this call, onCreateOptionsMenu is never invoked and the search action is not
        // added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lista_deuda, container, false);
        activity = getActivity();
        // Must come before cargarElementos, which uses the bound list, radio buttons and total
        // TextViews.
        ButterKnife.inject(this, v);
        cargarElementos();
        Utilidades.ocultarTeclado(activity, false);
        return v;
    }

    private void cargarElementos() {
        // A long press on a row opens a context menu, whose choices arrive in
        // onContextItemSelected.
        registerForContextMenu(mListDeudas);

        mRbAll.setOnClickListener(this);
        mRbCred.setOnClickListener(this);
        mRbDeb.setOnClickListener(this);
        mRbPaid.setOnClickListener(this);

        // Sign -1 adds no filter, so the first load shows every row that is not deleted.
        mostrarDeuda(-1);
        calcularTotal();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ban;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // info.id is used as an index into arrT, so this relies on the adapter's item id equalling
        // the row position.
        DebtActivity.deuda = arrT.get((int) info.id);
        switch (item.getItemId()) {
            case R.id.menuBorrar:
                ((DebtActivity) getActivity()).borrarDeuda();
                ban = true;
                break;
            case R.id.menuDesc:
                Toast.makeText(getActivity(),DebtActivity.deuda.getDescripcion(),Toast.LENGTH_LONG).show();
                ban = true;
                break;
            default:
                ban = super.onContextItemSelected(item);
                break;
        }
        return ban;
    }

    /**
     * Holds the rows currently listed, in query order; each mostrarDeuda call rebuilds it from
     * scratch.
     */
    ArrayList<Debt> arrT = new ArrayList<Debt>();
    /**
     * Sign codes: -1 all, 0 or 1 unpaid with that ingreso value, 2 text search on txtBusq, 3 paid.
     */
    public boolean mostrarDeuda(int sign) {
        boolean hayDatos = false;
        // OBTENER DATOS SQLITE
        SQLiteDatabase db = null;
        Cursor c = null;
        Debt deuda;
        long id;
        try {
            // Cleared before querying, so if an exception is thrown midway, arrT holds only the
            // rows read up to that point.
            arrT.clear();
            db = Sql.conn();
            String tablaActual = "deuda";
            String where = genWhere(sign);
            // For sign 0 the text is "select * from deuda where borrado=0 and iddeuda<>0  and
            // saldada=0 and ingreso=0 order by fechae desc,iddeuda desc": newest fechae first,
            // with ties broken by the higher id.
            String sqlLista = "select * from " + tablaActual + " where " +
                    "borrado=0 and id" + tablaActual + "<>0 " + where + " order by " +
                    "fechae desc,id" + tablaActual + " desc";
            c = db.rawQuery(sqlLista, null);
            Log.i("SQL_QUERY", sqlLista);
            // Nos aseguramos de que existe al menos un registro
            c.moveToFirst();
            // moveToFirst has already placed the cursor on row one, so the do-while reads that row
            // before advancing, and an empty result skips the loop.
            if (c.getCount() > 0) {
                do {
                    id = c.getLong(c.getColumnIndex("id" + tablaActual.toLowerCase()));
                    deuda = new Debt(id,getActivity());
                    arrT.add(deuda);
                } while (c.moveToNext());
            }
            // A new adapter is built on every reload, so the list always reflects the arrT just
            // filled.
            DeudaAdapter adapter = new DeudaAdapter(getActivity(),
                    R.layout.item_deuda, arrT);
            mListDeudas.setAdapter(adapter);
            mListDeudas.setOnItemClickListener(clickList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null)
                c.close();
            if(db != null)
                db.close();
        }
        return hayDatos;
    }

    /**
     * Maps the checked radio button to a sign code. If none of the four is checked, the list stays
     * as it is, but the totals are still recomputed.
     */
    public void filter() {
        switch (mRadioGroup1.getCheckedRadioButtonId()) {
            case R.id.rbCred:
                mostrarDeuda(1);
                break;
            case R.id.rbDeb:
                mostrarDeuda(0);
                break;
            case R.id.rbAll:
                mostrarDeuda(-1);
                break;
            case R.id.rbPaid:
                mostrarDeuda(3);
                break;
        }
        calcularTotal();
    }

    /**
     * Sums the listed rows by their ingreso flag. For example, rows of 100 (income) and 30
     * (expense) give 100, 30 and a balance of 70, so search results and filters change the totals
     * too.
     */
    private void calcularTotal(){
        double can,gasto = 0;
        double bene = 0;
        Debt deuda;
        for(int i = 0; i<arrT.size();i++){
            deuda = arrT.get(i);
            can = deuda.getCantidad();
            if(deuda.getIngreso())
                bene += can;
            else
                gasto += can;
        }
        double total = bene - gasto;
        String gastoStr = Utilidades.deleteZeroAppendCurrency(gasto);
        String beneficioStr = Utilidades.deleteZeroAppendCurrency(bene);
        String totalFormatStr = Utilidades.deleteZeroAppendCurrency(total);
        txtGas.setText(gastoStr);
        txtBen.setText(beneficioStr);
        tvTotalBalance.setText(totalFormatStr);
    }

    String txtBusq = "";
    /**
     * -1 gives an empty clause, 0 or 1 give unpaid rows of that ingreso value, 2 gives the text
     * match and 3 gives paid rows.
     */
    private String genWhere(int sign) {
        String sql = "";
        if (sign != -1 && sign != 2)
            sql = " and saldada=0 and ingreso=" + sign + "";
        if (sign == 2) {
            // escape quotes so the search text stays inside the SQL literal
            String busq = txtBusq == null ? null : txtBusq.replace("'", "''");
            // The leading space is missing here but is already supplied by the "<>0 " that comes
            // before it.
            sql = "and (deudor like '%" + busq + "%' or  descripcion like '%"
                    + busq + "%')";
        }
        // Sign 3 first gets " and saldada=0 and ingreso=3" from the first test; this line replaces
        // that clause.
        if (sign == 3)
            sql = " and saldada=1";
        return sql;
    }

    /**
     * Runs for every radio button click through onClick and reloads the list for whichever button
     * is now checked.
     */
    public void filter(View v) {
        if (txtGas == null)
            cargarElementos();
        filter();
    }

    AdapterView.OnItemClickListener clickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DebtActivity.deuda = arrT.get(position);
            // Replaces the listed instance with a new Debt built from the same id, so the object
            // handed to the activity is not the one held in arrT.
            DebtActivity.deuda = new Debt(DebtActivity.deuda.getIddeuda(),getActivity());
            listClick = true;
            // The TabHost belongs to the host activity, not to this fragment's view; tab 0 is the
            // one shown after a row is picked.
            TabHost tabHost = (TabHost) getActivity().findViewById(android.R.id.tabhost);
            tabHost.setCurrentTab(0);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ban;
        switch (id) {
            case android.R.id.home:
                getActivity().onBackPressed();
                ban = true;
                break;
            default:
                ban = super.onOptionsItemSelected(item);
                break;
        }
        return ban;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If any step throws, the remaining setup is skipped without notice, and the menu keeps
        // whatever was inflated so far.
        try {
            inflater.inflate(R.menu.lista, menu);
            super.onCreateOptionsMenu(menu, inflater);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // The SearchView is created in code and attached as the action view of action_search,
            // with this fragment receiving its text changes.
            mSearchView = new SearchView(getActivity());
            MenuItemCompat.setShowAsAction(searchItem,
                    MenuItem.SHOW_AS_ACTION_IF_ROOM);
            MenuItemCompat.setActionView(searchItem, mSearchView);
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setQueryHint(getString(R.string.search));
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        filter(v);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // An empty query matches every debt. The list and its totals follow every keystroke.
        txtBusq = TextUtils.isEmpty(s) ? "" : s;
        // Sign 2 ignores the radio buttons. Typing "ana" adds "and (deudor like '%ana%' or
        // descripcion like '%ana%')".
        mostrarDeuda(2);
        calcularTotal();
        return false;
    }
}
