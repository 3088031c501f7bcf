/*
 * Shows accounting entries as rows with date, description and amount, coloring the amount red for
 * expenses and green for income. getView reuses the holder cached on a recycled row or inflates
 * the layout and caches a new one.
 */
package Adapter;

import Objetos.Contabilidad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennozo.condra.R;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<Contabilidad> {
	Context context;
	int layoutResourceId;
	ArrayList<Contabilidad> data = null;

	/**
	 * context must be an Activity, since getView casts it to get the layout inflater.
	 */
	public CustomAdapter(Context context, int layoutResourceId,
			ArrayList<Contabilidad> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ContaHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			TextView can = (TextView) row.findViewById(R.id.lCantidad);
			
			holder = new ContaHolder();
			holder.lFecha = (TextView) row.findViewById(R.id.lFecha);
			holder.lDescripcion = (TextView) row.findViewById(R.id.lDescripcion);
			holder.lCantidad = can;


			row.setTag(holder);
		} else {
			holder = (ContaHolder) row.getTag();
		}

		Contabilidad conta = data.get(position);	
		
		// Looked up again on every call; this is the same view as holder.lCantidad.
		TextView can = (TextView) row.findViewById(R.id.lCantidad);
		
		if(!conta.getIngreso()){
			can.setTextColor(context.getResources().getColor(R.color.rojo));
		}else{ 
			can.setTextColor(context.getResources().getColor(R.color.verde));
		}
		
		holder.lFecha.setText(conta.getFecha());
		holder.lDescripcion.setText(conta.getDescripcion());
		// The text comes from getAmount, while the color above depends only on getIngreso.
		holder.lCantidad.setText(conta.getAmount());

		return row;
	}

	static class ContaHolder {
		TextView lCantidad;
		TextView lFecha;
		TextView lDescripcion;
	}

}
