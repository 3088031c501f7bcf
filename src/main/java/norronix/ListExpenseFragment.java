package norronix;

import Adapter.ContaCursorAdapter;

import Objetos.BaseObject;
import Objetos.Categoria;
import Objetos.Contabilidad;
import Objetos.Cuenta;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennozo.condra.R;
import com.gc.materialdesign.widgets.SnackBar;

import java.util.ArrayList;
import java.util.Calendar;

import utilidades.Analytics;
import utilidades.AppCondra;
import utilidades.CustomToast;
import utilidades.DatePickerDialogFragment;
import utilidades.DateUtils;
import utilidades.Datos;
import utilidades.Log;
import utilidades.Sql;
import utilidades.Utilidades;

import view.Dialog;
import view.TintableImageView;

/**
 * Handles clicks for the date icons and the sort headers itself, and is also the query listener of
 * the search view built in onCreateOptionsMenu.
 */
public class ListExpenseFragment extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener {
    @InjectView(R.id.spFiltro)
    Spinner spFiltro;
    @InjectView(R.id.spano)
    Spinner spano;
    @InjectView(R.id.spmes)
    Spinner spmes;
    @InjectView(R.id.spcat)
    Spinner spcat;
    @InjectView(R.id.laySpinners)
    RelativeLayout laySpinners;
    @InjectView(R.id.spCatExtra)
    Spinner spCatExtra;
    @InjectView(R.id.chkFechas)
    CheckBox chkFechas;
    @InjectView(R.id.layChkFecha)
    RelativeLayout layChkFecha;
    @InjectView(R.id.fecha1Conta)
    TintableImageView fecha1Conta;
    @InjectView(R.id.fechaTextoI)
    TextView fechaTextoI;
    @InjectView(R.id.fechaTextoF)
    TextView fechaTextoF;
    @InjectView(R.id.fecha2Conta)
    TintableImageView fecha2Conta;
    @InjectView(R.id.layFecha)
    LinearLayout layFecha;
    @InjectView(R.id.layGeneral)
    LinearLayout layGeneral;
    @InjectView(R.id.sv_general)
    ScrollView svGeneral;
    @InjectView(R.id.ll_search_parent)
    LinearLayout llSearchParent;
    @InjectView(R.id.list)
    ListView list;
    private FragmentActivity activity;
    @InjectView(R.id.tvCuenta)
    TextView tvCuenta;
    @InjectView(R.id.txtBen)
    TextView txtBen;
    @InjectView(R.id.txtGas)
    TextView txtGas;
    @InjectView(R.id.tvTotalBalance)
    TextView tvTotalBalance;
    @InjectView(R.id.layTotal)
    LinearLayout layTotal;
    private SearchView mSearchView;
    /**
     * Set to 1 only while onQueryTextChange runs a reload, so the description filter applies to
     * that single query.
     */
    int busqueda = 0;
    String txtBusq = "";
    /**
     * weekStart and weekEnd are filled by genSql for the week filter and emptied by checkBox
     * whenever another period is chosen.
     */
    String weekStart = "";
    /**
     * These are positions in the filtros string array behind spFiltro, which genSql and checkBox
     * compare against: year 0, month 1, week 2, today 3, all 4, date range 5, category 6. The
     * resource array must keep that order.
     */
    final int vano = 0, vmes = 1, vfecha = 5, vsemana = 2, vhoy = 3, vtodo = 4, vcat = 6;
    String weekEnd = "";
    /**
     * The cursor currently shown by adapter. Each reload replaces it, and onDestroy closes the
     * last one.
     */
    private Cursor cursor;
    private ContaCursorAdapter adapter;
    /**
     * The entry last picked by a row click or the context menu; cargarConta and dialogBorrarConta
     * act on it.
     */
    private Contabilidad conta;
    /**
     * Menu toggles. Choosing one clears the other, so at most one is true, and onResume resets
     * both to false.
     */
    private boolean beneficios, gastos;
    /**
     * While false, the next spFiltro selection callback only sets it back to true, so that
     * callback does not refilter.
     */
    private boolean cargaspinnerFiltro;
    /**
     * Year and month labels from Sql.arrFecha, rebuilt on every resume. buscarSpinner uses their
     * lengths as scan bounds.
     */
    Object[] aAno, aMes;
    /**
     * Categories, headed by a placeholder Categoria with id 0. Id 0 means "no category" wherever a
     * category id is read.
     */
    private Object[] aCat;
    private String[] aFil;
    private static final String LOG_TAG = ListExpenseFragment.class.getSimpleName();
    @InjectView(R.id.tv_amount)
    TextView tvAmount;
    @InjectView(R.id.tv_desc)
    TextView tvDesc;
    public static final String BB = "com.zennozo.norronix.ListaGastoV2";
    /**
     * Taken from the "num" argument, or 1 when the fragment has no arguments.
     */
    int mNum;
    /**
     * The sort keys are negative and the directions are 0 to 2. Both kinds of value end up in
     * Datos.order, because setOrder writes none (0) there when a cycle ends.
     */
    public static final int DATE = -1, AMOUNT = -2, DESC = -3, asc = 1, desc = 2, none = 0;
    /**
     * Entries soft-deleted by the last bulk delete, kept so the snackbar's undo can set borrado
     * back to 0 on each of them.
     */
    private ArrayList<Contabilidad> arrConta = new ArrayList<>();

