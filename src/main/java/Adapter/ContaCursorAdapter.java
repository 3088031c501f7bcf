/*
 * Binds rows of a cursor over accounting entries to a list layout. newView inflates the layout
 * given at construction, and bindView turns the current cursor row into a Contabilidad and fills
 * the amount, date, description, account name and icon, category names and initial icon. Views are
 * looked up through a new ViewHolder on every bind rather than being cached on the row.
 */
package Adapter;

import Objetos.Categoria;
import Objetos.Contabilidad;
import Objetos.Cuenta;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennozo.condra.R;

import java.util.ArrayList;

import utilidades.AppCondra;
import utilidades.Utilidades;

import view.TintableImageView;
import view.colorGenerator.TextDrawable;

public class ContaCursorAdapter extends CursorAdapter {

    /**
     * Layout resource id inflated for each new row.
     */
    private int item;

    public ContaCursorAdapter(Context context, Cursor c,int item) {
        // The false argument turns off automatic requery, so data changes reach the list only when
        // the caller swaps or requeries the cursor.
        super(context, c, false);
        this.item = item;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = new ViewHolder(view);
        // Convert cursor data into an object
        Contabilidad conta = Contabilidad.cursorToConta(cursor);

        Cuenta cuenta = conta.getCuenta();

        if (cuenta == null) {
            cuenta = Cuenta.getCuenta(0L); // fall back to the account with id 0
        }

        // Expenses use the expense color; entries whose getIngreso is true use the normal font
        // color.
        int entryColor = R.color.list_font_expense_color;

        if (conta.getIngreso())
            entryColor = R.color.font_color;

        holder.lCantidad.setTextColor(context.getResources().getColor(entryColor));

        holder.lFecha.setText(conta.getFecha());
        holder.lDescripcion.setText(conta.getDescripcion());
        holder.lCantidad.setText(Utilidades.deleteZeroAppendCurrency(conta.getCantidad2()));
        holder.tvAccount.setText(cuenta.toString());
        holder.tiv_account_icon.setImageResource(cuenta.getIcon());

        String cats = null;

        // Categories are fetched by the entry's id on every bind, so this lookup repeats for each
        // row drawn.
        ArrayList<String> selectedCategories =
                Categoria.getCheckedNames(
                        Categoria.getCategorias(AppCondra.getInstance(), conta.getIdContabilidad()), true);

        if (selectedCategories.size() > 0) {
            // ArrayList.toString gives "[Food, Rent]", and removing the brackets leaves "Food,
            // Rent"; an empty list leaves cats null, which hides the field.
            cats = selectedCategories.toString().replace("[", "").replace("]", "");
        }

        Drawable drawable = TextDrawable.getRandomDrawable(conta.getDescripcion());

        if (cats != null) {
            holder.tvCategory.setText(cats);
            holder.tvCategory.setVisibility(View.VISIBLE);
        } else {
            holder.tvCategory.setVisibility(View.GONE);

        }

        if (drawable != null)
            holder.ivInitial.setImageDrawable(drawable);

        // Show ll_extra_data
        holder.llExtraData.setVisibility(View.VISIBLE);

    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(item, parent, false);
        // CursorAdapter also calls bindView after newView, so a freshly inflated row is bound here
        // and then bound again.
        bindView(v, context, c);
        return v;
    }

    static class ViewHolder {
        @InjectView(R.id.lCantidad) TextView lCantidad;
        @InjectView(R.id.lFecha) TextView lFecha;
        @InjectView(R.id.lDescripcion) TextView lDescripcion;
        @InjectView(R.id.iv_expand) TintableImageView ivExpand;
        @InjectView(R.id.ll_extra_data) LinearLayout llExtraData;
        @InjectView(R.id.tvAccount) TextView tvAccount;
        @InjectView(R.id.tvCategory) TextView tvCategory;
        @InjectView(R.id.iv_initial) ImageView ivInitial;
        @InjectView(R.id.tiv_account_icon) TintableImageView tiv_account_icon;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

}
