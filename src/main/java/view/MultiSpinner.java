/*
 * A Spinner whose tap opens a multi-choice dialog over a list of Categoria objects instead of the
 * usual drop-down. Ticking a row writes straight to that item's checked field. The OK button
 * collects the checked names and passes them to the registered listener. The spinner itself shows
 * a single line: the checked names joined by commas, or a "no category" string. With a null or
 * empty list, a tap offers to open CategoriasActivity instead, which needs the activity field to
 * be set, as setItems does.
 */
package view;

import Objetos.Categoria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennozo.condra.R;

import norronix.CategoriasActivity;

import java.util.ArrayList;

import utilidades.Log;
import utilidades.Utilidades;

public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener
{
    public interface OnMultiSpinnerClosedListener
    {
      public void onMultiSpinnerClosed(ArrayList<String> categorias);
    }  
	private ArrayList<Categoria> listitems ;
    private OnMultiSpinnerClosedListener mOnMultiSpinnerClosedListener;
    public MultiSpinner(Context context){
       super(context);
    }
    public MultiSpinner(Context context, AttributeSet attrs) {
       super(context, attrs);
    }
    public MultiSpinner(Context context, AttributeSet attrs, int defStyle){
       super(context, attrs, defStyle);
    }
    
    public void setOnMultiSpinnerClosedListener(OnMultiSpinnerClosedListener onMultiSpinnerClosedListener)
    {
        mOnMultiSpinnerClosedListener = onMultiSpinnerClosedListener;
    }

    public ArrayList<Categoria> getListitems() {
    	return listitems;
    }
    
	public void setListitems(ArrayList<Categoria> listitems) {
		this.listitems = listitems;
	}

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        // which is the row index, and it matches the list order because the dialog rows come from
        // the same list. Changes made before the dialog is dismissed by back or an outside touch
        // are kept, because no cancel button restores them.
        listitems.get(which).checked = isChecked;
    }
    public Activity activity ;
    @Override
    public boolean performClick()
    {
    	boolean answ = true;
    	if(listitems!=null && listitems.size()>0){
	        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.Darkblue_Dialog));
	        
	        builder.setMultiChoiceItems(Utilidades.toArray(listitems.toArray()), Categoria.getChecked(listitems), this);
			
	        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            	ArrayList<String> categorias = Categoria.getCheckedNames(listitems);
	            	// The listener must be set beforehand; if it is null, this throws
	            	// NullPointerException after the dialog has already been dismissed.
	            	mOnMultiSpinnerClosedListener.onMultiSpinnerClosed(categorias);
	            }
	        });
	        builder.show();
    	}else{
    		// Returns false when no dialog was shown; alertCategorias needs activity to be
    		// non-null.
    		answ =  false;
    		alertCategorias(activity);
    	}

        return answ;
    }
    
	// Offers to open the categories screen when there are no categories to choose from
	public static void alertCategorias(final Activity activity) {
		String msg = activity.getString(R.string.add_categories_dialog);
		MaterialDialog.Builder md = Dialog.MaterialDialogDefault(activity, Utilidades.getString(R.string.info_gen), msg);
		
		md.callback(new MaterialDialog.ButtonCallback() {
					
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				try{
					Intent intent = new Intent();
					intent.setClass(activity, CategoriasActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.entrar_izquierda, R.anim.salir_derecha);
				}catch(Exception e){
					Log.e("EXCEPTION", e.toString());
				}
			}
		});
		md.show();
	}
    
    
    public void setItems(ArrayList<Categoria> items, Activity activity) {
        this.listitems = items;
        this.activity = activity;
        ArrayList<String> categorias = Categoria.getCheckedNames(items);
        // ArrayList.toString gives a string like "[Food, Rent]". This is null when nothing is
        // checked, so setHolderText falls back to the placeholder.
        String allText = categorias.size()>0?categorias.toString():null;
        setHolderText(allText);
    }

    public void setHolderText(String allText){
        // Strips the brackets, so "[Food, Rent]" shows as "Food, Rent"; any bracket inside a name
        // is removed too.
        String[] allTextArray = {allText==null?getContext().getString(R.string.sin_categoria):allText.replace("[", "").replace("]","")};

    	 ArrayAdapter<String> adapter =
                 new ArrayAdapter<String>(getContext(),
                         android.R.layout.simple_spinner_item, allTextArray);

         setAdapter(adapter);
    }

}
