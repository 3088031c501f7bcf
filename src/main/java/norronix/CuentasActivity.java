/*
 * Shows the stored accounts (Cuenta) with their combined balance, and offers dialogs to transfer
 * money between accounts and to convert a category into an account. onCreate inflates the layout,
 * injects tvTotalBalance and then calls cargarElementos. cargarElementos reloads accounts, binds a
 * fresh adapter and the add button, and recomputes the total through setTotal. The transfer dialog
 * calls cargarElementos again after a successful transfer. The conversion confirmation does the
 * same after a category becomes an account. The activity registers itself as the BaseListActivity
 * actions listener, and addItem appends a blank Cuenta only when adapterItemIsEmpty() is false.
 */
package norronix;

import Adapter.CuentaAdapter;

import Objetos.BaseObject;
import Objetos.Categoria;
import Objetos.Cuenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFloat;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import utilidades.Analytics;
import utilidades.CustomToast;
import utilidades.Utilidades;

import view.MultiSpinner;

public class CuentasActivity extends BaseListActivity implements View.OnClickListener, BaseListActivity.Actions {

    /**
     * Filled by ButterKnife.inject in onCreate and read only by setTotal, so it stays null until
     * injection runs.
     */
    @InjectView(R.id.tvTotalBalance)
    TextView tvTotalBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuentas);
        Analytics.sendView(this, "CUENTAS");
        // Must run before cargarElementos, because setTotal writes to tvTotalBalance, which is
        // null until this injection.
        ButterKnife.inject(this);
        addToolBar(R.drawable.bank);
        // cargarElementos creates the adapter and gives it this screen as its actions listener,
        // each time it rebuilds the list.
        cargarElementos();
        super.setOnActionListener(this);
    }


    /**
     * Rebuilds everything from stored data on every call, reassigning the inherited list,
     * addButton, arrT and adapter fields. It creates a new adapter rather than refreshing the old
     * one, so callers after a save need nothing else to show current balances.
     */
    public void cargarElementos() {
        list = (ObservableListView) findViewById(R.id.lv_cuentas);
        addButton = (ButtonFloat) findViewById(R.id.addButton);
        arrT = Cuenta.getCuentas();
        adapter = new CuentaAdapter(this, R.layout.item_cuentas, arrT);
        adapter.setActionsAdapter(this);
        list.setAdapter(adapter);
        addButton.setOnClickListener(this);
        setTotal();
    }

    /**
     * Rounds each account balance with Utilidades.round before adding it, then shows the formatted
     * sum. The text is green when the total is above zero and red otherwise. For example, balances
     * 10.5 and -10.5 sum to 0, which is shown in red. When adapter is null the label is left
     * unchanged.
     */
    private void setTotal() {
        double total = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Cuenta item = (Cuenta) adapter.getItem(i);
                total += Utilidades.round(item.getBalance());
            }
            tvTotalBalance.setText(Utilidades.deleteZeroAppendCurrency(total));
            int color = R.color.verde;
            if (total <= 0) {
                color = R.color.rojo;
            }
            tvTotalBalance.setTextColor(this.getResources().getColor(color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Menu ids: 1 = convert category, 2 = add account, 3 = transfer
        switch (id) {
            case 1:
                mostrarCategorias();
                break;
            case 2:
                addItem();
                break;
            case 3:
                showTransfer();
                break;
            // Home returns at once; the other handled ids still fall through to the superclass
            // after acting.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a transfer dialog whose spinners hold the accounts and the categories. The OK button
     * validates the choice and the amount, moves the money with Cuenta.transfer, then reloads the
     * screen.
     */
    private void showTransfer() {
        final ArrayList<BaseObject> arrAccounts = Cuenta.getCuentas();
        // A transfer needs at least two accounts; with zero or one, only the no_accounts alert is
        // shown.
        if (!arrAccounts.isEmpty() && arrAccounts.size() > 1) {
            final Dialog dialog = new Dialog(this, R.style.Darkblue_Dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_transfer);
            dialog.setTitle(R.string.transfer);

            final CheckBox chkSumTotal = (CheckBox) dialog.findViewById(R.id.chkSumTotal);
            final LinearLayout llTransfer = (LinearLayout) dialog.findViewById(R.id.llTransfer);
            final Spinner spOrigen = (Spinner) dialog.findViewById(R.id.spCat);
            final Spinner spAcc = (Spinner) dialog.findViewById(R.id.spAccountTransfer);
            final Spinner spCat2 = (Spinner) dialog.findViewById(R.id.spCat2);
            final EditText etAmountTransfer = (EditText) dialog.findViewById(R.id.etAmountTransfer);
            final TextView msgDialog = (TextView) dialog.findViewById(R.id.msgDialog);
            final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            ButtonFlat cancel = (ButtonFlat) dialog.findViewById(R.id.bCancelar);
            ButtonFlat ok = (ButtonFlat) dialog.findViewById(R.id.bAceptar);

            tvTitle.setText(R.string.transfer);
            msgDialog.setText(R.string.account_transfer_explicacion);
            if (llTransfer != null) {
                llTransfer.setVisibility(View.VISIBLE);
            }

            Object[] accounts = arrAccounts.toArray();
            // One adapter backs both the origin and the destination spinners, so both list the
            // same accounts in the same order.
            ArrayAdapter<Object> aAC = new ArrayAdapter<Object>(this, R.layout.support_simple_spinner_dropdown_item, accounts);
            spOrigen.setAdapter(aAC);
            // The origin starts on the second account and the destination on the first, so the
            // default pair always differs. Index 1 exists because the check above guarantees more
            // than one account.
            spOrigen.setSelection(1);

            if (spAcc != null) {
                spAcc.setAdapter(aAC);
                spAcc.setSelection(0);
            }

            ArrayList<BaseObject> arrCat = Categoria.getCategorias();
            // A category with id 0 labelled sin_categoria is put first, so it is the default and a
            // transfer can be made without a real category.
            arrCat.add(0, new Categoria(0L,getString(R.string.sin_categoria)));
            ArrayAdapter<Object> cats = new ArrayAdapter<Object>(this, R.layout.support_simple_spinner_dropdown_item, arrCat.toArray());
            spCat2.setAdapter(cats);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llTransfer.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            });

            // The click does nothing, and the dialog stays open, when origin and destination have
            // the same id or the amount field is empty.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cuenta cuentaOrigen = (Cuenta) spOrigen.getSelectedItem();
                    Cuenta cuentaDestino = (Cuenta) spAcc.getSelectedItem();
                    Categoria category = (Categoria) spCat2.getSelectedItem();
                    if (cuentaOrigen.id != cuentaDestino.id) {
                        String am = etAmountTransfer.getText().toString();
                        if (am.length() > 0) {
                            try {
                                double amount = Double.parseDouble(am);
                                // Passes the sum-total checkbox state and the selected category,
                                // which may be the id 0 entry, to Cuenta.transfer.
                                cuentaOrigen.transfer(cuentaDestino, amount, chkSumTotal.isChecked(), category);
                                llTransfer.setVisibility(View.GONE);
                                dialog.dismiss();
                                String msg = Utilidades.getString(R.string.transfer) + " " + Utilidades.getString(R.string.saved);
                                // Reloads the list so both changed balances and the total appear
                                // at once.
                                cargarElementos();
                                CustomToast.create(CuentasActivity.this, CustomToast.CONFIRM,msg).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            dialog.show();
        } else {
            CustomToast.create(this, CustomToast.ALERT,R.string.no_accounts).show();
        }
    }

    /**
     * Reuses the dialog_transfer layout but fills only the spCat spinner, here with categories. If
     * there are no categories, MultiSpinner.alertCategorias is shown instead of the dialog.
     */
    private void mostrarCategorias() {
        ArrayList<BaseObject> arrCat = Categoria.getCategorias();
        if (!arrCat.isEmpty()) {
            ArrayAdapter<Object> aAC = new ArrayAdapter<Object>(this, R.layout.support_simple_spinner_dropdown_item, arrCat.toArray());
            final Dialog dialog = new Dialog(this, R.style.Darkblue_Dialog);
            dialog.setContentView(R.layout.dialog_transfer);
            dialog.setTitle(R.string.convert_category);
            final Spinner spcat = (Spinner) dialog.findViewById(R.id.spCat);
            spcat.setAdapter(aAC);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.convert_category_to_account);
            TextView msgDialog = (TextView) dialog.findViewById(R.id.msgDialog);
            msgDialog.setText(R.string.convert_category_explicacion);
            Button cancel = (Button) dialog.findViewById(R.id.bCancelar);
            Button ok = (Button) dialog.findViewById(R.id.bAceptar);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Categoria categoria = (Categoria) spcat.getSelectedItem();
                    // The category dialog is passed along so the confirmation can close it once
                    // the conversion is done.
                    confirmar(CuentasActivity.this, categoria, dialog);
                }
            });
            dialog.show();
        } else {
            MultiSpinner.alertCategorias(this);
        }
    }


    /**
     * Asks for confirmation before the conversion. OK runs categoria.toCuenta, closes both dialogs
     * and reloads this activity's list, even though strings come from the given Activity a. Cancel
     * closes only the confirmation, leaving the category dialog open for another choice.
     */
    public void confirmar(final Activity a, final Categoria categoria, final Dialog customDialog) {
        AlertDialog dialogInfo = new AlertDialog.Builder(a).create();
        dialogInfo.setTitle(a.getString(R.string.info_gen));
        dialogInfo.setMessage(a.getString(R.string.esta_seguro));
        dialogInfo.setIcon(android.R.drawable.ic_dialog_info);

        dialogInfo.setButton(AlertDialog.BUTTON_POSITIVE, a.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        categoria.toCuenta();
                        dialog.dismiss();
                        customDialog.dismiss();
                        cargarElementos();
                    }
                });

        dialogInfo.setButton(AlertDialog.BUTTON_NEGATIVE, a.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialogInfo.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1 converts a category into an account and id 3 transfers; new accounts come from the
        // add button.
        menu.add(0, 1, 1, getString(R.string.convert_category));
        // Only the transfer entry is asked to appear in the action bar, with its icon, when there
        // is room.
        MenuItemCompat.setShowAsAction(menu.add(0, 3, 3, getString(R.string.transfer)).setIcon(R.drawable.transfer), MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void addItem() {
        BaseObject cuenta;
        // Blocks a second unsaved row: a new Cuenta is added only when adapterItemIsEmpty()
        // reports false, otherwise the elemento_sin_guardar alert is shown.
        if (!adapterItemIsEmpty()) {
            cuenta = new Cuenta();
            super.addItemToList(cuenta);
        } else {
            CustomToast.create(this, CustomToast.ALERT, R.string.elemento_sin_guardar).show();
        }

    }

    @Override
    public String getBannerId() {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }

    @Override
    public String getInterstitialId() {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    }

}
