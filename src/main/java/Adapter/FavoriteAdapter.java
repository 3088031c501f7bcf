/*
 * Binds each Favorite of the list into a recycled row that shows its description and date. Taps on
 * the row's delete icon are passed, with that favourite, to the inherited actionsAdapter.
 */
package Adapter;

import Objetos.BaseObject;
import Objetos.Favorite;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennozo.condra.R;

import java.util.ArrayList;

import view.TintableImageView;

public class FavoriteAdapter extends ActionsAbstractAdapter {

	ArrayList<BaseObject> data = null;
	int layoutResourceId;
	Activity context;

	public FavoriteAdapter(Activity context, int layoutResourceId,
			ArrayList<BaseObject> objects) {
		super(context, layoutResourceId, objects);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = objects;
	}

	static class FavoriteHolder {
		TextView tv_descripcion;
		TextView tv_date_fav;
		TintableImageView iv_delete;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		try {
			View row = convertView;
			// Each element is cast to Favorite. Any exception in binding, a failed cast included,
			// is printed, and null is returned for the row.
			final Favorite favorite = (Favorite) data.get(position);
			FavoriteHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new FavoriteHolder();
				holder.tv_descripcion = (TextView) row
						.findViewById(R.id.tv_descripcion);

				holder.tv_date_fav = (TextView) row.findViewById(R.id.tv_date_fav);
				
				// Tagging the description with the favourite id lets callers locate this row's view
				// through findViewWithTag.
				holder.tv_descripcion.setTag(favorite.id);

				holder.iv_delete = (TintableImageView) row.findViewById(R.id.iv_delete);
				holder.iv_delete.setTag(favorite.id);

				row.setTag(holder);
			} else {
				holder = (FavoriteHolder) row.getTag();
			}
			holder.tv_descripcion.setText(favorite.description);
			holder.tv_date_fav.setText(favorite.date);

			// The tag is set again on every bind, so a recycled row's description carries the id
			// of the favourite it now shows.
			holder.tv_descripcion.setTag(favorite.id);

			// The listener captures this bind's favourite, so it is replaced on each bind.
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					actionsAdapter.OnDeleteClick(favorite);

				}
			});

			return row;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