    public ListExpenseFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, so neither the
        // search view nor the filter items would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        long ini = System.currentTimeMillis();
        View v = inflater.inflate(R.layout.lista_conta, container, false);
        activity = getActivity();
        // Injection has to come before cargarElementos, which attaches listeners to the injected
        // fields.
        ButterKnife.inject(this, v);

        // The receiver is registered on the application instance and unregistered only in
        // onDestroy, so it also reloads the list while the fragment is paused.
        regBroadCast();

        try {
            // If setup throws, the error is printed and cargaspinnerFiltro is left untouched.
            cargarElementos(v);
            cargaspinnerFiltro = false;
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.w(Datos.APP_NAME, System.currentTimeMillis() - ini + "ms onCreateView ListaGasto");
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        try {
            inflater.inflate(R.menu.lista, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            // A support SearchView is built in code and set as the action view of action_search,
            // replacing whatever the menu XML defines; its query callbacks come back to this
            // fragment.
            mSearchView = new SearchView(getActivity());
            MenuItemCompat.setActionView(searchItem, mSearchView);
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setQueryHint(getString(R.string.search));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These items get no ids. onOptionsItemSelected recognises them by comparing lowercased
        // titles with the same string resources.
        MenuItem beneficios = menu.add(getString(R.string.solo_beneficios));
        MenuItemCompat.setShowAsAction(beneficios, MenuItem.SHOW_AS_ACTION_NEVER);
        beneficios.setCheckable(true);
        MenuItem gastos = menu.add(getString(R.string.solo_gastos));
        MenuItemCompat.setShowAsAction(gastos, MenuItem.SHOW_AS_ACTION_NEVER);
        gastos.setCheckable(true);


        MenuItem cat = menu.add(getString(R.string.categorias));
        MenuItemCompat.setShowAsAction(cat, MenuItem.SHOW_AS_ACTION_NEVER);
        cat.setCheckable(true);

        MenuItem borrarVisible = menu.add(getString(R.string.delete_current_entries));
        MenuItemCompat.setShowAsAction(borrarVisible, MenuItem.SHOW_AS_ACTION_NEVER);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String nomItem = "";
        try {
            // Matching is on lowercased title text. Each branch is tested on its own, so a title
            // equal to two of the strings would run both.
            nomItem = item.getTitle().toString().toLowerCase();
            if (nomItem.equals(getString(R.string.solo_beneficios).toLowerCase())) {
                // Android does not flip the check state of option items by itself, so it is
                // toggled here before being read into beneficios.
                item.setChecked(!item.isChecked());
                beneficios = item.isChecked();
                gastos = false;
                Analytics.sendEvent("Menu", "solo_beneficios");
                buscarConta();
            }
            if (nomItem.equals(getString(R.string.solo_gastos).toLowerCase())) {
                item.setChecked(!item.isChecked());
                gastos = item.isChecked();
                beneficios = false;
                Analytics.sendEvent("Menu", "solo_gastos");
                buscarConta();
            }


            if (nomItem.equals(getString(R.string.categorias).toLowerCase())) {
                item.setChecked(!item.isChecked());
                boolean isShowingCategories = item.isChecked();
                showCategories(isShowingCategories);
                Analytics.sendEvent("Menu", "categorias_filtro");
            }
            if (nomItem.equals(getString(R.string.delete_current_entries).toLowerCase())) {
                showDeleteEntriesConfirmationDialog();

            }


        } catch (Exception e) {

        }

        return true;
    }

    /**
     * Asks for confirmation twice: the first message is formatted with adapter.getCount(), and
     * only the second positive button deletes. adapter must already exist, which means at least
     * one reload has run.
     */
    private void showDeleteEntriesConfirmationDialog() {
        MaterialDialog.Builder md = Dialog.MaterialDialogDefault(getActivity(), getString(R.string.esta_seguro),
                String.format(getString(R.string.confirmation_delete_current_items), adapter.getCount()));

        md.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                MaterialDialog.Builder md = Dialog.MaterialDialogDefault(getActivity(), getString(R.string.delete), getString(R.string.esta_seguro));
                md.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Marks, saves and hides every visible row before the snackbar with its
                        // undo button is shown.
                        addCurrentItemsToArray();
                        View.OnClickListener click = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Undo writes borrado 0 back to each entry still held in arrConta
                                // and then reloads.
                                setDeleteFromList(false);

                            }
                        };
                        SnackBar snackbar = new SnackBar(getActivity(), Utilidades.capitalize(getString(R.string.deleted)), getString(R.string.undo), click);
                        snackbar.setDismissTimer(CustomToast.DURATION_LONG);
                        snackbar.setColorButton(getResources().getColor(R.color.summary_expense_color));
                        snackbar.show();
                    }
                });
                md.show();
            }
        });
        md.show();


    }

    /**
     * Walks every adapter position, turns the row into a Contabilidad, sets borrado to 1, saves it
     * and keeps it in arrConta. The final buscarConta queries with borrado=0, so these rows drop
     * out of the list.
     */
    private void addCurrentItemsToArray() {
        arrConta.clear();
        Contabilidad currentConta;
        for (int i = 0; i < adapter.getCount(); i++) {

            // getItem moves the adapter's shared cursor to row i, which is why the row is
            // converted right away.
            currentConta = Contabilidad.cursorToConta((Cursor) adapter.getItem(i));
            currentConta.setBorrado(1);
            arrConta.add(currentConta);
            currentConta.save();
        }
        adapter.notifyDataSetChanged();
        buscarConta();

    }

    /**
     * true marks the saved entries as deleted again and false restores them; in this code only the
     * snackbar undo calls it, with false.
     */
    private void setDeleteFromList(boolean delete) {
        Contabilidad currentConta;
        for (int i = 0; i < arrConta.size(); i++) {

            currentConta = arrConta.get(i);
            currentConta.setBorrado(delete ? 1 : 0);
            currentConta.save();
        }
        adapter.notifyDataSetChanged();
        buscarConta();

    }

    /**
     * Showing the spinner only rebinds it to aCat; a reload follows once it reports a position
     * other than 0. Hiding reloads at once, because genSql adds the extra category condition only
     * while the spinner is visible.
     */
    public void showCategories(boolean isShowingCategories) {
        if (isShowingCategories) {
            spCatExtra.setVisibility(View.VISIBLE);
            ArrayAdapter<Object> aAC = new ArrayAdapter<Object>(activity, R.layout.support_simple_spinner_dropdown_item, aCat);
            spCatExtra.setAdapter(aAC);
            spCatExtra.setOnItemSelectedListener(spinner);
        } else {
            spCatExtra.setVisibility(View.GONE);
            buscarConta();
        }

    }

    /**
     * DatePickerDialogFragment returns the chosen date by sending this handler a message.
     */
    Handler mHandler = getHandler();

    private Handler getHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The bundle holds the target TextView id under "textview" (a long, as
                // cargarDatePicker stores it) and the date text under "set_date". A message with
                // any other id still triggers a reload.
                Bundle b = msg.getData();
                long tv = b.getLong("textview");
                if (R.id.fechaTextoI == tv) {
                    fechaTextoI.setText(b.getString("set_date"));
                } else if (R.id.fechaTextoF == tv) {
                    fechaTextoF.setText(b.getString("set_date"));
                }

                buscarConta();
            }

        };
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Opens the picker on today's date. The month is stored 1-based: Calendar.MONTH gives 0 for
     * January, which is stored as 1. The text field id passed in travels through the picker and
     * back to mHandler.
     */
    private void cargarDatePicker(long textview) {
        Bundle b = new Bundle();
        Calendar c3 = Calendar.getInstance();
        int mYear = c3.get(Calendar.YEAR);
        int mMonth = c3.get(Calendar.MONTH) + 1;
        int mDay = c3.get(Calendar.DAY_OF_MONTH);
        Log.i("fechaEditConta_INICIAL", "" + mDay + "/" + mMonth + "1/" + mYear);
        b.putInt("set_day", mDay);
        b.putInt("set_month", mMonth);
        b.putInt("set_year", mYear);
        b.putLong("textview", textview);
        if (mHandler == null) mHandler = getHandler();
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment(mHandler);
        datePicker.setArguments(b);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added without a container, so the fragment shows only as a dialog, under the tag
        // date_picker.
        ft.add(datePicker, "date_picker");
        ft.commit();
    }

    private void regBroadCast() {
        try {
            AppCondra.getInstance()
                    .registerReceiver(bcCargarLista, new IntentFilter("FragmentTabsPager.CargarLista"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The totals footer is visible only when Datos.TOTAL_INICIAL is set. The null check covers
     * calls made before injection.
     */
    private void showTotal() {
        if (layTotal != null) {
            if (Datos.TOTAL_INICIAL) {
                layTotal.setVisibility(View.VISIBLE);
            } else {
                layTotal.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloaded on every resume so that new years, months and categories appear. The placeholder
     * Categoria with id 0 is inserted at index 0, ahead of the real categories.
     */
    private void cargarArraysSpinner() {
        long ini = System.currentTimeMillis();
        aAno = Sql.arrFecha(activity, getString(R.string.year), true);
        Log.i("ListaGasto", System.currentTimeMillis() - ini + "ms pos arrFechaYear");
        aMes = Sql.arrFecha(activity, getString(R.string.month), true);
        Log.i("ListaGasto", System.currentTimeMillis() - ini + "ms pos arrFechaMonth");
        ArrayList<BaseObject> arrCat = Categoria.getCategorias();
        arrCat.add(0, new Categoria(0L, getString(R.string.categoria)));
        aCat = arrCat.toArray();
        aFil = getResources().getStringArray(R.array.filtros);
    }

    /**
     * Listeners are attached before the adapters. Selection callbacks that follow are filtered by
     * position 0 in spinner and by cargaspinnerFiltro in spinnerFiltro.
     */
    private void cargarSpinners() {
        ArrayAdapter<Object> aAV = new ArrayAdapter<Object>(activity, R.layout.support_simple_spinner_dropdown_item, aAno);
        ArrayAdapter<Object> aAT = new ArrayAdapter<Object>(activity, R.layout.support_simple_spinner_dropdown_item, aMes);
        ArrayAdapter<Object> aAC = new ArrayAdapter<Object>(activity, R.layout.support_simple_spinner_dropdown_item, aCat);
        ArrayAdapter<Object> aAF = new ArrayAdapter<Object>(activity, R.layout.support_simple_spinner_dropdown_item, aFil);

        spano.setOnItemSelectedListener(spinner);
        spmes.setOnItemSelectedListener(spinner);
        spcat.setOnItemSelectedListener(spinner);
        spFiltro.setOnItemSelectedListener(spinnerFiltro);
        spano.setAdapter(aAV);
        spmes.setAdapter(aAT);
        spFiltro.setAdapter(aAF);
        spcat.setAdapter(aAC);


    }

    private void setPreference() {
        try {
            // Called before any Datos field below is read.
            Splash.cargaInicial(false);


            // setOrder advances the sort state, so the saved one is stepped back first and comes
            // back as it was; cargar is false so it does not start its own reload.
            Datos.status = Datos.status == none ? desc : Datos.status - 1;
            // For example, a saved status asc (1) becomes none (0) here, and setOrder's none case
            // turns it back into asc and redraws the up arrow. A saved none becomes desc, which
            // setOrder turns back into none.
            setOrder(Datos.order,false);
            showTotal();
            if (spFiltro != null) {
                // Maps the saved start filter (1 all, 2 today, 3 month, 4 year, 5 week, 6
                // category) to an spFiltro position; any other value leaves the spinner as it is.
                // checkBox is called directly because the listener skips its next callback once
                // onResume clears cargaspinnerFiltro.
                switch (Datos.CARGA_INICIAL) {
                    case 1:
                        spFiltro.setSelection(vtodo);
                        checkBox(vtodo);
                        break;
                    case 2:
                        spFiltro.setSelection(vhoy);
                        checkBox(vhoy);
                        break;
                    case 3:
                        spFiltro.setSelection(vmes);
                        checkBox(vmes);
                        // checkBox has already chosen position 1 or 0. The current month label is
                        // then searched for and selected, with position 0 used when it is not
                        // found.
                        String mesActual = DateUtils.toMes(DateUtils.getDateTime());
                        int posM = buscarSpinner(spmes, mesActual, vmes);
                        spmes.setSelection(posM);
                        break;
                    case 4:
                        spFiltro.setSelection(vano);
                        checkBox(vano);
                        String anoActual = DateUtils.toAno(DateUtils.getDateTime());
                        int posA = buscarSpinner(spano, anoActual, vano);
                        spano.setSelection(posA);
                        break;
                    case 5:
                        spFiltro.setSelection(vsemana);
                        checkBox(vsemana);
                        break;
                    case 6:
                        spFiltro.setSelection(vcat);
                        checkBox(vcat);
                        break;
                }
            }

        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    public void cargarElementos(View v) {
        // The footer stays hidden until setPreference calls showTotal.
        layTotal.setVisibility(View.GONE);
        registerForContextMenu(list);
        // Keeps row children from taking focus, so that a tap on a row reaches clickList.
        list.setItemsCanFocus(false);
        list.setOnItemClickListener(clickList);


        fecha1Conta.setOnClickListener(this);
        fecha2Conta.setOnClickListener(this);
        tvAmount.setOnClickListener(this);
        tvDesc.setOnClickListener(this);
        // Both states keep the spinner row and the checkbox row visible. Checked also shows the
        // date range row, whose dates genSql uses for the category filter only while the box is
        // checked.
        chkFechas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {

                    showTodo(true, false, true);

                } else {
                    showTodo(true, true, true);
                }

                buscarConta();
            }
        });
    }

    /**
     * Android resource ids are large positive values, so checkBox here matches none of the
     * positions 0 to 6 and only reloads, before the picker opens or the sort changes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        checkBox(id);
        if (id == R.id.fecha1Conta) {
            cargarDatePicker(R.id.fechaTextoI);
        } else if (id == R.id.fecha2Conta) {
            cargarDatePicker(R.id.fechaTextoF);
        } else {
            if (id == R.id.tv_desc) {
                setOrder(DESC, true);
            } else if (id == R.id.tv_amount) {
                setOrder(AMOUNT, true);
            }
        }

    }

    /**
     * Cycles each column in three steps: ascending with an up arrow, then descending with a down
     * arrow, then no order (date, newest first). cargar false only updates the state and the
     * arrows without reloading. Example: after two taps on amount, order is AMOUNT and status
     * desc. A tap on description differs from that order, so status resets to none and order
     * becomes DESC, then the none case sets asc.
     */
    private void setOrder(int orderBy, boolean cargar) {
        TextView tv = null;
        int currentOrder = 0;
        // Any key other than DESC or AMOUNT, including DATE and none, maps to order 0 and has no
        // header to mark.
        switch (orderBy) {

            case DESC:
                tv = tvDesc;
                currentOrder = DESC;
                break;
            case AMOUNT:
                currentOrder = AMOUNT;
                tv = tvAmount;
                break;

            default:
                break;

        }
        // A column change, or cambioOrden set elsewhere, clears both arrows. Status restarts at
        // none only without cambioOrden, which keeps the current direction.
        if (Datos.order != currentOrder || Datos.cambioOrden) {
            tvAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (!Datos.cambioOrden) {
                Datos.status = none;
            }
            Datos.order = currentOrder;
            Datos.cambioOrden = false;

        }
        switch (Datos.status) {
            case none:
                if (tv != null) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_up_float, 0, 0, 0);
                }
                Datos.status = asc;
                if(cargar) {
                    callBuscarConta();
                }
                break;
            case asc:
                Datos.status = desc;
                if (tv != null) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_down_float, 0, 0, 0);
                }
                if(cargar) {
                    callBuscarConta();
                }
                break;
            case desc:
                Datos.status = none;
                // Order none leaves field at its default in getOrderBy, so the list falls back to
                // date descending.
                Datos.order = none;
                if (tv != null) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if(cargar) {
                    callBuscarConta();
                }
                break;
        }

    }

    /**
     * Reloads the picked entry by id into TabsPager.conta, animates the pager to page 0 and
     * broadcasts the id. TabsPager's static mViewPager must already be set.
     */
    private void cargarConta() {
        TabsPager.conta = new Contabilidad(conta.getIdContabilidad(), activity);
        TabsPager.mViewPager.setCurrentItem(0, true);
        TabsPager.broadcastCargarConta(conta.getIdContabilidad());

    }

    /**
     * Each resume resets both toggles, rebuilds the spinner data and adapters, and applies the
     * saved sort and filter. It then clears cargaspinnerFiltro so that the next spFiltro selection
     * callback is skipped.
     */
    @Override
    public void onResume() {
        long ini = System.currentTimeMillis();
        super.onResume();
        Analytics.sendView(getActivity(), "LISTA");
        try {
            gastos = false;
            beneficios = false;
            cargarArraysSpinner();
            cargarSpinners();
            setPreference();
            cargaspinnerFiltro = false;
            setAccountText();

        } catch (Exception E) {
            E.printStackTrace();
        }
        Log.i(Datos.APP_NAME, System.currentTimeMillis() - ini + "ms onResume ListaGasto");
    }

    private void setAccountText() {
        // A stored -1 means no default account and hides the label. An id with no matching account
        // leaves the label as it was.
        long idAccount = activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).getLong("defaultAccount", -1);
        if (tvCuenta != null) {
            if (idAccount != -1) {
                Cuenta cuenta = Cuenta.getCuenta(idAccount);
                if (cuenta != null) {
                    String desc = Utilidades.getString(R.string.current) + " " + Utilidades.getString(R.string.account) + ": " + cuenta.description;

                    tvCuenta.setVisibility(View.VISIBLE);
                    tvCuenta.setText(desc);
                    tvCuenta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens CuentasActivity with slide animations; any failure is ignored.
                            try {
                                Intent intent = new Intent();
                                intent.setClass(activity, CuentasActivity.class);
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.entrar_izquierda, R.anim.salir_derecha);
                            } catch (Exception E) {

                            }
                        }
                    });
                }

            } else {
                tvCuenta.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Shared by spano, spmes, spcat and spCatExtra. Position 0 never reloads, so choosing it
     * leaves the list as it was.
     */
    AdapterView.OnItemSelectedListener spinner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (arg2 != 0) {
                buscarConta();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    AdapterView.OnItemSelectedListener spinnerFiltro = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // The first callback after the flag is cleared only sets it back to true; later ones
            // apply the chosen period through checkBox.
            if (cargaspinnerFiltro) checkBox(arg2);
            cargaspinnerFiltro = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Returns conditions of the form " and ...", which are appended after "where _id>0". The
     * period filter, the extra category, search and income/expense toggles are applied in that
     * order. Position vtodo instead yields the marker "t", and an exception returns whatever was
     * built so far. Example: month filter plus expense-only gives " and strftime('%m
     * %Y',fecha)='<month value>' and ingreso=0".
     */
    public String genSql() {
        String valor = "";
        String format = "";
        String sql = "";
        try {
            if (spFiltro == null || spcat == null) {
                cargarElementos(getView());
            }

            // The filter position is compared with vano to vcat below. -1 means nothing is
            // selected.
            int id = spFiltro.getSelectedItemPosition();
            if (vfecha == id) {
                String fechaI = fechaTextoI.getText().toString();
                String fechaF = fechaTextoF.getText().toString();
                // The range applies only when both texts differ from the placeholders dateI and
                // dateF, that is when both dates have been picked. dcToSql converts the shown
                // dates for the query.
                if (!fechaI.equals(getString(R.string.dateI)) && !fechaF.equals(getString(R.string.dateF))) {
                    sql += " and fecha>='" + DateUtils.dcToSql(fechaI) + "' and fecha<='" + DateUtils.dcToSql(fechaF) + "'";
                }
            }
            if (vhoy == id) {
                sql += " and fecha='" + DateUtils.dcToSql(DateUtils.getDateTime()) + "'";
            }
            if (vsemana == id) {
                // The first and last entries of daysOfWeek bound the week and go into the query as
                // they are, without dcToSql.
                String[] dow = Utilidades.daysOfWeek();
                weekStart = dow[0];
                weekEnd = dow[dow.length - 1];
                sql += " and fecha  BETWEEN '" + weekStart + "' and '" + weekEnd + "' ";
            }
            // Year and month compare strftime of fecha with the chosen value. Because the month
            // format is "%m %Y", toMesNum's result must have that same month-space-year shape to
            // match.
            if (id == vano || vmes == id || vcat == id) {
                if (id == vano) {
                    valor = spano.getSelectedItem().toString();
                    format = "%Y";
                }

                if (vmes == id) {
                    valor = DateUtils.toMesNum(spmes.getSelectedItem().toString());
                    format = "%m %Y";
                }
                if (vcat == id) {
                    // A null selection uses id 0. The subquery keeps only entries linked to the
                    // category through conta_categoria rows that are not deleted.
                    Categoria cat = (Categoria) spcat.getSelectedItem();
                    long id_cat = 0;
                    if (cat != null) id_cat = cat.id;

                    sql += " and idcontabilidad in (select id_conta from conta_categoria where borrado=0 and id_categoria=" +
                            id_cat
                            + ") ";
                    // When chkFechas is checked and both dates are picked, the date range is added
                    // on top of the category.
                    if (chkFechas.isChecked()) {
                        String fechaI = fechaTextoI.getText().toString();
                        String fechaF = fechaTextoF.getText().toString();
                        if (!fechaI.equals(getString(R.string.dateI)) && !fechaF.equals(getString(R.string.dateF))) {
                            sql += " and fecha>='" + DateUtils.dcToSql(fechaI) + "' and fecha<='" + DateUtils.dcToSql(fechaF) + "'";
                        }
                    }

                } else {
                    sql += " and strftime('" + format + "',fecha)='" + valor + "'";
                }
            }

            // The extra category from the menu is applied on top of any period; id 0, the
            // placeholder, adds nothing.
            if (spCatExtra.getVisibility() == View.VISIBLE) {
                Categoria cat = (Categoria) spCatExtra.getSelectedItem();
                long id_cat = 0;
                if (cat != null) id_cat = cat.id;
                if (id_cat != 0) {
                    sql += " and idcontabilidad in (select id_conta from conta_categoria where borrado=0 and id_categoria=" +
                            id_cat
                            + ") ";
                }

            }
            if (id == vtodo) {
                // "t" replaces everything built so far. callBuscarConta recognises the marker and
                // rebuilds the search, type and extra category conditions itself.
                sql = "t";

            } else {
                if (id == -1) {
                    // No selection drops the period conditions, but the search and income/expense
                    // conditions below are still added.
                    sql = "";
                }

                if (busqueda == 1) {
                    // Quotes in the search text are doubled so they stay inside the SQL literal
                    sql += " and descripcion like '%" + String.valueOf(txtBusq).replace("'", "''") + "%'";
                    // Only this non-"t" branch clears the flag. With the "t" marker it stays 1, so
                    // callBuscarConta can add the search condition itself.
                    busqueda = 0;
                }

                // True unless both toggles are set, which menu handling never leaves. beneficios
                // adds ingreso=1 and gastos adds ingreso=0.
                if ((!beneficios) || (!gastos)) {

                    if (beneficios) {
                        sql += " and ingreso=1";
                    }

                    if (gastos) {
                        sql += " and ingreso=0";
                    }
                }
            }


        } catch (Exception e) {

        }
        return sql;
    }

    /**
     * Always returns false, whatever callBuscarConta does.
     */
    public boolean buscarConta() {
        return callBuscarConta();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppCondra.getInstance()
                .unregisterReceiver(bcCargarLista);
        // Closes the cursor last handed to the adapter.
        if (cursor != null) cursor.close();
        Log.d(LOG_TAG, "onDestroy");
    }

    /**
     * An empty genSql result skips both queries, so the list and totals keep what they showed.
     * Example: date range selected with no dates picked and no toggles gives "". Sql.conn's
     * connection and the totals cursor are closed in finally; the list cursor stays with the
     * adapter. Always returns false.
     */
    private boolean callBuscarConta() {
        SQLiteDatabase db = null;
        Cursor cTotal = null;
        String sql = genSql();
        // IDCONTABILIDAD is aliased to _id, the column name a CursorAdapter needs.
        String columnas = " IDCONTABILIDAD _id,FECHA,DESCRIPCION,INGRESO,CANTIDAD,id_cuenta ";
        String sqlLista = "select " + columnas + " from contabilidad where _id>0 " + sql;
        if (!sql.equals("")) {
            long ini2 = System.currentTimeMillis();
            try {
                db = Sql.conn();
                String b = "";
                // In the "t" branch sql is emptied so that the totals query gets no period
                // condition. b collects the search, type and extra category conditions instead.
                if (sql.equals("t")) {
                    sql = "";
                    if (busqueda == 1) {
                        b = " and descripcion like '%" + String.valueOf(txtBusq).replace("'", "''") + "%'";
                    }
                    if ((!beneficios) || (!gastos)) {

                        if (beneficios) {
                            b += " and ingreso=1";
                        }

                        if (gastos) {
                            b += " and ingreso=0";
                        }
                    }

                    if (spCatExtra.getVisibility() == View.VISIBLE) {
                        Categoria cat = (Categoria) spCatExtra.getSelectedItem();
                        long id_cat = 0;
                        if (cat != null) id_cat = cat.id;
                        if (id_cat != 0) {
                            b += " and idcontabilidad in (select id_conta from conta_categoria where borrado=0 and id_categoria=" +
                                    id_cat
                                    + ") ";
                        }

                    }
                    sqlLista = "select " + columnas + " from contabilidad where _id>0 " + b;
                }

                String order = getOrderBy();
                String borrados = " and borrado=0 ";
                String cuenta = "";
                // -1 means entries from all accounts.
                if (Datos.CUENTA_DEFECTO != -1L) {
                    cuenta = " and id_cuenta=" + Datos.CUENTA_DEFECTO;
                }

                String sqlQ = sqlLista + borrados + cuenta + order;
                // The cursor is given to the adapter; the previous one is closed once the list no
                // longer shows it, and the last one on destroy.
                Cursor previous = cursor;
                cursor = db.rawQuery(sqlQ, null);
                Log.i("SQL_QUERY", sqlQ);
                // A new adapter is built for each reload instead of swapping the cursor, so the
                // list returns to its top. The broadcast receiver scrolls it back afterwards.
                adapter = new ContaCursorAdapter(activity, cursor, R.layout.item_conta);
                adapter.notifyDataSetChanged();
                list.setAdapter(adapter);
                if (previous != null) previous.close();
                Log.e(Datos.APP_NAME, System.currentTimeMillis() - ini2 + "ms ListSQL");

                double gasto = 0;        //almaceno resultado de la consulta
                double beneficio = 0;
                double total = 0;
                long ini = System.currentTimeMillis();
                // With no rows, gasto, beneficio and total stay 0 and the footer shows zero
                // amounts.
                if (cursor.getCount() > 0) {
                    // A single row is built from the same conditions as the list; in each case
                    // either sql or b is empty. e sums ingreso 0 and i sums ingreso 1. t is the
                    // sum of ingreso 1 or 3 minus the sum of ingreso 0 or 2. Example: income 100,
                    // a type-3 entry of 20, expenses 30 and a type-2 entry of 10 give e 30, i 100
                    // and t 120 - 40 = 80. coalesce turns empty sums into 0.
                    String sqlTotal = "select" +
                            "(SELECT coalesce(sum(cantidad),0)  from contabilidad  where idcontabilidad>0  " + borrados + sql + " " + b + cuenta + " and ingreso=0) e,"
                            +
                            "(select(SELECT coalesce(sum(cantidad),0)  from contabilidad  where idcontabilidad>0  " + borrados + sql + " " + b + cuenta + " and ingreso=1)) i,"

                            +
                            "(select(SELECT coalesce(sum(cantidad),0)  from contabilidad  where idcontabilidad>0 " + borrados + sql + " " + b + cuenta + " and (ingreso=1 or ingreso=3)))"
                            + " -"
                            +
                            "(select(SELECT coalesce(sum(cantidad),0)  from contabilidad  where idcontabilidad>0  " + borrados + sql + " " + b + cuenta + " and (ingreso=0 or ingreso=2))) t";

                    cTotal = db.rawQuery(sqlTotal, null);

                    cTotal.moveToFirst();
                    // A select without FROM returns exactly one row, so the loop runs once.
                    do {
                        gasto = cTotal.getDouble(cTotal.getColumnIndex("e"));
                        beneficio = cTotal.getDouble(cTotal.getColumnIndex("i"));
                        total = cTotal.getDouble(cTotal.getColumnIndex("t"));
                    } while (cTotal.moveToNext());
                }
                Log.e(Datos.APP_NAME, System.currentTimeMillis() - ini + "ms TotalSQL");

                // The check on txtGas stands for all three total views.
                if (txtGas != null) {
                    String gastoStr = Utilidades.deleteZeroAppendCurrency(gasto);
                    String beneficioStr = Utilidades.deleteZeroAppendCurrency(beneficio);
                    String totalFormatStr = Utilidades.deleteZeroAppendCurrency(total);
                    txtGas.setText(gastoStr);
                    txtBen.setText(beneficioStr);
                    tvTotalBalance.setText(totalFormatStr);
                }

            } catch (Exception e) {

                // Failures are logged and reported to Analytics. The list may already show the new
                // cursor while the totals keep their old values.
                Log.e("callBuscarConta", e.toString());
                e.printStackTrace();
                Analytics.sendException(activity, e.toString(), e);
            } finally {
                if (cTotal != null) {
                    cTotal.close();
                }

                if (db != null) {
                    db.close();
                }
            }
        }
        return false;
    }



    /**
     * Date order is always descending, whatever status says. Description and amount use asc or
     * desc from status and default to desc, with ties broken by _id descending. Example: order
     * AMOUNT with status asc gives " order by cantidad asc,_id desc ".
     */
    private String getOrderBy() {
        String field = "fecha";
        String orden = "desc";
        if (Datos.status == desc) orden = "desc";
        if (Datos.status == asc) orden = "asc";
        if (Datos.order == DATE) field = "fecha";
        if (Datos.order == DESC) field = "descripcion";
        if (Datos.order == AMOUNT) field = "cantidad";
        if (field.equals("fecha")) orden = "desc";
        return " order by " + field + " " + orden + ",_id desc ";
    }


    /**
     * Each flag shows its row when true and hides it with GONE when false: the spinners, the date
     * range and the date checkbox.
     */
    private void showTodo(boolean spinners, boolean date, boolean chkDate) {

        if (spinners) {
            laySpinners.setVisibility(View.VISIBLE);
        }
        if (chkDate) {
            layChkFecha.setVisibility(View.VISIBLE);
        }
        if (date) {
            layFecha.setVisibility(View.VISIBLE);
        }


        if (!spinners) {
            laySpinners.setVisibility(View.GONE);
        }
        if (!date) {
            layFecha.setVisibility(View.GONE);
        }
        if (!chkDate) {
            layChkFecha.setVisibility(View.GONE);
        }


    }

    /**
     * Compares the toString of each spinner item with the given label, using aAno or aMes length
     * as the bound. cargarSpinners builds the adapters from those arrays. Returns 0 when nothing
     * matches or when opcion is neither vano nor vmes.
     */
    private int buscarSpinner(Spinner sp, String fecha, int opcion) {

        switch (opcion) {
            case vano:
                for (int i = 0; i < aAno.length; i++) {
                    String spFecha = sp.getItemAtPosition(i).toString();
                    if (spFecha.equals(fecha)) {
                        return i;
                    }
                }
                break;
            case vmes:
                for (int i = 0; i < aMes.length; i++) {
                    String spFecha = sp.getItemAtPosition(i).toString();
                    if (spFecha.equals(fecha)) {
                        return i;
                    }
                }
                break;
        }
        return 0;

    }

    /**
     * Takes an spFiltro position. It resets the related selections and date texts, decides which
     * rows and spinners are visible, and then always reloads. Ids that match no position, such as
     * view ids from onClick, skip straight to the reload.
     */
    private void checkBox(int id) {
        if (id == vano) {
            spmes.setSelection(0);
            // spano is set to position 1 when spmes's adapter has more than one item, and to 0
            // otherwise.
            spano.setSelection(spmes.getAdapter().getCount() > 1 ? (1) : (0));
            showTodo(true, false, false);
            spmes.setVisibility(View.GONE);
            spcat.setVisibility(View.GONE);
            spano.setVisibility(View.VISIBLE);
        } else if (id == vmes) {
            spano.setSelection(0);
            spmes.setSelection(spano.getAdapter().getCount() > 1 ? (1) : (0));
            showTodo(true, false, false);
            spcat.setVisibility(View.GONE);
            spano.setVisibility(View.GONE);
            spmes.setVisibility(View.VISIBLE);

        } else if (id == vcat) {
            // Category mode shows the category spinner and the date checkbox row, so a range can
            // be added to it.
            spcat.setSelection(0);
            showTodo(true, false, true);
            spano.setVisibility(View.GONE);
            spmes.setVisibility(View.GONE);
            spcat.setVisibility(View.VISIBLE);

            fechaTextoI.getText().toString();
            fechaTextoF.getText().toString();

            layChkFecha.setVisibility(View.VISIBLE);

        } else if (id == vsemana) {
            spmes.setSelection(0);
            spano.setSelection(0);
            // Week, today and all hide every filter row and put the placeholder texts back, so
            // genSql treats the dates as not picked.
            fechaTextoI.setText(getString(R.string.dateI));
            fechaTextoF.setText(getString(R.string.dateF));
            showTodo(false, false, false);
            weekStart = "";
            weekEnd = "";

        } else if (id == vhoy) {
            spmes.setSelection(0);
            spano.setSelection(0);
            fechaTextoI.setText(getString(R.string.dateI));
            fechaTextoF.setText(getString(R.string.dateF));
            showTodo(false, false, false);
            weekStart = "";
            weekEnd = "";
        } else if (id == vtodo) {

            spmes.setSelection(0);
            spano.setSelection(0);
            fechaTextoI.setText(getString(R.string.dateI));
            fechaTextoF.setText(getString(R.string.dateF));
            showTodo(false, false, false);
            weekStart = "";
            weekEnd = "";
        } else if (id == vfecha) {
            // The date range mode keeps any dates already picked and shows only the range row.
            spmes.setSelection(0);
            spano.setSelection(0);

            showTodo(false, true, false);
            weekStart = "";
            weekEnd = "";

        }
        buscarConta();
    }

    private void dialogBorrarConta() {
        MaterialDialog.Builder md = Dialog.MaterialDialogDefault(getActivity(), getString(R.string.delete), getString(R.string.conDel));

        md.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // setModificationUpdate(true) is set before del(false). The toast reports success
                // or failure from del's result, and the list reloads in both cases.
                conta.setModificationUpdate(true);
                boolean borrado = conta.del(false);
                Analytics.sendEvent("Menu", "borrar");
                String msg = "";
                if (borrado) {
                    msg = getString(R.string.deleted);
                } else {
                    msg = getString(R.string.eDel);

                }

                CustomToast.create(getActivity(), CustomToast.ALERT, msg).show();

                buscarConta();
            }
        });
        md.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Paints the pressed row white before the menu opens; the items of R.menu.deuda are
        // handled below by id.
        v.setBackgroundResource(R.color.white);
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = activity.getMenuInflater();
        menu.setHeaderTitle(getString(R.string.list));
        inflater.inflate(R.menu.deuda, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // getItem moves the adapter's shared cursor to that row, so conta is read from it right
        // away.
        Cursor cursor = (android.database.Cursor) list.getAdapter().getItem(info.position);
        conta = Contabilidad.cursorToConta(cursor);
        int itemId = item.getItemId();
        if (itemId == R.id.menuMod) {//Modificar
            conta = Contabilidad.cursorToConta(cursor);
            cargarConta();
            Analytics.sendEvent("ContextMenu", "Modificar");
            return true;
        } else if (itemId == R.id.menuBorrar) {
            Analytics.sendEvent("ContextMenu", "Borrar");
            dialogBorrarConta();
            return true;
        } else if (itemId == R.id.menuDesc) {
            Analytics.sendEvent("ContextMenu", "Descripcion");
            CustomToast.create(getActivity(), CustomToast.INFO, conta.getDescripcion()).show();
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    private BroadcastReceiver bcCargarLista = new BroadcastReceiver() {
        @Override
        public void onReceive(Context con, Intent in) {
            // Reloads the list, then, once the list has laid out, scrolls smoothly to the last
            // position visible at that moment. Finally refreshes the account label from
            // preferences.
            callBuscarConta();

            if (list != null) {
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        int lastVisiblePosition = list.getLastVisiblePosition();
                        Log.i("lastVisiblePosition", "" + lastVisiblePosition);
                        list.smoothScrollToPosition(lastVisiblePosition);
                    }
                });

            }
            setAccountText();
        }
    };
    AdapterView.OnItemClickListener clickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Converts the tapped row into conta and opens it through cargarConta.
            Cursor cursor = (android.database.Cursor) list.getAdapter().getItem(arg2);
            conta = Contabilidad.cursorToConta(cursor);
            cargarConta();

        }
    };

    @Override
    public boolean onQueryTextSubmit(String s) {

        // Submitting adds nothing because every keystroke already reloads. Returning false leaves
        // the default handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        // The flag is set for exactly one reload and then cleared. Later reloads from other
        // controls drop the search even though the box still shows the text. Example: typing "ab"
        // runs a query with like '%ab%'.
        busqueda = 1;
        txtBusq = s;

        callBuscarConta();

        busqueda = 0;
        return false;
    }
}
