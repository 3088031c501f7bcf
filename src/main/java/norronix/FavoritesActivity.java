/*
 * Fills the list, array and adapter fields inherited from BaseListActivity with the favourites
 * that Favorite.getAll returns and shows them in lv_favorites through a FavoriteAdapter; the
 * banner and interstitial ids come from Datos.
 */
package norronix;

import Adapter.FavoriteAdapter;

import Objetos.Favorite;

import android.os.Bundle;

import com.zennozo.condra.R;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import utilidades.Analytics;
import utilidades.Datos;

/**
 * The favourites saved from the entry form, each with its delete button.
 */
public class FavoritesActivity extends BaseListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);
        Analytics.sendView(this, "FAVORITES");
        addToolBar(R.drawable.favorite);
        list = (ObservableListView) findViewById(R.id.lv_favorites);
        arrT = Favorite.getAll();
        adapter = new FavoriteAdapter(this, R.layout.item_favorite, arrT);
        // Registers this activity as the adapter's action handler for the row buttons.
        adapter.setActionsAdapter(this);
        list.setAdapter(adapter);
    }

    @Override
    public String getBannerId() {
        return Datos.FAVORITE_BANNER_ID;
    }

    @Override
    public String getInterstitialId() {
        return Datos.FAVORITE_INTERSTICIAL_ID;
    }
}
