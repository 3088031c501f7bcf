/*
 * Shows each Note in a row with an editable description, a save icon and a delete icon. The save
 * icon reads the typed text back by finding the EditText tagged with the note's id. Non-empty text
 * is stored on the note, which is then saved and passed to the inherited actionsAdapter. Empty
 * text shows an error toast instead. The delete icon hands the note to actionsAdapter.
 */
package Adapter;

import Objetos.BaseObject;
import Objetos.Note;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zennozo.condra.R;

import java.util.ArrayList;

import utilidades.CustomToast;
import utilidades.Log;
import utilidades.Utilidades;

public class NoteAdapter extends ActionsAbstractAdapter {

	ArrayList<BaseObject> data = null;
	int layoutResourceId;
	Activity context;

	public NoteAdapter(Activity context, int layoutResourceId,
                       ArrayList<BaseObject> objects) {
		super(context, layoutResourceId, objects);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = objects;
	}

	static class NoteHolder {
		EditText et_descripcion;
		ImageView iv_edit, iv_delete;
	}
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		try {
			View row = convertView;
			final Note note = (Note) data.get(position);
			NoteHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new NoteHolder();
				holder.iv_edit = (ImageView) row.findViewById(R.id.iv_edit);
				holder.et_descripcion = (EditText) row
						.findViewById(R.id.et_descripcion);
				holder.et_descripcion.setTag(note.id);

				holder.iv_delete = (ImageView) row.findViewById(R.id.iv_delete);
				// A String tag, so getDesc's Long lookup finds only the EditText.
				holder.iv_delete.setTag(note.id + "_del");

				row.setTag(holder);
			} else {
				holder = (NoteHolder) row.getTag();
			}
			holder.et_descripcion.setText(note.description);
			// The tag is set again on every bind, so a recycled EditText can be found by the id of
			// the note it now shows. getDesc depends on this.
			holder.et_descripcion.setTag(note.id);

			holder.iv_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String desc = getDesc(note.id, parent);
					// An empty result also covers the case where getDesc finds no view with that
					// tag.
					if(desc.length() > 0){
						note.description = desc;
						note.setModificationUpdate(true);
						note.save();
						Utilidades.hideKeyboard(context);
						System.out.println("SAVE: " + note.description);
						CustomToast.create(context, CustomToast.CONFIRM, R.string.dataOK).show();
						actionsAdapter.OnSave(note);	
					}else{
						CustomToast.create(context, CustomToast.ERROR, R.string.eDesc).show();
					}
				}
			});
			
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

	/**
	 * findViewWithTag compares tags with equals, so the boxed Long id matches only a note's
	 * EditText, never the String tag of a delete icon. Returns empty text when no view matches.
	 */
	private String getDesc(long id, ViewGroup parent) {
		Log.d("ID_NOTE", "" + id);
		View view = parent.findViewWithTag(id);
		if (view == null || view.getTag() == null) {
			return "";
		}
		
		long idNote = (Long) view.getTag();
		
		Log.d("ID_EDITTEXT", "" + id);
		
		if (idNote == id) {
			return ((EditText) view).getText().toString();
		}
		return "";
	}

}
