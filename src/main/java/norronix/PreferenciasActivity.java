/*
 * Builds the preferences screen: it restores stored settings into checkboxes and spinners and
 * writes each change back to SharedPreferences. For the list, total, list-saving, account,
 * currency and date settings it also writes the change to a static field in Datos, so the rest of
 * the app sees the new value at once. onCreate inflates the layout, injects the views and calls
 * cargarElementos, which reads the stored values, sets each widget and attaches listeners that
 * route into the private setters. The list, total and list-saving settings are written either one
 * at a time by their listeners or all together by the accept-list button, with the same keys and
 * encodings on both paths. When the activity is destroyed, the reminder alarm helper runs.
 */
package norronix;

import Objetos.BaseObject;
import Objetos.Cuenta;
import Objetos.Usuario;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennozo.condra.R;

import java.util.ArrayList;

import utilidades.Analytics;
import utilidades.CustomToast;
import utilidades.DateUtils;
import utilidades.Datos;
import utilidades.Utilidades;

public class PreferenciasActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.btnAceptarGastos)
    Button btnAceptarGastos;
    @InjectView(R.id.chListaGuardar)
    CheckBox chListaGuardar;
    @InjectView(R.id.spLista)
    Spinner spLista;
    @InjectView(R.id.btnAceptarLista)
    Button btnAceptarLista;
    @InjectView(R.id.chkTotal)
    CheckBox chkTotal;
    @InjectView(R.id.TextView03)
    TextView tvDefaultAccount;
    @InjectView(R.id.btnAceptar)
    Button btnAceptar;
    @InjectView(R.id.chkLogin)
    CheckBox chkLogin;
    @InjectView(R.id.spAccountsPrefs)
    Spinner spAccountsPrefs;
    @InjectView(R.id.chkUseReminder)
    CheckBox chkUseReminder;
    @InjectView(R.id.chkNotifyUpdate)
    CheckBox chkNotifyUpdate;
    @InjectView(R.id.chkLastDatabase)
    CheckBox chkLastDatabase;
    @InjectView(R.id.spCurrency)
    Spinner spCurrency;
    @InjectView(R.id.spDateFormat)
    Spinner spDateFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(Utilidades.getString(R.string.tools));
        setContentView(R.layout.preferencias);

        Analytics.sendView(this, "PREFERENCIAS");

        // Injection needs the layout set by setContentView, and cargarElementos needs the injected
        // fields, so these three steps must stay in this order.
        ButterKnife.inject(this);
        cargarElementos();
        Utilidades.ocultarTeclado(this, false);
        addToolBar(R.drawable.tools);
    }

    @Override
    public String getBannerId() {
        // No banner or interstitial id is supplied for this screen.
        return null;
    }

    @Override
    public String getInterstitialId() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy, by which time every reminder checkbox change has been
        // applied to the in-memory preferences, so the helper can read the final choice.
        Utilidades.createReminderAlarmIfEnabled();
    }

    /**
     * The password box gets its stored state before its listener is attached, so showing it
     * neither opens the signup dialog nor writes it. The other checkboxes' listeners are attached
     * before their initial setChecked calls, so restoring saved state fires those listeners and
     * writes the same values straight back. The lista, total and lista-guardar listeners are
     * attached after their initial state, so restoring those does not write.
     */
    public void cargarElementos() {
        SharedPreferences prefs = Utilidades.getPreference();
        // One editor is captured by all the checkbox listeners below. Each listener puts its key
        // and then applies, so no edit lingers from one listener into another.
        final SharedPreferences.Editor editor = prefs.edit();

        // The label is two resource strings joined by a space, with any colon removed from the
        // second.
        chkLastDatabase.setText(Utilidades.getString(R.string.show) + " " + Utilidades.getString(R.string.ultima_mod).replace(":", ""));
        tvDefaultAccount.setText(Utilidades.getString(R.string.defecto) + " " + Utilidades.getString(R.string.account));

        btnAceptar.setOnClickListener(this);
        btnAceptarLista.setOnClickListener(this);
        btnAceptarGastos.setOnClickListener(this);

        // Stored default: password off.
        boolean pass_activo = prefs.getBoolean("passBD_activo", false);
        chkLogin.setChecked(pass_activo);
        chkLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the password off always saves false; turning it on saves true only for a
                // logged-in user.
                if (!isChecked)
                    editor.putBoolean("passBD_activo", false);
                else {
                    if (!Usuario.isLogged()) {
                        Utilidades.showSignupDialog(PreferenciasActivity.this);
                        // Unchecking here re-enters this listener with isChecked false, which
                        // stores false and applies before the outer call reaches its own apply.
                        chkLogin.setChecked(false);
                    } else
                        editor.putBoolean("passBD_activo", true);
                }
                editor.apply();
            }
        });

        chkNotifyUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule as the password box: without a login, enabling shows the signup dialog
                // and unchecks the box again, which re-enters the listener and stores false.
                if (!isChecked)
                    editor.putBoolean("update_notification", false);
                else {
                    if (!Usuario.isLogged()) {
                        Utilidades.showSignupDialog(PreferenciasActivity.this);
                        chkNotifyUpdate.setChecked(false);
                    } else
                        editor.putBoolean("update_notification", true);
                }
                editor.apply();
            }
        });

        chkUseReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored value simply mirrors the box, with no login check.
                editor.putBoolean("use_reminder_enabled", isChecked);
                editor.apply();
            }
        });

        chkLastDatabase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("show_last_database_update", isChecked);
                editor.apply();
            }
        });

        // Stored defaults: update notification, reminder and last-update display on.
        final boolean update_notification = prefs.getBoolean("update_notification", true);
        final boolean use_reminder_enabled = prefs.getBoolean("use_reminder_enabled", true);
        final boolean show_last_database_update = prefs.getBoolean("show_last_database_update", true);

        // When no user is logged in, the box keeps its layout state, because the stored value is
        // not applied.
        if (Usuario.isLogged())
            chkNotifyUpdate.setChecked(update_notification);

        chkUseReminder.setChecked(use_reminder_enabled);
        chkLastDatabase.setChecked(show_last_database_update);
        // The initial state of the save-list box comes from Datos.listaGuardar, not from a
        // preference read here.
        chListaGuardar.setChecked(Datos.listaGuardar);

        // total is stored as a string. Only 1 maps to true, so "0" or any other number gives
        // false, and a non-numeric value makes parseInt throw NumberFormatException.
        int totalV = Integer.parseInt(prefs.getString("total", "1"));
        Datos.TOTAL_INICIAL = false;

        if (totalV == 1)
            Datos.TOTAL_INICIAL = true;

        chkTotal.setChecked(Datos.TOTAL_INICIAL);

        int list = Integer.parseInt(prefs.getString("list", "1"));
        // The stored list number is 1-based and the spinner is 0-based. A stored "3" selects
        // position 2, and setListaInicial adds the 1 back when saving.
        spLista.setSelection(list - 1);

        chListaGuardar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setListaGuardar(isChecked);
            }
        });

        chkTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTotal(isChecked);
            }
        });

        spLista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                setListaInicial();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        //Spinner cuentaPre
        ArrayList<BaseObject> arrCuentas = Cuenta.getCuentas();
        // Index 0 becomes an all-accounts entry with id -1, the same value used below as the
        // default for defaultAccount when none is stored.
        arrCuentas.add(0, new Cuenta(-1L, Utilidades.getString(R.string.rbgall)));

        long idAccount = prefs.getLong("defaultAccount", -1L);
        int position = Cuenta.getPosition(arrCuentas, idAccount);

        ArrayAdapter<Object> adapter = new ArrayAdapter<>(this,
                R.layout.support_simple_spinner_dropdown_item, arrCuentas.toArray());
        spAccountsPrefs.setAdapter(adapter);
        spAccountsPrefs.setSelection(position);

        spAccountsPrefs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                setDefaultAccount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // The stored date format is a spinner position, not a pattern; setDefaultDateFormat uses
        // that same position to index Datos.dateFormats.
        int dateFormat = prefs.getInt("dateFormat", 0);
        ArrayAdapter<Object> adapterDateFormat = new ArrayAdapter<>(this,
                R.layout.support_simple_spinner_dropdown_item, Datos.nowFormats);
        spDateFormat.setAdapter(adapterDateFormat);

        spDateFormat.setSelection(dateFormat);
        spDateFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                setDefaultDateFormat();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        //Currency
        ArrayList<String> arr = Usuario.getAllCurrencies();
        // When no currency is stored, it falls back to the user's currency symbol. Datos.CURRENCY
        // is refreshed from preferences here, before the spinner is set.
        Datos.CURRENCY = prefs.getString("currency", Usuario.getCurrencySymbol());

        int positionCurrency = Usuario.getCurrencyPosition(arr, Datos.CURRENCY);
        spCurrency.setSelection(position);

        ArrayAdapter<Object> adapterCu = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, arr.toArray());

        spCurrency.setAdapter(adapterCu);
        // The currency spinner's selection is the position of the stored currency within the list
        // returned by getAllCurrencies.
        spCurrency.setSelection(positionCurrency);
        spCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                setDefaultCurrency();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    private void setDefaultDateFormat() {
        SharedPreferences.Editor editor = Utilidades.getEditor();

        int op = spDateFormat.getSelectedItemPosition();
        editor.putInt("dateFormat", op);

        // The open record's date, if there is one, is converted from the current Datos.DATE_FORMAT
        // to the new pattern before DATE_FORMAT changes. Reversing these steps would parse the old
        // date with the new pattern.
        if (TabsPager.conta != null && TabsPager.conta.getFecha() != null) {
            String date = DateUtils.getDate(TabsPager.conta.getFecha(), Datos.DATE_FORMAT, Datos.dateFormats[op].toString());
            TabsPager.conta.setFecha(date);
        }

        Datos.DATE_FORMAT = Datos.dateFormats[op].toString();
        editor.apply();
    }

    /**
     * Stores the chosen account's id, which is -1 for the all-accounts entry, in both
     * defaultAccount and Datos.CUENTA_DEFECTO.
     */
    private void setDefaultAccount() {
        SharedPreferences prefs = Utilidades.getPreference();
        SharedPreferences.Editor editor = prefs.edit();

        Cuenta op = (Cuenta) spAccountsPrefs.getSelectedItem();
        editor.putLong("defaultAccount", op.id);

        Datos.CUENTA_DEFECTO = op.id;
        editor.apply();
    }

    private void setDefaultCurrency() {
        SharedPreferences prefs = Utilidades.getPreference();
        SharedPreferences.Editor editor = prefs.edit();

        // The items are the strings from getAllCurrencies, so the selection casts to String and
        // the currency text itself is stored.
        String op = (String) spCurrency.getSelectedItem();
        editor.putString("currency", op);

        Datos.CURRENCY = op;
        editor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's home button behaves like back.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAceptarLista:
                aceptarLista();
                break;
            case R.id.btnAceptarGastos:
                // Saves only the list-saving box, using the same key and Datos field that
                // setListaGuardar writes, then confirms with a toast.
                SharedPreferences prefs = getSharedPreferences("Preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("listaGuardar", chListaGuardar.isChecked());
                Datos.listaGuardar = chListaGuardar.isChecked();
                editor.apply();
                CustomToast.create(this, CustomToast.CONFIRM, R.string.preferencia_guardada).show();
                break;
        }
    }

    /**
     * Encodes the total setting as the strings "1" and "0", matching the parse-and-compare-with-1
     * step in cargarElementos, and mirrors it in Datos.TOTAL_INICIAL.
     */
    private void setTotal(boolean bool) {
        SharedPreferences prefs = this.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (bool) {
            editor.putString("total", "1");
            Datos.TOTAL_INICIAL = true;
        } else {
            editor.putString("total", "0");
            Datos.TOTAL_INICIAL = false;
        }

        editor.apply();
    }

    private void setListaInicial() {
        SharedPreferences prefs = this.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Adds 1 to the 0-based spinner position so the stored list number starts at 1; the first
        // item saves "1".
        int op = spLista.getSelectedItemPosition() + 1;
        editor.putString("list", "" + op);
        Datos.CARGA_INICIAL = op;

        editor.apply();
    }

    /**
     * Keeps the preference and Datos.listaGuardar equal for the save-list box.
     */
    private void setListaGuardar(boolean bool) {
        SharedPreferences prefs = this.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("listaGuardar", bool);
        Datos.listaGuardar = bool;

        editor.apply();
    }

    /**
     * Saves the total, list-saving and list settings together from the widgets' current state,
     * with the same keys and encodings as the single setters. It also raises Datos.cambioOrden,
     * which none of the single-setting paths touch.
     */
    private void aceptarLista() {
        SharedPreferences prefs = this.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        int op = spLista.getSelectedItemPosition() + 1;
        SharedPreferences.Editor editor = prefs.edit();

        if (chkTotal.isChecked()) {
            editor.putString("total", "1");
            Datos.TOTAL_INICIAL = true;
        } else {
            editor.putString("total", "0");
            Datos.TOTAL_INICIAL = false;
        }

        editor.putBoolean("listaGuardar", chListaGuardar.isChecked());
        Datos.listaGuardar = chListaGuardar.isChecked();

        editor.putString("list", "" + op);
        Datos.CARGA_INICIAL = op;

        Datos.cambioOrden = true;

        editor.apply();

        CustomToast.create(this, CustomToast.CONFIRM, R.string.preferencia_guardada).show();
    }

}
