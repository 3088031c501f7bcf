/*
 * Shows each account as an editable row with a default-star toggle. getView fills a cached
 * CuentaHolder for the Cuenta at the position, and the account with id 0 gets a fixed look with
 * editing and deleting disabled. The description field carries the account id as a Long tag and
 * the star carries the id plus "_def"; getDesc, setDefault and setDefaultAccount use these tags to
 * find a row's views by searching the whole list. Edits and deletes report through the
 * ActionsAdapter callback, which must be set beforehand, while a star tap toggles the default
 * account in memory, in shared preferences and in Datos.CUENTA_DEFECTO.
 */
package Adapter;

import Objetos.BaseObject;
import Objetos.Cuenta;
import Objetos.Usuario;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennozo.condra.R;

import norronix.TabsPager;

import java.util.ArrayList;

import utilidades.CustomToast;
import utilidades.Datos;
import utilidades.Log;
import utilidades.Utilidades;

import view.colorGenerator.TextDrawable;

public class CuentaAdapter extends ActionsAbstractAdapter {
    Activity context;
    int layoutResourceId;
    ArrayList<BaseObject> data = null;
	/**
	 * Static, so every CuentaAdapter shares it; setDefaultAccount sets it while it runs and
	 * ignores star taps that arrive in the meantime.
	 */
	private static boolean bAdapterRunning = false;

