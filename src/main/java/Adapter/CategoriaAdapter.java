/*
 * Shows each category as an editable row. getView reuses the CategoriaHolder cached on a recycled
 * row, or inflates the layout and creates one, then fills the initial icon, description and
 * colored balance for the Categoria at that position. The description field is tagged with the
 * category id, and the edit button's listener later finds that field through getDesc by searching
 * the list view for that tag. A non-empty edit saves the category, redraws the list and reports
 * through the ActionsAdapter callback, as a delete tap does; setActionsAdapter must be called
 * before either button is tapped, because both listeners dereference it.
 */
package Adapter;

import Objetos.BaseObject;
import Objetos.Categoria;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennozo.condra.R;

import java.util.ArrayList;

import utilidades.CustomToast;
import utilidades.Log;
import utilidades.Utilidades;

import view.colorGenerator.TextDrawable;

public class CategoriaAdapter extends ActionsAbstractAdapter {
    /**
     * Held as an Activity so getView can use its layout inflater; it is also passed to the save,
     * toast and keyboard calls.
     */
    Activity context;
    int layoutResourceId;
    /**
     * The same list given to the superclass; getView casts every element it reads to Categoria, so
     * the list must hold only categories.
     */
    ArrayList<BaseObject> data = null;

    public CategoriaAdapter(Activity context, int layoutResourceId, ArrayList<BaseObject> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is printed and the method returns null instead of a row.
        try {
            View row = convertView;
            final CategoriaHolder holder;
            final Categoria categoria = (Categoria) data.get(position);

            if (row == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new CategoriaHolder();

                holder.iv_edit = (ImageView) row.findViewById(R.id.iv_edit);

                holder.et_descripcion = (EditText) row.findViewById(R.id.et_descripcion);
                holder.et_descripcion.setTag(categoria.id);

                holder.iv_delete = (ImageView) row.findViewById(R.id.iv_delete);

                holder.iv_initial = (ImageView) row.findViewById(R.id.iv_initial);

                holder.tvCatBalance = (TextView) row.findViewById(R.id.tvCatBalance);

                // Set only when the row is first inflated, so a recycled row keeps an older
                // category's id here; the delete listener uses the captured object, not this tag.
                // The "_del" suffix makes it a String tag, so getDesc's Long lookup never finds it.
                holder.iv_delete.setTag(categoria.id + "_del");

                row.setTag(holder);
            } else {
                holder = (CategoriaHolder) row.getTag();
            }


            // The drawable is derived from the description; when it is null, the icon keeps
            // whatever a recycled row last showed.
            Drawable drawable = TextDrawable.getRandomDrawable(categoria.description);

            if (drawable != null)
                holder.iv_initial.setImageDrawable(drawable);


            holder.et_descripcion.setText(categoria.description);
            // Re-tagged on every bind so a recycled row's field carries the current category's id,
            // which is what getDesc searches for.
            holder.et_descripcion.setTag(categoria.id);

            double balance = categoria.getBalance();
            String balanceStr = Utilidades.deleteZeroAppendCurrency(balance);
            holder.tvCatBalance.setText(balanceStr);

            int colorRes = R.color.verde;

            // Zero counts as negative here: a balance of 0 is shown in red, 0.01 in green.
            if (balance <= 0)
                colorRes = R.color.rojo;

            holder.tvCatBalance.setTextColor(context.getResources().getColor(colorRes));

            // Listeners are replaced on each bind, so they act on the category captured for this
            // position.
            holder.iv_edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String desc = getDesc(categoria.id, parent);

                    // An empty field, or a field getDesc could not find, yields "" and leads only
                    // to the error toast.
                    if (!desc.equals("") && desc.length() > 0) {
                        categoria.description = desc;
                        categoria.setModificationUpdate(true);
                        categoria.saveCategoria(context);
                        System.out.println("SAVE: " + categoria.description);
                        CustomToast.create(context,CustomToast.CONFIRM, R.string.dataOK).show();
                        notifyDataSetChanged();
                        Utilidades.hideKeyboard(context);
                        actionsAdapter.OnSave(categoria);
                    } else {
                        CustomToast.create(context, CustomToast.ERROR, R.string.eDesc).show();
                    }

                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionsAdapter.OnDeleteClick(categoria);
                }
            });

            return row;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Caches a row's views so a recycled row skips the findViewById lookups; stored as the row's
     * tag.
     */
    static class CategoriaHolder {
        ImageView iv_delete;
        EditText et_descripcion;
        ImageView iv_edit;
        ImageView iv_initial;
        public TextView tvCatBalance;

    }


    /**
     * Searches the whole list view, not just this row, for the first view whose tag equals the
     * boxed id, and returns "" when none matches. Example: id 7 finds the EditText tagged 7L and
     * returns its current text, including typing that has not been saved yet.
     */
    private String getDesc(long id, ViewGroup parent) {
        Log.d("ID_cuenta", id + "");
        View view = parent.findViewWithTag(id);

        if (view != null) {
            if (view.getTag() != null) {

                // Only the EditText carries the Long id tag, so the view found is this row's field.
                long idCategoria = (Long) view.getTag();
                Log.d("ID_EDITTEXT", id + "");
                if (idCategoria == id) {
                    return ((EditText) view).getText().toString();
                }
            }
        }

        return "";
    }


}
