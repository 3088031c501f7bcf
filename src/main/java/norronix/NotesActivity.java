/*
 * Lists notes from Note.getAll in an ObservableListView through a NoteAdapter, and lets a floating
 * button add a note. onCreate must call cargarElementos before setActionsAdapter, because that is
 * where the adapter is created. addItem appends a new Note only when the base class reports no
 * empty item in the adapter.
 */
package norronix;

import Adapter.NoteAdapter;

import Objetos.BaseObject;
import Objetos.Note;

import android.os.Bundle;
import android.view.View;

import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFloat;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import utilidades.Analytics;
import utilidades.CustomToast;

public class NotesActivity extends BaseListActivity implements View.OnClickListener,
		BaseListActivity.Actions {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
		Analytics.sendView(this, "NOTES");
		addToolBar(R.drawable.edit);
		cargarElementos();
		adapter.setActionsAdapter(this);
		super.setOnActionListener(this);
	}

	public void cargarElementos() {
		list = (ObservableListView) findViewById(R.id.lv_note);
		addButton = (ButtonFloat) findViewById(R.id.addButton);
		arrT = Note.getAll();
		try {
			// Drops notes with id 0. The i-- rechecks the element that shifts into the freed slot:
			// ids [0, 0, 5] become [5], not [0, 5].
			for (int i = 0; i < arrT.size(); i++)
				if (arrT.get(i).id == 0)
					arrT.remove(i--);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter = new NoteAdapter(this, R.layout.item_note, arrT);
		list.setAdapter(adapter);
		addButton.setOnClickListener(this);
	}

	@Override
	public void addItem() {
		// A new Note is added only when adapterItemIsEmpty() is false; otherwise an info toast is
		// shown and the list is unchanged.
		if (!adapterItemIsEmpty()) {
			BaseObject note = new Note();
			super.addItemToList(note);
		} else
			CustomToast.create(this, CustomToast.INFO, R.string.elemento_sin_guardar).show();
	}

	@Override
	public String getBannerId() {
		return "YOUR_BANNER_AD_UNIT_ID";
	}

	@Override
	public String getInterstitialId() {
		return "YOUR_INTERSTITIAL_AD_UNIT_ID";
	}
}