    public CuentaAdapter(Activity context, int layoutResourceId, ArrayList<BaseObject> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        try {

            View row = convertView;
            final CuentaHolder holder;
            // Every element of data must be a Cuenta, or this cast throws and the catch below
            // returns a null row.
            final Cuenta cuenta = (Cuenta) data.get(position);

            int resource = R.drawable.bank;

            if (row == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new CuentaHolder();

                holder.iv_edit = (ImageView) row.findViewById(R.id.iv_editCu);
                holder.et_descripcion = (EditText) row.findViewById(R.id.et_descripcionCu);
                holder.et_descripcion.setTag(cuenta.id);
                holder.iv_delete = (ImageView) row.findViewById(R.id.iv_deleteCu);
                holder.iv_default = (ImageView) row.findViewById(R.id.iv_default);
                holder.iv_account_icon = (ImageView) row.findViewById(R.id.iv_account_icon);
                holder.iv_initial = (ImageView) row.findViewById(R.id.iv_initial);

                holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
                holder.iv_delete.setTag(cuenta.id + "_del");


                row.setTag(holder);
            } else {
                holder = (CuentaHolder) row.getTag();
            }

            // Both branches set every visibility and enabled flag, so a recycled row never keeps
            // the locked state of account 0.
            if (cuenta.id == 0) {
                holder.iv_delete.setVisibility(View.INVISIBLE);
                holder.iv_edit.setVisibility(View.INVISIBLE);
                holder.iv_delete.setEnabled(false);
                holder.iv_edit.setEnabled(false);
                holder.et_descripcion.setEnabled(false);
                resource = R.drawable.debt;
                holder.iv_initial.setImageDrawable(TextDrawable.getDefaultDrawable(R.color.font_color));
            } else {
                holder.iv_delete.setVisibility(View.VISIBLE);
                holder.iv_edit.setVisibility(View.VISIBLE);
                holder.iv_delete.setEnabled(true);
                holder.iv_edit.setEnabled(true);
                holder.et_descripcion.setEnabled(true);
                holder.iv_initial.setImageDrawable(TextDrawable.getRandomDrawable());
            }

            holder.iv_account_icon.setImageResource(resource);

            // An empty star by default and a filled star for the current default account, set on
            // every bind so recycled rows show the right one.
            Drawable dDefault = context.getResources().getDrawable(R.drawable.star);

            if (cuenta.isDefault) {
                dDefault = context.getResources().getDrawable(R.drawable.selected_star);
            }

            holder.iv_default.setImageDrawable(dDefault);
            // The "_def" suffix makes this a String tag, separate from the Long id tag on the
            // EditText ("_del" marks the delete button's).
            holder.iv_default.setTag(cuenta.id + "_def");

            holder.iv_default.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    setDefaultAccount(cuenta, parent, v);

                }
            });

            double balance = cuenta.getBalance();
            int colorRes = R.color.verde;

            if (balance <= 0)
                colorRes = R.color.rojo;

            holder.tvBalance.setTextColor(context.getResources().getColor(colorRes));
            holder.tvBalance.setText(Utilidades.deleteZero(balance) + Usuario.getDefaultCurrency());
            holder.et_descripcion.setText(cuenta.description);
            // Re-tagged on each bind so a recycled row's field carries this account's id for
            // getDesc and setDefault.
            holder.et_descripcion.setTag(cuenta.id);

            holder.iv_edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String desc = getDesc(cuenta.id, parent);

                    // getDesc returns "" when the field is empty or not found, which leads to the
                    // error toast instead of a save.
                    if (!desc.equals("") && desc.length() > 0) {
                        cuenta.description = desc;
                        Log.v("cuenta.descripcion", desc);
                        cuenta.setModificationUpdate(true);
                        cuenta.saveCuenta(context);
                        Utilidades.hideKeyboard(context);
                        CustomToast.create(context, CustomToast.CONFIRM, R.string.dataOK).show();
                        actionsAdapter.OnSave(cuenta);
                    } else {
                        CustomToast.create(context, CustomToast.ERROR, R.string.eDesc).show();
                    }
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionsAdapter.OnDeleteClick(cuenta);
                }
            });

            return row;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Toggles the tapped account as default and clears the flag on every other account in data, so
     * at most one is default. Example with accounts 3 (default) and 5: tapping 5's star fills it,
     * empties 3's and stores 5 under "defaultAccount"; tapping 5 again empties it and stores -1.
     */
    private void setDefaultAccount(Cuenta cuenta, final ViewGroup parent, View v) {
        if (!bAdapterRunning) {
            bAdapterRunning = true;

            SharedPreferences prefs = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Redraws the tapped star from the state before the toggle below, so the two steps
            // must stay in this order.
            setDefault(cuenta, parent, v);

            long id = cuenta.id;

            for (int i = 0; i < data.size(); i++) {
                Cuenta cuentaT = (Cuenta) data.get(i);

                if (id == cuentaT.id) {

                    // The preference key and Datos.CUENTA_DEFECTO always get the same value: the
                    // id when the default is turned on, -1 when it is turned off.
                    if (cuentaT.isDefault == false) {
                        cuentaT.isDefault = true;
                        editor.putLong("defaultAccount", id);
                        Datos.CUENTA_DEFECTO = id;
                    } else {
                        cuentaT.isDefault = false;
                        editor.putLong("defaultAccount", -1);
                        Datos.CUENTA_DEFECTO = -1;
                    }

                    // Datos.CUENTA_DEFECTO already holds the new value when the reload broadcast
                    // goes out; the preference edit is applied on the next line.
                    TabsPager.broadcastRecargarLista();
                    // Only reached when an element of data matches the tapped id; otherwise
                    // nothing is stored.
                    editor.apply();
                } else {
                    cuentaT.isDefault = false;

                    // Only rows currently laid out in parent have a star to find; off-screen
                    // accounts get the right star from isDefault when next bound.
                    View view = parent.findViewWithTag(cuentaT.id + "_def");
                    Drawable dDefault = context.getResources().getDrawable(R.drawable.star);
                    ImageView iv = (ImageView) view;

                    if (iv != null) {
                        iv.setImageDrawable(dDefault);
                    }
                }
            }
            // The toast below is shown whether the account was just set or unset as default.
            bAdapterRunning = false;

            CustomToast.create(context, CustomToast.CONFIRM,
                    cuenta.description + " " + Utilidades.getString(R.string.saved)).show();
        }
    }

    static class CuentaHolder {
        ImageView iv_delete;
        ImageView iv_account_icon;
        EditText et_descripcion;
        ImageView iv_edit;
        ImageView iv_default;
        ImageView iv_initial;
        TextView tvBalance;


    }


    /**
     * Returns the text of the first view in the whole list tagged with the boxed id, which is a
     * row's description field, or "" when nothing matches.
     */
    private String getDesc(long id, ViewGroup parent) {
        Log.d("ID_cuenta", id + "");
        View view = parent.findViewWithTag(id);

        if (view != null) {
            if (view.getTag() != null) {

                long idCuenta = (Long) view.getTag();
                Log.d("ID_EDITTEXT", id + "");
                if (idCuenta == id) {
                    return ((EditText) view).getText().toString();
                }
            }
        }

        return "";
    }

    /**
     * Sets the tapped star v to filled when the account is not yet default and to empty when it
     * is, reading the state before setDefaultAccount toggles it. Nothing changes when no
     * description field tagged with the id is laid out in parent.
     */
    private void setDefault(Cuenta cuenta, final ViewGroup parent, View v) {
        View view = parent.findViewWithTag(cuenta.id);

        if (view != null) {
            if (view.getTag() != null) {
                long idCuenta = (Long) view.getTag();
                Drawable dDefault = context.getResources().getDrawable(R.drawable.star);
                if (idCuenta == cuenta.id) {
                    if (cuenta.isDefault == false) {
                        dDefault = context.getResources().getDrawable(R.drawable.selected_star);
                    }
                }
                ImageView iv = (ImageView) v;
                iv.setImageDrawable(dDefault);
            }
        }
    }


}
