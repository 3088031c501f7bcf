/*
 * Builds the navigation menu as a flat list of Item objects, in which section headers and
 * selectable entries are told apart by isSection. getMenuItems reads the default account, the
 * favorites list and the login state each time it is called, so the list must be rebuilt before
 * any change to them shows. Each selectable entry carries one of the MENU_ constants as its id,
 * and whoever handles a selection switches on that id rather than on the entry's position.
 */
package item;

import Objetos.Cuenta;
import Objetos.Favorite;
import Objetos.Usuario;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennozo.condra.R;

import java.util.ArrayList;

import utilidades.AppCondra;
import utilidades.Utilidades;

public class EntryItem implements Item {
    /**
     * Menu ids are all distinct but neither contiguous nor in display order, so handlers must
     * compare against these constants and never against list indexes.
     */
    public static final int MENU_BD = 4;
    public static final int MENU_CATEGORIA = 1;
    public static final int MENU_CHART = 9;
    public static final int MENU_CUENTAS = 2;
    public static final int MENU_DEUDAS = 3;
    public static final int MENU_FAVORITE = 14;
    public static final int MENU_NOTES = 13;
    public static final int MENU_PREFERENCIAS = 5;
    public static final int MENU_RATE = 7;
    public static final int MENU_SHARE = 8;
    public static final int MENU_SIGN = 10;
    public static final int MENU_SOBRE = 6;
    public static final int MENU_SYNC = 15;
    public static final int MENU_WEPLAN = 11;
    public final int id;
    public final int image;
    public final String title;

    public EntryItem(int id, String title, int image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    /**
     * The string resource is resolved through the application context when the item is built, so
     * the title stays in the language that was active at that moment.
     */
    public EntryItem(int id, int title, int image){
        this.id = id;
        this.title = AppCondra.getInstance().getApplicationContext().getString(title);
        this.image=image;
    }

    public boolean isSection() {
        return false;
    }



    /**
     * The section order is fixed and three rows depend on state. Example: with no default account,
     * no favorites and nobody logged in, the list holds 15 rows: the options header plus 3
     * entries, the features header plus 5 entries, and the other header plus register, about, rate
     * and share.
     */
    public static ArrayList<Item> getMenuItems() {
        String desc=EntryItem.getCurrentAccountDesc();

        ArrayList<Item> items = new ArrayList<Item>();
        // An empty description means no account header row; getCurrentAccountDesc folds both "no
        // default" and "unknown id" into that empty string.
        if(desc.length()>0){
            items.add(new SectionItem(Utilidades.getString(R.string.account) + ": "+desc));
        }
        items.add(new SectionItem(R.string.options));
        items.add(new EntryItem(MENU_CATEGORIA, R.string.categorias,   R.drawable.category));
        items.add(new EntryItem(MENU_CUENTAS, R.string.accounts, R.drawable.bank));
        items.add(new EntryItem(MENU_NOTES, R.string.notes, R.drawable.edit));
        if(!Favorite.getAll().isEmpty()){
            items.add(new EntryItem(MENU_FAVORITE, R.string.favorite, R.drawable.favorite));
        }
        items.add(new SectionItem(R.string.features));
        items.add(new EntryItem(MENU_CHART, R.string.expense_chart, R.drawable.chart));
        items.add(new EntryItem(MENU_DEUDAS, R.string.debt,R.drawable.debt));
        items.add(new EntryItem(MENU_PREFERENCIAS, R.string.tools, R.drawable.tools));
        items.add(new EntryItem(MENU_SYNC, R.string.sync, R.drawable.sync));
        items.add(new EntryItem(MENU_BD, R.string.exp, R.drawable.db));
        items.add(new SectionItem(R.string.other));
        // The register row is offered only to users who are not logged in.
        if(!Usuario.isLogged()) {
            items.add(new EntryItem(MENU_SIGN, R.string.register, R.drawable.signup));
        }
        items.add(new EntryItem(MENU_SOBRE, R.string.about, R.drawable.info));
        items.add(new EntryItem(MENU_RATE, R.string.rate, R.drawable.rate));
        items.add(new EntryItem(MENU_SHARE, R.string.share, android.R.drawable.ic_menu_share));

        return items;
    }


    /**
     * Returns an empty string, never null, both when no default account id is stored (the
     * preference reads -1) and when the stored id finds no account. Callers therefore only need to
     * test the length.
     */
    public static String getCurrentAccountDesc(){
        SharedPreferences application_preference = AppCondra.getInstance().getApplicationContext().getSharedPreferences("Preference", Context.MODE_PRIVATE);
        long idAccount= application_preference.getLong("defaultAccount",-1);
        String desc="";
        if(idAccount!=-1){
            Cuenta cuenta=Cuenta.getCuenta(idAccount);
            if(cuenta!=null) {
                desc = cuenta.description;
            }
        }
        return desc;
    }
}
