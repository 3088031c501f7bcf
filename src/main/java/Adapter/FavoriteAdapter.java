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

/**
 * Lists favourites; deletion is handed to the shared action listener of the parent adapter.
 */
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

	static class NoteHolder {
		TextView tv_descripcion;
		TextView tv_date_fav;
		TintableImageView iv_delete;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		try {
			View row = convertView;
			// Every item in the list must be a Favorite, or the cast throws and is caught below.
			final Favorite note = (Favorite) data.get(position);
			NoteHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new NoteHolder();
				holder.tv_descripcion = (TextView) row
						.findViewById(R.id.tv_descripcion);

				holder.tv_date_fav = (TextView) row.findViewById(R.id.tv_date_fav);
				
				// Tagging the description with the note id lets callers locate this row's view
				// through findViewWithTag.
				holder.tv_descripcion.setTag(note.id);

				holder.iv_delete = (TintableImageView) row.findViewById(R.id.iv_delete);
				holder.iv_delete.setTag(note.id);

				row.setTag(holder);
			} else {
				holder = (NoteHolder) row.getTag();
			}
			holder.tv_descripcion.setText(note.description);
			holder.tv_date_fav.setText(note.date);

			// Re-tagging on every bind keeps the tag matched to the item after the row is
			// recycled.
			holder.tv_descripcion.setTag(note.id);

			holder.iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					actionsAdapter.OnDeleteClick(note);

				}
			});

			return row;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
