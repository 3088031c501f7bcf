/*
 * Hosts a three-page ViewPager and a navigation drawer, and the fragments reach it through its
 * public statics: conta, mViewPager and the two broadcast helpers. While the activity lives, a
 * receiver registered on the application Context turns each ACTION_NUEVO_GASTO broadcast into a
 * CargarLista broadcast; onDestroy unregisters it, so the two calls must stay paired. The drawer's
 * adapter is rebuilt in onResume and whenever the drawer starts to open. A click on an entry
 * closes the drawer and then opens the matching screen or runs the matching action.
 */
package norronix;

import Objetos.Contabilidad;

import ads.FreeUtils;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennozo.condra.R;
import com.zennozo.condralib.BuildConfig;

import item.EntryItem;
import item.Item;
import item.SectionItem;

import task.MSGTask;

import utilidades.AppCondra;
import utilidades.Datos;
import utilidades.Utilidades;

/**
 * Main screen: the new entry form (tab 0), the list (tab 1) and the summary (tab 2), with the
 * drawer that opens the other screens. The fragments reach it only through its statics.
 */
public class TabsPager extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Action of the broadcast that broadcastCargarConta sends, with the entry id as the long extra
     * "id".
     */
    public static final String bcFragmentTabsPagerCargarConta = "FragmentTabsPager.CargarConta";
    /**
     * Shared with the fragments; this class only declares it.
     */
    public static Contabilidad conta;
    /**
     * Static, so it refers to the pager of the most recently created instance.
     */
    public static ViewPager mViewPager;
    private DrawerLayout drawer;
    private ListView drawerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_pager);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new TabsAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The summary reads its totals in onResume: attached again, it reads them anew.
                Fragment summary = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
                // The tag is the one FragmentPagerAdapter gives page 2 (android:switcher:pager
                // id:2); it is null until that page was first built, and then there is nothing to
                // refresh.
                if (position == 2 && summary != null)
                    getSupportFragmentManager().beginTransaction().detach(summary).attach(summary).commit();
            }
        });
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(this);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Rebuilt as it opens: the entries depend on the login, the favourites and the
                // default account.
                if (newState != DrawerLayout.STATE_IDLE && !drawer.isDrawerOpen(drawerList))
                    drawerList.setAdapter(new DrawerAdapter());
            }
        });
        // The form sends ACTION_NUEVO_GASTO after a save, a delete or a download; the list
        // listens for CargarLista.
        AppCondra.getInstance().registerReceiver(bcNuevoGasto, new IntentFilter(NewExpenseFragment.ACTION_NUEVO_GASTO));
        // Only on a fresh start, so a rotation does not run MSGTask again.
        if (savedInstanceState == null)
            new MSGTask(this).execute();
        // Until new_disclaimer is stored as true, every creation opens the welcome screen.
        if (!Utilidades.getPreference().getBoolean("new_disclaimer", false))
            startActivity(new Intent(this, WelcomeActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from any screen the drawer opened also rebuilds the entries.
        drawerList.setAdapter(new DrawerAdapter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the registration in onCreate; without it the Application would keep the receiver,
        // and through it this activity.
        AppCondra.getInstance().unregisterReceiver(bcNuevoGasto);
    }

    @Override
    public void onBackPressed() {
        FreeUtils.startInterstitialExit(this);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button opens the drawer instead of going up.
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private BroadcastReceiver bcNuevoGasto = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastRecargarLista();
        }
    };

    /**
     * Sent on the application Context, so every receiver registered for
     * bcFragmentTabsPagerCargarConta gets it.
     */
    public static void broadcastCargarConta(long id) {
        AppCondra.getInstance().sendBroadcast(new Intent(bcFragmentTabsPagerCargarConta).putExtra("id", id));
    }

    /**
     * No extras: the broadcast carries only its action.
     */
    public static void broadcastRecargarLista() {
        AppCondra.getInstance().sendBroadcast(new Intent("FragmentTabsPager.CargarLista"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = (Item) parent.getItemAtPosition(position);
        // DrawerAdapter.isEnabled already disables section rows; this keeps them inert if a click
        // still arrives.
        if (item.isSection())
            return;
        // Closed before the next screen starts, so the drawer is shut on return.
        drawer.closeDrawers();
        // An id with no case here only closes the drawer.
        switch (((EntryItem) item).id) {
            case EntryItem.MENU_CATEGORIA:
                open(CategoriasActivity.class);
                break;
            case EntryItem.MENU_CUENTAS:
                open(CuentasActivity.class);
                break;
            case EntryItem.MENU_DEUDAS:
                open(DebtActivity.class);
                break;
            case EntryItem.MENU_BD:
                open(DatabaseActivity.class);
                break;
            case EntryItem.MENU_PREFERENCIAS:
                open(PreferenciasActivity.class);
                break;
            case EntryItem.MENU_CHART:
                open(ChartActivity.class);
                break;
            case EntryItem.MENU_SIGN:
                open(RegistroActivity.class);
                break;
            case EntryItem.MENU_NOTES:
                open(NotesActivity.class);
                break;
            case EntryItem.MENU_FAVORITE:
                open(FavoritesActivity.class);
                break;
            case EntryItem.MENU_SYNC:
                open(SyncActivity.class);
                break;
            case EntryItem.MENU_SOBRE:
                // The About entry: an alert with the app name and the build's version name.
                Utilidades.mostrarAlertDialog(this, getString(R.string.name) + " " + BuildConfig.VERSION_NAME);
                break;
            case EntryItem.MENU_RATE:
                // Like Utilidades.loadProAppLink: the store's web page where no store app is there.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case EntryItem.MENU_SHARE:
                // The shared text is the app name followed by its store web link; the chooser lets
                // the user pick the app to send it with.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.name)
                                + " http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(share, getString(R.string.share)));
                break;
        }
    }

    /**
     * Each screen entry opens through here, so all of them share the same slide transition.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(R.anim.entrar_izquierda, R.anim.salir_derecha);
    }

    @Override
    public String getBannerId() {
        return Datos.MAIN_BANNER_ID;
    }

    @Override
    public String getInterstitialId() {
        return Datos.MAIN_INTERSTICIAL_ID;
    }

    /**
     * FragmentPagerAdapter keeps the built pages in the fragment manager and calls getItem only
     * for a position whose tag it cannot find.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        private final int[] titles = {R.string.add_expense, R.string.list, R.string.summary};

        TabsAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 give the form and the list; any other position, in practice 2,
            // gives the summary.
            Fragment f = position == 0 ? new NewExpenseFragment()
                    : position == 1 ? new ListExpenseFragment() : new SummaryFragment();
            Bundle args = new Bundle();
            // Each page gets its own position as the num argument.
            args.putInt("num", position);
            f.setArguments(args);
            return f;
        }

        @Override
        public int getCount() {
            // Three pages, one per title; getPageTitle indexes the same array.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }

    /**
     * Rows of the drawer: section titles and the entries that open a screen.
     */
    private class DrawerAdapter extends ArrayAdapter<Item> {

        DrawerAdapter() {
            // The entries come from EntryItem.getMenuItems each time an adapter is built, which is
            // why building a new adapter refreshes the drawer.
            super(TabsPager.this, R.layout.drawer_item, EntryItem.getMenuItems());
        }

        @Override
        public boolean isEnabled(int position) {
            // Section rows cannot be clicked.
            return !getItem(position).isSection();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused: every call inflates a fresh row, so an entry's icon never
            // stays on a section row.
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.drawer_item, parent, false);
            Item item = getItem(position);
            if (item.isSection()) {
                row.setText(((SectionItem) item).getTitle());
                // Sections get the font colour and no icon; entries get their icon on the left.
                row.setTextColor(getResources().getColor(R.color.font_color));
            } else {
                row.setText(((EntryItem) item).title);
                row.setCompoundDrawablesWithIntrinsicBounds(((EntryItem) item).image, 0, 0, 0);
            }
            return row;
        }
    }
}
