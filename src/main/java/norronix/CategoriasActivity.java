/*
 * Category list screen. onCreate sets the layout, logs an analytics view and adds a toolbar with
 * the category icon, which suppresses BaseActivity's default toolbar. It then loads categories
 * into a CategoriaAdapter and registers itself both as that adapter's action handler and as the
 * add-button listener. cargarElementos must run before setActionsAdapter because it creates the
 * adapter.
 */
package norronix;

import Adapter.CategoriaAdapter;

import Objetos.BaseObject;
import Objetos.Categoria;

import android.os.Bundle;

import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFloat;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import utilidades.Analytics;
import utilidades.CustomToast;

public class CategoriasActivity extends BaseListActivity implements BaseListActivity.Actions {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categorias);
        Analytics.sendView(this, "CATEGORIAS");
        addToolBar(R.drawable.category);
        cargarElementos();
        adapter.setActionsAdapter(this);
        super.setOnActionListener(this);
    }

    public void cargarElementos() {
        list = (ObservableListView) findViewById(R.id.lv_categorias);
        addButton = (ButtonFloat) findViewById(R.id.addButton);

        arrT = Categoria.getCategorias();

        // Decrementing i after each removal rechecks the element that shifted into that slot. So
        // ids [0, 0, 5] lose both zeros and keep 5.
        try {
            // Items with id 0 are dropped; an exception here is only logged.
            for (int i = 0; i < arrT.size(); i++)
                if (arrT.get(i).id == 0)
                    arrT.remove(i--);

        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new CategoriaAdapter(this, R.layout.item_categorias, arrT);
        list.setAdapter(adapter);
        // The click goes to BaseListActivity.onClick, which calls addItem below.
        addButton.setOnClickListener(this);

    }

    @Override
    public void addItem() {
        // While any category has an empty description, an alert toast is shown instead of adding
        // another category.
        if (!adapterItemIsEmpty()) {
            BaseObject cat = new Categoria();
            super.addItemToList(cat);
        } else
            CustomToast.create(this, CustomToast.ALERT, R.string.elemento_sin_guardar).show();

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
