/*
 * Lets the user create, edit, delete and mark as favorite one accounting record held in the static
 * conta shared with TabsPager. onCreateView binds the views and fills the form from conta, or
 * starts a blank record at the id Sql.buscarHueco returns. A broadcast receiver can swap in
 * another record by id. Menu items are matched by their lowercased title. Saving checks the
 * fields, copies the form into conta, saves it, resets the form to a fresh record and broadcasts
 * ACTION_NUEVO_GASTO so that lists reload. Expense or income is kept as Boolean tags on the two
 * flat buttons: setType writes them and getType reads them.
 */
package norronix;

import Objetos.BaseObject;
import Objetos.Categoria;
import Objetos.Contabilidad;
import Objetos.Cuenta;
import Objetos.Favorite;
import Objetos.Usuario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennozo.condra.R;
import com.android.calculator2.CalculatorGB;
import com.android.calculator2.CalculatorL;
import com.android.calculator2.Utils;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.numberpicker.NumberPickerBuilder;
import com.doomonafireball.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.gc.materialdesign.views.ButtonFlat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

import task.NuevoFormatoDeudasTask;

import utilidades.Analytics;
import utilidades.AppCondra;
import utilidades.CustomToast;
import utilidades.DateUtils;
import utilidades.Datos;
import utilidades.Log;
import utilidades.Sql;
import utilidades.Utilidades;

import view.Dialog;
import view.MultiSpinner;

import static norronix.TabsPager.conta;

/**
 * Acts as click listener for the date, calculator and amount views registered in cargarElementos,
 * and as listener for the calendar picker's result.
 */
public class NewExpenseFragment extends Fragment implements View.OnClickListener, CalendarDatePickerDialog.OnDateSetListener {
    private static final String LOG_TAG = NewExpenseFragment.class.getSimpleName();
    /**
     * Action sent by broadCastRecargarLista after a save or a successful delete, with extra "tab"
     * set to 1.
     */
    public static final String ACTION_NUEVO_GASTO = "com.zennozo.norronix.NuevoGasto";
    /**
     * Taken from the "num" argument, or 1 when the fragment has no arguments bundle.
     */
    int mNum;
    private FragmentActivity activity;
    @InjectView(R.id.vTypeIndicator)
    View vTypeIndicator;
    @InjectView(R.id.chkSumTotalNew)
    CheckBox chkSumTotalNew;
    @InjectView(R.id.etDescripcion)
    AutoCompleteTextView etDescripcion;
    @InjectView(R.id.fechaTextoEditConta)
    TextView fechaTextoEditConta;
    @InjectView(R.id.fechaEditConta)
    ImageView fechaEditConta;
    @InjectView(R.id.tv_currency)
    TextView tvCurrency;
    @InjectView(R.id.textView3)
    TextView tvDescriptionLabel;
    @InjectView(R.id.etCantidad)
    TextView etCantidad;
    @InjectView(R.id.btnCalc)
    ImageView btnCalc;
    @InjectView(R.id.spCategorias)
    MultiSpinner spCategorias;
    @InjectView(R.id.spAccounts)
    Spinner spAccounts;
    @InjectView(R.id.llExpense)
    LinearLayout llExpense;
    @InjectView(R.id.llIncome)
    LinearLayout llIncome;
    @InjectView(R.id.svConta)
    ScrollView svConta;
    @InjectView(R.id.btnExpense)
    ButtonFlat btnExpense;
    @InjectView(R.id.btnIncome)
    ButtonFlat btnIncome;
    /**
     * Built by initAmountBetterPicker during onCreateView; a tap on etCantidad shows it.
     */
    private NumberPickerBuilder npb = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
        // Calling unregisterReceiver with a receiver that is not registered throws
        // IllegalArgumentException; the empty catch swallows that and any other failure.
        try {
            AppCondra.getInstance().unregisterReceiver(bcCargarConta);
        } catch (Exception e) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        // Without this the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        Log.d(LOG_TAG, "onCreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long ini = System.currentTimeMillis();
        View v = inflater.inflate(R.layout.nueva_conta, container, false);
        activity = getActivity();
        // Injection has to come before cargarElementos and cargarContabilidad, which both use the
        // bound fields. It also has to come before the amount picker is built, since that picker's
        // handler writes to etCantidad.
        ButterKnife.inject(this, v);
        cargarElementos();
        cargarContabilidad();
        initAmountBetterPicker();
        regBroadCast();

