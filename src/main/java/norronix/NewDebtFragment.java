/*
 * Shows a form for one debt, kept in the static DebtActivity.deuda, which this fragment shares
 * with its activity, and saves or deletes it. onCreateView binds the views, loads the current debt
 * into them (or creates a new one), sets up the amount picker and registers click listeners. The
 * date pickers, amount picker and calculator write only into the text views. On save, checkFields
 * copies the text back into the debt, the debt is stored, and a fresh Debt replaces it in the
 * form. The alarm checkbox turns a flag in deuda.alarma on or off. The time picker stores an hour
 * and minute in static fields, and setAlarm later uses them with the due date to schedule a
 * broadcast.
 */
package norronix;

import Objetos.Debt;
import Objetos.Usuario;

import alarm.AlarmReceiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.gc.materialdesign.views.ButtonFlat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

import utilidades.Analytics;
import utilidades.AppCondra;
import utilidades.CustomToast;
import utilidades.DateUtils;
import utilidades.Log;
import utilidades.Sql;
import utilidades.Utilidades;

import view.Dialog;
import view.TintableImageView;

/**
 * The fragment is the click listener for the date, amount, alarm and calculator views, and
 * receives the alarm time from the radial time picker.
 */
public class NewDebtFragment extends Fragment implements View.OnClickListener, RadialTimePickerDialog.OnTimeSetListener {

    private static final String LOG_TAG = NewExpenseFragment.class.getSimpleName();

    @InjectView(R.id.llExpense)
    LinearLayout llExpense;
    @InjectView(R.id.llIncome)
    LinearLayout llIncome;
    /**
     * Set in onCreate from the "num" argument, or 1 when the fragment has no arguments bundle.
     */
    int mNum;
    /**
     * These codes are passed to cargarDatePicker to choose which date is read from the debt and
     * which text view receives the picked date.
     */
    private static final int DIALOG_CONTA_DATE = 1;
    private static final int DIALOG_DEBT_DATE = 2;
    private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";
    private FragmentActivity activity;
    /**
     * Deudor que se puede seleccionar
     */
    @InjectView(R.id.txtDeudor)
    AutoCompleteTextView mTxtDeudor;
    @InjectView(R.id.tvFechaTextoEditConta)
    TextView mFechaTextoEditConta;
    @InjectView(R.id.ivFechaEditConta)
    TintableImageView mFechaEditConta;
    @InjectView(R.id.btnCalc)
    ImageView btnCalc;
    @InjectView(R.id.tvFechaETextoEditDeuda)
    TextView mFechaETextoEditDeuda;
    @InjectView(R.id.ivFechaEEditDeuda)
    TintableImageView mFechaEEditDeuda;
    @InjectView(R.id.iv_alarm)
    TintableImageView mIvAlarm;
    @InjectView(R.id.cbAlarm)
    CheckBox mCbAlarm;
    @InjectView(R.id.descConta)
    AutoCompleteTextView mDescConta;
    @InjectView(R.id.txtCantidad)
    TextView mTxtCantidad;
    @InjectView(R.id.tv_currency)
    TextView tvCurrency;
    @InjectView(R.id.btnExpense)
    ButtonFlat btnExpense;
    @InjectView(R.id.btnIncome)
    ButtonFlat btnIncome;
    /**
     * Filled by cargarDatePicker from a stored date string. mMonth is 1-based here and is
     * converted to the 0-based month the calendar picker expects.
     */
    private int mYear, mMonth, mDay;

    //region Init

    private boolean noShowDialog;
    /**
     * Holds the alarm confirmation while it is open, and is null otherwise. onTimeSet opens a new
     * confirmation only when this is null.
     */
    private MaterialDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        // Indicate that this fragment would like to influence the set of
        // actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nueva_deuda, container, false);
        activity = getActivity();
        // Injection has to happen before cargarContabilidad and cargarElementos, because both
        // write into the bound fields.
        ButterKnife.inject(this, v);

        cargarContabilidad();
        // The builder must exist before any click on the amount reaches onClick, which calls
        // npb.show().
        initAmountBetterPicker();
        cargarElementos();

