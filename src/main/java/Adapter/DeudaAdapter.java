/*
 * Binds each Debt of the list into a recycled row that shows its dates, debtor, description,
 * amount and paid state. The amount is coloured by whether the debt is income, and the due date by
 * how near it is. Ticking or unticking the paid box opens a confirmation dialog. Confirming stores
 * the new paid state, clears the alarm and saves the debt, and it can also record a Contabilidad
 * entry copied from the debt. Cancelling redraws the list, so the box shows the stored state
 * again.
 */
package Adapter;

import Objetos.Contabilidad;
import Objetos.Debt;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennozo.condra.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import utilidades.DateUtils;
import utilidades.Datos;
import utilidades.Log;
import utilidades.Utilidades;

public class DeudaAdapter extends ArrayAdapter<Debt> {

    ArrayList<Debt> dataD = null;
    int layoutResourceIdD;
    Activity context;
    /**
     * Holds the debt of the row that getView bound last. The dialog code does not use it and reads
     * the list by position instead.
     */
    Debt deuda;

    public DeudaAdapter(Activity context, int layoutResourceId,
                        ArrayList<Debt> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceIdD = layoutResourceId;
        this.context = context;
        this.dataD = data;

    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public static class DeudaHolder {
        TextView lFechaD, lDescDeuda, lCantidadD, lFechaED, tv_Deudor;
        CheckBox chkPaid;
        ImageView iv_alarma;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View row = convertView;
        final DeudaHolder holder;

        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceIdD, parent, false);

            holder = new DeudaHolder();

            holder.lFechaD = (TextView) row.findViewById(R.id.lFechaDeuda);
            holder.iv_alarma = (ImageView) row.findViewById(R.id.iv_alarm_row);
            holder.lDescDeuda = (TextView) row.findViewById(R.id.lDescDeuda);
            holder.chkPaid = (CheckBox) row.findViewById(R.id.chkPaid);
            holder.lCantidadD = (TextView) row
                    .findViewById(R.id.lCantidadDeuda);
            holder.lFechaED = (TextView) row.findViewById(R.id.lFechaEDeuda);

            holder.tv_Deudor = (TextView) row.findViewById(R.id.tv_Deudor);

            row.setTag(holder);

        } else
            holder = (DeudaHolder) row.getTag();
        // Each bind rewrites the shown fields, because a recycled row still holds the values of
        // the debt it showed before.
        deuda = dataD.get(pos);
        // Any non-zero saldada value counts as paid.
        if (deuda.getSaldada() == 0) {
            holder.chkPaid.setChecked(false);
        } else {
            holder.chkPaid.setChecked(true);
        }

        if (deuda.alarma > 0) {
            holder.iv_alarma.setVisibility(View.VISIBLE);
        } else {
            holder.iv_alarma.setVisibility(View.INVISIBLE);
        }

        holder.tv_Deudor.setText(deuda.getDeudor());
        if (!deuda.getIngreso()) {
            holder.lCantidadD.setTextColor(context.getResources().getColor(
                    R.color.list_font_expense_color));
        } else {
            holder.lCantidadD.setTextColor(context.getResources().getColor(
                    R.color.font_color));
        }
        // The due date from getFechaE goes through DateUtils with Datos.DATE_FORMAT and the
        // d/MM/yy pattern. The due-date colour below is set only when this yields a Date.
        Date date = DateUtils.getTime(DateUtils.getDate(deuda.getFechaE(), Datos.DATE_FORMAT, "d/MM/yy"));

        if (date != null) {
            // Whole days until the due date, truncated toward zero. A due date 6.9 days ahead
            // gives 6 and takes the expense colour, while 7.5 days ahead gives 7 and shows blue.
            // Past due dates give zero or a negative number and also take the expense colour.
            long days = TimeUnit.DAYS.convert(
                    date.getTime() - System.currentTimeMillis(),
                    TimeUnit.MILLISECONDS);
            if (days < 7) {
                holder.lFechaED.setTextColor(context.getResources().getColor(
                        R.color.list_font_expense_color));
            } else {
                holder.lFechaED.setTextColor(Color.BLUE);
            }
        }
        holder.lFechaD.setText(deuda.getFecha());
        holder.lDescDeuda.setText(deuda.getDescripcion());

        deuda.context = context;
        String cantidadStr = Utilidades.deleteZeroAppendCurrency(deuda
                .getCantidad());
        holder.lCantidadD.setText(cantidadStr);
        holder.lFechaED.setText(deuda.getFechaE());

        // A new listener is set on every bind, so the captured pos matches the debt that a
        // recycled row now shows.
        holder.chkPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the state the
                // user is asking for.
                triggerCheck(((CheckBox) v).isChecked(), pos);

            }
        });

        return row;

    }

    /**
     * Asks the user to confirm a change of paid state for the debt at pos. The dialog title says
     * whether the debt becomes paid or not paid.
     */
    public void triggerCheck(final boolean isChecked, final int pos) {
        String msg = null;
        if (isChecked) {
            msg = context.getString(R.string.setpaid);
        } else {
            msg = context.getString(R.string.setnotpaid);
        }

        Debt deudaSaldad = dataD.get(pos);
        Log.d("wtf", "" + deudaSaldad.getIngreso());
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(msg)
                .customView(R.layout.deuda_saldada, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {super.onPositive(dialog);

                        // 0 stores the debt as unpaid and 1 as paid. The alarm is cleared in both
                        // cases before the debt is saved.
                        Debt deudaSaldad = dataD.get(pos);
                        int saldado=0;
                        if(isChecked){
                            saldado=1;
                        }
                        deudaSaldad.setSaldada(saldado);
                        deudaSaldad.alarma = 0;
                        deudaSaldad.save(true, context);

                        // The optional accounting entry takes its id from the current time in
                        // milliseconds. It copies the amount, description, date and income flag
                        // from the debt.
                        CheckBox cbAdd = (CheckBox) dialog.getCustomView().findViewById(R.id.cbAdd);
                        if (cbAdd.isChecked()) {
                            Debt deuda = dataD.get(pos);
                            Contabilidad conta = new Contabilidad();
                            conta.setIdContabilidad(System.currentTimeMillis());
                            conta.setModificationUpdate(true);
                            conta.setCantidad(deuda.getCantidad());
                            conta.setDescripcion(deuda.getDescripcion());
                            conta.setFecha(deuda.getFecha());
                            conta.setIngreso(deuda.getIngreso());

                            conta.save();

                        }
                        dialog.dismiss();

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // Rebinding the rows sets the checkbox back to the stored saldada value,
                        // which undoes the user's toggle.
                        notifyDataSetChanged();
                    }
                }).build();

        // The debt's income text is appended to the checkbox label. The box is hidden when marking
        // a debt as not paid, so the accounting entry is offered only when a debt is being
        // settled.
        CheckBox cbAdd = (CheckBox) dialog.getCustomView().findViewById(R.id.cbAdd);
        String textoCB = dataD.get(pos).getIngresoString(false);
        cbAdd.append(" " + textoCB);
        if (!isChecked) {
            cbAdd.setVisibility(View.GONE);
        }

        dialog.show();

    }
}