        Utilidades.ocultarTeclado(activity, false);
        // Sets "primeraCarga" to true in the "Preference" file every time the view is created;
        // apply writes it in the background.
        SharedPreferences prefs = activity.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("primeraCarga", true);
        editor.apply();

        // The debt format conversion task runs only while Datos.convertirDeudas is set and the
        // stored app version is below 22.
        if (Datos.convertirDeudas && Usuario.getVersionAPP() < 22) {
            new NuevoFormatoDeudasTask(activity).execute();
        }
        Log.i("NuevoGasto", (System.currentTimeMillis() - ini) + "ms onCreateView Final");
        return v;
    }

    private void regBroadCast() {
        try {
            // Registered on the application context, so delivery does not depend on the activity;
            // onDestroy undoes it.
            AppCondra.getInstance().registerReceiver(bcCargarConta, new IntentFilter(TabsPager.bcFragmentTabsPagerCargarConta));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items get only titles and no ids, so onOptionsItemSelected tells them apart by comparing
        // title text with the same string resources.
        Context ctx = AppCondra.getInstance().getApplicationContext();
        MenuItem save = menu.add(ctx.getString(R.string.save)).setIcon(R.drawable.icon_ok);
        MenuItem delete = menu.add(ctx.getString(R.string.delete)).setIcon(R.drawable.icon_remove);
        MenuItem add_expense = menu.add(ctx.getString(R.string.add_expense)).setIcon(R.drawable.icon_add);
        MenuItem favorite = menu.add(ctx.getString(R.string.favorite)).setIcon(R.drawable.favorite);
        MenuItem autofill = menu.add(ctx.getString(R.string.autofill));
        MenuItemCompat.setShowAsAction(save, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(delete, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(add_expense, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(favorite, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItemCompat.setShowAsAction(autofill, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each title is lowercased in the default locale and compared with the resource lowercased
        // the same way. The checks are separate ifs, so at most one runs as long as the five
        // titles differ. True is returned for any item, handled or not, and exceptions are printed
        // and dropped.
        try {
            Locale locale = Locale.getDefault();
            String nomItem = item.getTitle().toString().toLowerCase(locale);
            if (nomItem.toLowerCase(locale).equals(getString(R.string.add_expense).toLowerCase(locale))) {
                // Clearing conta sends cargarContabilidad down its blank-record branch.
                conta = null;
                Analytics.sendEvent("OptionMenu_Conta", "add_expense");
                cargarContabilidad();
            }

            if (nomItem.equals(getString(R.string.save).toLowerCase(locale))) {
                saveConta();
            }

            if (nomItem.equals(getString(R.string.delete).toLowerCase(locale))) {
                dialogBorrarConta();
            }

            if (nomItem.equals(getString(R.string.favorite).toLowerCase(locale))) {
                Analytics.sendEvent("OptionMenu_Conta", "favorite");
                dialogFavorite();
            }
            if (nomItem.equals(getString(R.string.autofill).toLowerCase(locale))) {
                Analytics.sendEvent("OptionMenu_Conta", "autofill");
                dialogAutofill();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Lists all favorites through the adapter's toString of each BaseObject. Picking one loads the
     * favorite's record by fav.id, blanks its date and fills the form. It then gives conta a new
     * id taken from the current time. cargarDatos runs before that id change, so the categories
     * are read for the favorite's own id.
     */
    private void dialogAutofill() {
        final ArrayList<BaseObject> arrT = Favorite.getAll();
        final AlertDialog alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.Darkblue_Dialog)).create();
        View convertView = activity.getLayoutInflater().inflate(R.layout.dialog_fav, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle(R.string.favorites);
        final ListView lv = (ListView) convertView.findViewById(R.id.listView1);
        ArrayAdapter<BaseObject> adapter = new ArrayAdapter<BaseObject>(activity, android.R.layout.simple_list_item_1, arrT);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Favorite fav = (Favorite) arrT.get(position);
                conta = new Contabilidad(fav.id, activity);
                conta.setFecha("");
                cargarDatos();
                conta.setIdContabilidad(System.currentTimeMillis());
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    private void dialogFavorite() {
        // A favorite already stored for the current record's id ends the method with an info toast
        // and no dialog.
        Favorite fav = Favorite.get(conta.getIdContabilidad());
        if (fav != null) {
            CustomToast.create(getActivity(), CustomToast.INFO,
                    R.string.existFavorites).show();
            return;
        }
        MaterialDialog.Builder md = Dialog.MaterialDialogDefault(getActivity(),
                getString(R.string.infoTi), getString(R.string.conFavorites));
        md.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                String msg = getString(R.string.addedFavorites);
                // A record with no stored id cannot be linked yet, so saveFavorite is flagged and
                // saveConta stores the favorite after the record is saved. A stored record is
                // linked at once, after checking again that no favorite exists for it.
                if (!conta.existID()) {
                    msg = getString(R.string.addAfterFavorites);
                    conta.saveFavorite = true;
                } else {
                    Favorite fav = Favorite.get(conta.getIdContabilidad());
                    if (fav == null)
                        Favorite.save(conta.getIdContabilidad());
                }
                CustomToast.create(getActivity(),
                        CustomToast.CONFIRM, msg).show();
            }
        });
        md.show();
    }

    private void dialogBorrarConta() {
        // Does nothing for a record that has no stored id.
        if (conta.existID()) {
            MaterialDialog.Builder md = Dialog.MaterialDialogDefault(getActivity(), getString(R.string.delete), getString(R.string.conDel));
            md.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    // The modification flag is set before del(false) runs. Whether the delete
                    // works or not, the form is then reset to a fresh record at the next id from
                    // buscarHueco; only a successful delete broadcasts a list reload.
                    conta.setModificationUpdate(true);
                    boolean borrado = conta.del(false);
                    String msg;
                    Analytics.sendEvent("Menu", "borrar");
                    if (borrado) {
                        msg = getString(R.string.deleted);

                        broadCastRecargarLista();
                    } else {
                        msg = getString(R.string.eDel);
                    }
                    CustomToast.create(getActivity(),
                            CustomToast.CONFIRM, msg).show();
                    conta = new Contabilidad(Sql.buscarHueco("contabilidad"), activity);
                    cargarDatos();

                }
            });
            md.show();

        }
    }

    private BroadcastReceiver bcCargarConta = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent bufferIntent) {
            // A missing "id" extra gives 0. Because conta is then non-null, cargarContabilidad
            // fills the form from it instead of clearing it.
            long id = bufferIntent.getLongExtra("id", 0);
            Log.i("bcCargarConta", "id: " + id);
            conta = new Contabilidad(id, activity);
            cargarContabilidad();

        }

    };

    private void cargarContabilidad() {
        // The currency label is refreshed on both branches.
        tvCurrency.setText(Usuario.getDefaultCurrency());
        if (conta != null) {
            cargarDatos();
        } else {

            // New record: description and amount are cleared, type set to expense, the first
            // category and first account selected, the total box unchecked, and the date taken
            // from the new record.
            conta = new Contabilidad(Sql.buscarHueco("contabilidad"), activity);
            cargarCategorias();
            etDescripcion.setText("");
            spCategorias.setSelection(0);
            etCantidad.setText("");
            setType(false);
            spAccounts.setSelection(0);
            chkSumTotalNew.setChecked(false);
            fechaTextoEditConta.setText(conta.getFecha());
        }
    }

    /**
     * Expense turns llExpense and the indicator red; income turns llIncome and the indicator
     * green. The other layout gets the secondary font colour. btnIncome's tag is true only for
     * income, and btnExpense's tag is its opposite.
     */
    private void setType(boolean income) {
        int color = getResources().getColor(R.color.rojo);
        int defaultColor = getResources().getColor(R.color.font_color_secondary);
        if (income) {
            color = getResources().getColor(R.color.verde);
            llExpense.setBackgroundColor(defaultColor);
            llIncome.setBackgroundColor(color);
            btnExpense.setTag(false);
            btnIncome.setTag(true);
        } else {
            llIncome.setBackgroundColor(defaultColor);
            llExpense.setBackgroundColor(color);
            btnExpense.setTag(true);
            btnIncome.setTag(false);
        }
        vTypeIndicator.setBackgroundColor(color);
    }

    /**
     * Reads the tag that setType wrote, so setType must have run first; cargarContabilidad and
     * cargarDatos both call it.
     */
    private boolean getType(){
        return (boolean) btnIncome.getTag();
    }

    /**
     * Both flat buttons and both layouts choose the type; the injector wires all four through
     * debounced listeners.
     */
    @OnClick(R.id.btnExpense)
    void clickBtnExpense() {
        setType(false);
    }

    @OnClick(R.id.btnIncome)
    void clickBtnIncome() {
        setType(true);
    }

    @OnClick(R.id.llExpense)
    void clickExpense() {
        setType(false);
    }

    @OnClick(R.id.llIncome)
    void clickIncome() {
        setType(true);
    }

    private void cargarCategorias() {
        // Needs a non-null conta; onResume calls this as well, so conta must already be set when
        // the fragment resumes.
        ArrayList<Categoria> list = conta.getCategoriasConta(activity);
        spCategorias.setItems(list, activity);

    }

    private void cargarCuentas() {

        ArrayList<BaseObject> list = Cuenta.getCuentas();

        // saveConta casts the selected item to Cuenta, so every entry Cuenta.getCuentas returns
        // must be a Cuenta.
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(activity,
                R.layout.support_simple_spinner_dropdown_item, list.toArray());
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spAccounts.setAdapter(adapter);
    }

    private void cargarDatos() {
        fechaTextoEditConta.setText(conta.getFecha());
        etDescripcion.setText(conta.getDescripcion());
        // An amount of 0 shows as an empty field rather than a zero; other amounts go through
        // Utilidades.deleteZero.
        if (conta.getCantidad() != 0) {
            etCantidad.setText(Utilidades.deleteZero((conta.getCantidad())));
        } else {
            etCantidad.setText("");
        }

        setType(conta.getIngreso());

        if (conta != null) {
            // Categories are read again from storage for the record's id before cargarCategorias
            // rebuilds the spinner from conta.
            conta.arrCategoria = Categoria.getCategorias(activity, conta
                    .getIdContabilidad());
            spAccounts.setSelection(Cuenta.getIndex(conta.id_cuenta));
            // saveConta writes 2 or 3 when the box is checked and -1 when it is not, so any value
            // other than -1 checks it again on load.
            chkSumTotalNew.setChecked(conta.ingresoInt != -1);
        }

        tvDescriptionLabel.setSelected(true);
        cargarCategorias();

        // Focus goes to the description label, not to an input field.
        tvDescriptionLabel.setFocusableInTouchMode(true);
        tvDescriptionLabel.requestFocus();
    }

    @Override
    public void onResume() {
        long ini = System.currentTimeMillis();
        super.onResume();
        Analytics.sendView(getActivity(), "NUEVOGASTO");
        // Categories and accounts are rebuilt on every resume, and the date text is refreshed from
        // conta.
        cargarCategorias();
        cargarCuentas();
        changeDateFormat();
        Log.i(Datos.APP_NAME, (System.currentTimeMillis() - ini) + "ms onResume NuevoGasto");
    }

    private void changeDateFormat() {
        // Rewrites the date text only when there is a record with a non-null date.
        if (conta != null && conta.getFecha() != null) {
            fechaTextoEditConta.setText(conta.getFecha());
        }

    }

    public void cargarElementos() {
        long ini = System.currentTimeMillis();

        spCategorias.setOnMultiSpinnerClosedListener(new MultiSpinner.OnMultiSpinnerClosedListener() {

            @Override
            public void onMultiSpinnerClosed(ArrayList<String> checkedItems) {

                // Holder text is the list's toString in brackets, with entries separated by a
                // comma and a space; it is null when nothing is checked.
                spCategorias.setHolderText(checkedItems.size() > 0 ? checkedItems.toString() : null);

                Log.d(Datos.APP_NAME, "onMultiSpinnerClosed " + checkedItems.toString());
            }
        });

        fechaTextoEditConta.setOnClickListener(this);
        fechaEditConta.setOnClickListener(this);
        btnCalc.setOnClickListener(this);

        // The description field suggests from all descriptions stored so far, loaded once when the
        // view is created.
        Object[] favorites = Contabilidad.getAllDescription().toArray();
        Log.i("NuevoGasto", (System.currentTimeMillis() - ini) + "ms onCreateView pos getAllDescription");
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.view_hint_textview, favorites);

        etDescripcion.setAdapter(adapter);
        etCantidad.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Date icon and date text both open the picker; btnCalc opens the external calculator, and
        // etCantidad opens the number picker.
        if (id == R.id.fechaEditConta || id == R.id.fechaTextoEditConta) {
            cargarDatePicker();
        } else if (id == R.id.spAccounts) {
            CharSequence[] items = null;
            new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(items, 0, null)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                    int selectedPosition = ((AlertDialog) dialog)
                                            .getListView()
                                            .getCheckedItemPosition();
                                    Log.i(Datos.APP_NAME, "pos: "
                                            + selectedPosition);
                                }
                            }).show();

        } else if (id == R.id.btnCalc) {
            launchCalculator();
        } else if (id == R.id.etCantidad) {
            npb.show();
        }
    }

    private void launchCalculator() {
        Intent intent;
        // The Lollipop calculator or the older one is chosen by platform version. Both use request
        // code 2, which onActivityResult checks.
        if (Utils.hasLollipop()) {
            intent = new Intent(getActivity(), CalculatorL.class);
        } else {
            intent = new Intent(getActivity(), CalculatorGB.class);
        }
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "resultCode " + resultCode);
        // Only request 2 with RESULT_OK is used. The "amount" extra goes into etCantidad as given
        // and is parsed only later, in checkFields.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String amount = data.getStringExtra("amount");
                Log.d(LOG_TAG, "Amount " + amount);
                etCantidad.setText(amount);
            }
        }
    }


    private void cargarDatePicker() {
        FragmentManager fm = getFragmentManager();

        // The picker opens at the date stored in conta, not the date shown on screen. A picked
        // date reaches conta only when checkFields runs during save.
        mYear = DateUtils.strToYear(conta.getFecha());
        mMonth = DateUtils.strToMonth(conta.getFecha());
        mDay = DateUtils.strToDay(conta.getFecha());

        CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog
                .newInstance(this,
                        mYear,
                        mMonth - 1,
                        mDay);
        calendarDatePickerDialog.setFirstDayOfWeek(Calendar.getInstance().getFirstDayOfWeek());
        calendarDatePickerDialog.show(fm, "");
    }


    /**
     * These hold only the values passed to the picker; nothing else reads them.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // Builds a midnight Joda DateTime, then formats it with the user's date pattern. If
        // formatting throws, the ISO pattern yyyy-MM-dd is used instead.
        org.joda.time.DateTime now = new org.joda.time.DateTime(year, (monthOfYear + 1), dayOfMonth, 0, 0);
        String nowDate = null;
        try {
            nowDate = now.toString(Usuario.getDefaultDateFormat());
            Log.d("Calendar picker", year + " " + monthOfYear + " " + dayOfMonth);
            Log.d("Calendar picker", nowDate);
        } catch (Exception e) {
            e.printStackTrace();
            nowDate = now.toString("yyyy-MM-dd");
        }

        // An empty formatted result is replaced by the default date string from DateUtils.
        if (nowDate.equals(""))
            nowDate = DateUtils.getDateDefaultFormat();
        fechaTextoEditConta.setText(nowDate);

    }


    private void initAmountBetterPicker() {
        npb = new NumberPickerBuilder()
                .setFragmentManager(getFragmentManager())

                .setStyleResId(R.style.BetterPickersDialogFragment_Light);
        // The plus/minus key is hidden, so no negative amount can be entered. The label shows the
        // currency that was current when the picker was built.
        npb.setPlusMinusVisibility(View.GONE);
        npb.setLabelText(Usuario.getDefaultCurrency());
        npb.addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
            @Override
            public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
                String text = "Number: " + number + "\n" +
                        "Decimal: " + decimal + "\n" +
                        "Is negative: " + isNegative + "\n" +
                        "Full number: " + fullNumber;
                Log.d("Picker", text);
                // Only fullNumber is used; it goes through deleteZero before being written to the
                // amount field.
                etCantidad.setText(""+Utilidades.deleteZero(fullNumber));
            }
        });
    }


    private void saveConta() {
        // Nothing is saved unless checkFields passes; that call has already copied description,
        // amount and date into conta.
        if (checkFields()) {

            long id_cuenta = ((Cuenta) spAccounts.getSelectedItem()).id;

            // With the total box checked, ingresoInt is 3 for income or 2 for expense and
            // setIngreso is not called. With the box unchecked, the type goes through setIngreso
            // and ingresoInt is -1.
            if (chkSumTotalNew.isChecked()) {
                if (getType()) {
                    conta.ingresoInt = 3;
                } else{

                conta.ingresoInt = 2;
                }
            } else {
                conta.setIngreso(getType());
                conta.ingresoInt = -1;
            }
            conta.arrCategoria = spCategorias.getListitems();

            conta.id_cuenta = id_cuenta;
            conta.save();

            // / Para activar la función de Autofill
            if (conta.saveFavorite) {
                Favorite.save(conta.getIdContabilidad());
            }

            // The form is reset through cargarDatos with a fresh record, not cleared field by
            // field as cargarContabilidad does.
            conta = new Contabilidad(Sql.buscarHueco("contabilidad"), activity);
            cargarDatos();

            Utilidades.showVK(activity, false);
            broadCastRecargarLista();
        }
    }

    /**
     * Static and sent through the application context, so it can run without a fragment instance.
     */
    public static void broadCastRecargarLista() {
        Intent bufferIntent = new Intent(ACTION_NUEVO_GASTO);
        bufferIntent.putExtra("tab", 1);
        AppCondra.getInstance().sendBroadcast(bufferIntent);
    }

    /**
     * Every failing field adds its message on a new line, so all problems appear in one alert
     * toast. Fields that pass are written into conta even when another field fails. For example,
     * an empty description with amount "5" shows only eDesc, yet conta already holds 5.
     */
    private boolean checkFields() {
        String msg = "";
        boolean error = false;
        String cantidad = etCantidad.getText().toString();
        String desc = etDescripcion.getText().toString();
        String fecha = fechaTextoEditConta.getText().toString();

        if (desc.equals("")) {
            error = true;
            if (msg.length() > 0)
                msg += "\n";
            msg += getString(R.string.eDesc);
        } else
            conta.setDescripcion(desc);

        // Empty text, zero and text that cannot be parsed all stop the save.
        if (cantidad.equals("")) {
            error = true;
            if (msg.length() > 0)
                msg += "\n";
            msg += getString(R.string.eAmount);
        } else
            try {
                // The parse expects a dot as decimal separator, so text such as "12,5" throws and
                // is reported as eAmount.
                double cantidadD = Double.parseDouble(cantidad);
                if (cantidadD == 0) {
                    error = true;
                    if (msg.length() > 0)
                        msg += "\n";
                    msg += getString(R.string.eAmount);
                } else
                    conta.setCantidad(cantidadD);
            } catch (Exception e) {
                Log.d("parseError", e.toString());
                error = true;
                if (msg.length() > 0)
                    msg += "\n";
                msg += getString(R.string.eAmount);
            }

        if (fecha.equals("")) {
            error = true;
            if (msg.length() > 0)
                msg += "\n";
            // Only the date message adds a trailing newline.
            msg += getString(R.string.eDate) + "\n";
        } else
            conta.setFecha(fecha);

        if (error) {
            CustomToast.create(getActivity(), CustomToast.ALERT, msg).show();
            return false;
        } else {
            // On success a confirmation toast is shown and true is returned.
            msg = getString(R.string.dataOK);
            CustomToast.create(getActivity(), CustomToast.CONFIRM, msg).show();
            return true;
        }
    }


    private void salvarDB() {
        String path = null;
        try {
            // Copies the app database named "condra" to a file called condra at the root of
            // external storage; an IOException is printed and ignored.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/condra";
            File source = activity.getDatabasePath("condra");
            File dest = new File(path);
            Utilidades.copyFile(source, dest);
        } catch (IOException e) {
            e.printStackTrace();

        }

    }


}