        Utilidades.ocultarTeclado(activity, false);
        return v;
    }

    private void cargarElementos() {
        mTxtCantidad.setOnClickListener(this);
        mFechaEEditDeuda.setOnClickListener(this);
        mFechaEditConta.setOnClickListener(this);
        mFechaTextoEditConta.setOnClickListener(this);
        mFechaETextoEditDeuda.setOnClickListener(this);
        mIvAlarm.setOnClickListener(this);
        btnCalc.setOnClickListener(this);

        // Earlier debtors returned by Debt.getAllDescription become autocomplete suggestions for
        // the debtor field.
        Object[] favorites = Debt.getAllDescription().toArray();
        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.view_hint_textview, favorites);
        mTxtDeudor.setAdapter(adapter);
    }

    /**
     * When the activity already holds a debt, it is shown unchanged. Otherwise a new debt is
     * created with the id returned by Sql.buscarHueco("deuda"). The form shows that new debt, and
     * setType(false) then forces the expense type over whatever type cargarDatos applied.
     */
    private void cargarContabilidad() {
        tvCurrency.setText(Usuario.getDefaultCurrency());

        if (DebtActivity.deuda != null) {
            cargarDatos();
        } else {
            // Crea un Objeto no existente con o sin valores según si se ha cargado antes
            DebtActivity.deuda = new Debt(Sql.buscarHueco("deuda"), getActivity());
            cargarDatos();
            setType(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //endregion
    //NumberBetterPicker
    private NumberPickerBuilder npb;

    /**
     * The picked number only changes the amount text. The debt's amount is updated later, when
     * checkFields parses that text on save.
     */
    private void initAmountBetterPicker() {
        npb = new NumberPickerBuilder().setFragmentManager(getFragmentManager())
                .setStyleResId(R.style.BetterPickersDialogFragment_Light);
        npb.setPlusMinusVisibility(View.GONE);
        npb.setLabelText(Usuario.getDefaultCurrency());
        npb.addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
            @Override
            public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
                String text = "Number: " + number + "\nDecimal: " + decimal + "\nIs negative: " + isNegative + "\nFull number: " + fullNumber;
                Log.d("Picker", text);
                mTxtCantidad.setText("" + Utilidades.deleteZero(fullNumber));
            }
        });
    }

    /**
     * The confirmation is offered only when existID() is true for the current debt; for any other
     * debt the delete action does nothing.
     */
    void dialogBorrarConta() {
        if(DebtActivity.deuda.existID()) {
            MaterialDialog.Builder md = Dialog.MaterialDialogDefault(getActivity(), getString(R.string.delete),
                    getString(R.string.conDel));
            md.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    DebtActivity.deuda.setModificationUpdate(true);
                    boolean borrado = DebtActivity.deuda.del();
                    String msg;
                    if (borrado) {
                        // cancelAlarm uses deuda.alarma as the request code, so it has to run
                        // while the deleted debt is still in DebtActivity.deuda, before the new
                        // Debt replaces it.
                        cancelAlarm();
                        msg = getString(R.string.deleted);
                    } else {
                        msg = getString(R.string.ePw);
                    }
                    CustomToast.create(getActivity(), CustomToast.INFO, msg)
                            .show();
                    // Whether the delete worked or not, the form moves on to a new empty Debt.
                    DebtActivity.deuda = new Debt(Sql.buscarHueco("deuda"), getActivity());
                    DebtActivity.justSaved = true;
                    cargarDatos();
                    ((DebtActivity) getActivity()).onTabChanged(null);
                }
            });
            md.show();
        }
    }

    /**
     * Comprueba si lo cuadros están rellenos para poder guardar con éxito los datos.
     * @return Devuelve verdadero si todos los datos son correctos.
     */
    private boolean checkFields() {
        // Every non-empty field is written into the debt as soon as it is checked. A failed check
        // can therefore still change the debt. For example, with an empty description and the
        // amount "12.5", the amount is set to 12.5, one error is shown and the method returns
        // false.
        String cantidad = mTxtCantidad.getText().toString();
        String desc = mDescConta.getText().toString();
        String fecha = mFechaTextoEditConta.getText().toString();
        String fechaE = mFechaETextoEditDeuda.getText().toString();
        String deudor = mTxtDeudor.getText().toString();

        ArrayList<String> msg = new ArrayList<>();

        if (desc.equals(""))
            msg.add(getString(R.string.eDesc) + "\n");
        else DebtActivity.deuda.setDescripcion(desc);
        if (deudor.equals(""))
            msg.add(getString(R.string.eDeudor) + "\n");
        else DebtActivity.deuda.setDeudor(deudor);
        if (cantidad.equals(""))
            msg.add(getString(R.string.eAmount) + "\n");
        else {
            try {
                double cantidadD = Double.parseDouble(cantidad);
                // A zero amount is rejected, and so is a number that fails to parse.
                if (cantidadD == 0)
                    msg.add(getString(R.string.eAmount) + "\n");
                else DebtActivity.deuda.setCantidad(cantidadD);
            } catch (Exception e) {
                Log.e("parseError", e.toString());
                msg.add(getString(R.string.eAmount) + "\n");
            }
        }
        if (fecha.equals(""))
            msg.add(getString(R.string.eDate) + "\n");
        else DebtActivity.deuda.setFecha(fecha);
        if (fechaE.equals(""))
            msg.add(getString(R.string.eDateE) + "\n");
        else DebtActivity.deuda.setFechaE(fechaE);

        boolean ok = false;
        // The messages are joined into one toast, and the newline is removed from the last one.
        // For example, "A\n" and "B\n" become "A\nB".
        if (!msg.isEmpty()) {
            String singleMsg = "";
            for (int i = 0; i < msg.size(); i++) {
                String currentMsg = msg.get(i);
                if (i == msg.size() - 1)
                    currentMsg = currentMsg.replace("\n", "");
                singleMsg += currentMsg;
            }
            CustomToast.create(getActivity(), CustomToast.ERROR, singleMsg, CustomToast.DURATION_MEDIUM)
                    .show();
        } else {
            ok = true;
            String singleMsg = getString(R.string.dataOK);
            CustomToast.create(getActivity(), CustomToast.CONFIRM, singleMsg)
                    .show();
        }
        return ok;
    }

    /**
     * Cambia el color según el tipo
     * @param income Si está activado el Ingreso
     */
    private void setType(boolean income) {
        // Background colors for the selected and unselected type (values/colors.xml)
        int color = getResources().getColor(R.color.rojo);
        int defaultColor = getResources().getColor(R.color.font_color_secondary);

        if (income) {
            color = getResources().getColor(R.color.verde);
            llExpense.setBackgroundColor(defaultColor);
            llIncome.setBackgroundColor(color);
            // Set the tag to true (income)
            btnExpense.setTag(false);
            btnIncome.setTag(true);
        } else {
            llIncome.setBackgroundColor(defaultColor);
            llExpense.setBackgroundColor(color);
            // Set the tag to false (expense)
            btnExpense.setTag(true);
            btnIncome.setTag(false);
        }
    }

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

    /**
     * Unboxing the tag requires setType to have run first. cargarDatos always calls it, and
     * onCreateView always reaches cargarDatos.
     */
    private boolean getType() {
        return (boolean) btnIncome.getTag();
    }

    /*/////////////////////////////////////////////////////////////////////////////////////////////
    - => GUARDAR CONTA => -
     ///////////////////////////////////////////////////////////////////////////////////////////*/

    private void saveDeuda() {
        // A debt whose getSaldada() is non-zero is not checked or saved; only an alert is shown.
        if (DebtActivity.deuda.getSaldada() == 0) {
            if (checkFields()) {
                // The type is taken from the tags only after checkFields succeeds, so a failed
                // save leaves the stored type unchanged.
                DebtActivity.deuda.setIngreso(getType());
                // Si la alarma está activa se inicia la alarma al guardar si es correcto
                if (DebtActivity.deuda.alarma > 0) {
                    // The alarm's request code comes from the debt's id (a time in milliseconds),
                    // so each debt has its own alarm and saving it again replaces that alarm.
                    DebtActivity.deuda.alarma = (int) (DebtActivity.deuda.getIddeuda() % Integer.MAX_VALUE);
                    Log.v("deuda.alarma", "" + DebtActivity.deuda.alarma);
                    // setAlarm reads the due date that checkFields has just copied into the debt,
                    // and the hour and minute last chosen in the time picker.
                    setAlarm();
                }
                // The alarm is scheduled before the save, so the request code now held in alarma
                // is what gets stored with the debt.
                DebtActivity.deuda.save(getActivity());
                DebtActivity.justSaved = true;

                // After a successful save, the form is reset to a new empty debt, and focus goes
                // back to the debtor field for the next entry.
                DebtActivity.deuda = new Debt(Sql.buscarHueco("deuda"), getActivity());
                cargarDatos();
                mTxtDeudor.requestFocus();
            }
        } else {
            String msg = getString(R.string.no_save_saldada);
            CustomToast.create(getActivity(), CustomToast.ALERT, msg)
                    .show();
        }
    }

    /**
     * Called after every replacement of DebtActivity.deuda, so the views always show the debt that
     * save and delete will act on.
     */
    public void cargarDatos() {
        mFechaTextoEditConta.setText(DebtActivity.deuda.getFecha());
        mDescConta.setText(DebtActivity.deuda.getDescripcion());
        mTxtCantidad.setText(DebtActivity.deuda.getCantidad() + "");
        mFechaETextoEditDeuda.setText(DebtActivity.deuda.getFechaE());
        mTxtDeudor.setText(DebtActivity.deuda.getDeudor());

        setType(DebtActivity.deuda.getIngreso());

        // The box shows the loaded debt's alarm; the listener below is for the user's ticks only.
        mCbAlarm.setOnCheckedChangeListener(null);
        if (DebtActivity.deuda.alarma > 0) {
            mIvAlarm.setImageDrawable(getResources().getDrawable(R.drawable.alarm));
            mCbAlarm.setChecked(true);
        } else {
            mIvAlarm.setImageDrawable(getResources().getDrawable(R.drawable.alarm_mute));
            mCbAlarm.setChecked(false);
        }
        mCbAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DebtActivity.deuda.alarma = 1;
                    mIvAlarm.setImageDrawable(getResources().getDrawable(R.drawable.alarm));
                } else {
                    DebtActivity.deuda.alarma = 0;
                    mIvAlarm.setImageDrawable(getResources().getDrawable(R.drawable.alarm_mute));
                }
            }
        });
    }

    /**
     * The picker opens at the current hour and minute, and the chosen time is delivered to
     * onTimeSet.
     */
    private void openTimePickerDialog() {
        DateTime now = DateTime.now();
        RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
                .newInstance(this, now.getHourOfDay(), now.getMinuteOfHour(),
                        //Formato 24h o no?
                        DateFormat.is24HourFormat(getActivity()));
        timePickerDialog.show(getActivity().getSupportFragmentManager(), FRAG_TAG_TIME_PICKER);
    }

    /**
     * @param v Contiene el objeto a que se ha hecho click
     *          Se puede modificar cada objetos deuda por separado
     */
    @Override
    public void onClick(View v) {
        // Only the views registered in cargarElementos reach this method. The ButterKnife-bound
        // expense and income clicks go to their own methods.
        switch (v.getId()) {
            case R.id.ivFechaEditConta:
            case R.id.tvFechaTextoEditConta:
                cargarDatePicker(DIALOG_CONTA_DATE);
                break;
            case R.id.ivFechaEEditDeuda:
            case R.id.tvFechaETextoEditDeuda:
                cargarDatePicker(DIALOG_DEBT_DATE);
                break;
            case R.id.iv_alarm:
                // The time can only be chosen while the alarm flag is on, that is, after the
                // checkbox has been ticked or a debt with an alarm has been loaded.
                if (DebtActivity.deuda.alarma > 0) {
                    openTimePickerDialog();
                }
                break;
            case R.id.txtCantidad:
                npb.show();
                break;
            case R.id.btnCalc:
                launchCalculator();
                break;
        }
    }

    /**
     * The picker starts from the date stored in the debt, not from the text in the field. A date
     * picked but not yet saved does not become the next picker's starting point.
     */
    private void cargarDatePicker (final int id) {
        FragmentManager fm = getFragmentManager();


        String fecha;
        if (id == DIALOG_CONTA_DATE)
            fecha = DebtActivity.deuda.getFecha();
        else
            fecha = DebtActivity.deuda.getFechaE();
        Log.d(LOG_TAG, "fecha " + fecha);
        mYear = DateUtils.strToYear(fecha);
        mMonth = DateUtils.strToMonth(fecha);
        mDay = DateUtils.strToDay(fecha);

        CalendarDatePickerDialog.OnDateSetListener onDateSet = new CalendarDatePickerDialog.OnDateSetListener() {
            public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is 0-based and Joda's is 1-based. For example, March arrives
                // as 2 and becomes 3.
                DateTime now = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                String nowDate;
                try {
                    // The user's date format is tried first. If formatting throws, the date is
                    // written as yyyy-MM-dd, and an empty result is replaced by DateUtils' default
                    // date.
                    nowDate = now.toString(Usuario.getDefaultDateFormat());
                    Log.d("Calendar picker", year + " " + monthOfYear + " " + dayOfMonth);
                    Log.d("Calendar picker", nowDate);
                } catch (Exception e) {
                    e.printStackTrace();
                    nowDate = now.toString("yyyy-MM-dd");
                }
                if (nowDate.equals(""))
                    nowDate = DateUtils.getDateDefaultFormat();
                if (id == DIALOG_CONTA_DATE)
                    mFechaTextoEditConta.setText(nowDate);
                else
                    mFechaETextoEditDeuda.setText(nowDate);

            }
        };
        CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog
                .newInstance(onDateSet, mYear, mMonth - 1, mDay);
        calendarDatePickerDialog.setFirstDayOfWeek(Calendar.getInstance().getFirstDayOfWeek());
        calendarDatePickerDialog.show(fm, "");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }

        // The menu items are added without ids, so the action is chosen by comparing the
        // lower-cased title with the same string resources used in onCreateOptionsMenu.
        String nomItem = item.getTitle().toString().toLowerCase();
        if (nomItem.toLowerCase(Locale.getDefault()).equals(getString(R.string.add_expense).toLowerCase(Locale.getDefault()))) {
            // Clearing the shared debt makes cargarContabilidad create and show a new one.
            DebtActivity.deuda = null;
            Analytics.sendEvent("OptionMenu_Conta", "add_expense");
            cargarContabilidad();
        }
        if (nomItem.equals(getString(R.string.save).toLowerCase(Locale.getDefault())))
            saveDeuda();
        if (nomItem.equals(getString(R.string.delete).toLowerCase(Locale.getDefault())))
            dialogBorrarConta();
        return super.onOptionsItemSelected(item);
    }

    private void launchCalculator() {
        Intent intent;
        if (Utils.hasLollipop())
            intent = new Intent(getActivity(), CalculatorL.class);
        else
            intent = new Intent(getActivity(), CalculatorGB.class);
        // Request code 2 has to match the check in onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "resultCode " + resultCode);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The calculator's "amount" extra goes into the field as it is. It is parsed and
            // validated only when the debt is saved.
            String amount = data.getStringExtra("amount");
            Log.d(LOG_TAG, "Amount " + amount);
            mTxtCantidad.setText(amount);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Context ctx = AppCondra.getInstance().getApplicationContext();

        MenuItem save = menu.add(ctx.getString(R.string.save))
                .setIcon(R.drawable.icon_ok);
        MenuItem delete = menu.add(ctx.getString(R.string.delete))
                .setIcon(R.drawable.icon_remove);
        MenuItem add_expense = menu.add(ctx.getString(R.string.add_expense))
                .setIcon(R.drawable.icon_add);

        MenuItemCompat.setShowAsAction(save, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(delete, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(add_expense, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Diálogo que pide confirmar la fecha y hora de la alarma
     */
    private void alarmDialog() {
        // The hour and minute are padded to two digits. For example, 9 and 5 appear as "09:05"
        // after the due date.
        String min = "";
        if (minute < 10) min = "0";
        String h = "";
        if (hourOfDay < 10) h = "0";
        String msg =
                getString(R.string.set_alarm_confirmation)
                + "\n'" + mFechaETextoEditDeuda.getText().toString() + " " + h + hourOfDay + ":" + min + minute+"'";
        MaterialDialog.Builder md = Dialog.MaterialDialogDefault(getActivity(), R.string.alarm, msg);
        md.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog cDialog) {
                super.onPositive(cDialog);

                // Confirming with alarma at 0 cancels the alarm; any other value (the flag 1 or a
                // saved alarm's request code) is kept, so that alarm can still be cancelled.
                if (DebtActivity.deuda.alarma == 0) {
                    mIvAlarm.setImageDrawable(getResources().getDrawable(R.drawable.alarm_mute));
                    cancelAlarm();
                    mCbAlarm.setChecked(false);
                } else {
                    mIvAlarm.setImageDrawable(getResources().getDrawable(R.drawable.alarm));
                    mCbAlarm.setChecked(true);
                }
                // dialog is set to null after it closes (also when it is cancelled below), so
                // onTimeSet can open a new confirmation.
                dialog.dismiss();
                dialog = null;
                CustomToast.create(getActivity(), CustomToast.INFO, R.string.set_alarm).show();
            }

            @Override
            public void onNegative(MaterialDialog cDialog) {
                super.onNegative(cDialog);
                dialog.dismiss();
                dialog = null;
            }
        });
        md.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface cDialog) {
                dialog = null;
            }
        });
        // Keeping the built dialog in the field marks a confirmation as pending until one of the
        // callbacks sets it back to null.
        dialog = md.build();
        md.show();
    }

    /**
     * The alarm time is built from the due date plus the static hourOfDay and minute, at second 1.
     * The receiver gets the debt id as the "id" extra, and deuda.alarma is the PendingIntent
     * request code.
     */
    private void setAlarm() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        int day = DateUtils.strToDay(DebtActivity.deuda.getFechaE());
        int month = DateUtils.strToMonth(DebtActivity.deuda.getFechaE());
        int year = DateUtils.strToYear(DebtActivity.deuda.getFechaE());
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month-1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 1);
        Log.v("getTime", cal.getTime().toString());


        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("id", DebtActivity.deuda.getIddeuda());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), DebtActivity.deuda.alarma,
                intent, 0);
        Log.v("ID", "" + DebtActivity.deuda.getIddeuda());

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) getActivity()
                .getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }
    /**
     * A PendingIntent is matched by its receiver class and request code, and intent extras play no
     * part in the match. So the debt id is not needed here, but alarma must still hold the code
     * used in setAlarm.
     */
    private void cancelAlarm () {
        try {
        Intent intent = new Intent(getActivity().getBaseContext(),  AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getBaseContext(), DebtActivity.deuda.alarma, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
            // alarma is reset to 0 only when the cancel completes without an exception.
            DebtActivity.deuda.alarma = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //region Time
    protected static int minute = 0;
    /**
     * These fields are static, so the last picked time is shared by every instance of the fragment
     * and stays 0:00 until a time is picked.
     */
    protected static int hourOfDay = 0;

    @Override
    public void onTimeSet(RadialTimePickerDialog radialTimePickerDialog, int CHour, int cMinute) {
        // The time is stored first so that a later save can schedule it. The confirmation opens
        // only when no other confirmation is pending and noShowDialog is false, and noShowDialog
        // is cleared after each call.
        hourOfDay = CHour;
        minute = cMinute;
        if(dialog == null && !noShowDialog) {
            alarmDialog();
        }
        noShowDialog = false;
    }
    //endregion
}
