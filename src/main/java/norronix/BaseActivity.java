/*
 * Sets up each screen after the subclass's onCreate. It adds a toolbar with a default logo unless
 * a subclass already called addToolBar or set disableToolBar, and tints the status bar on Lollipop
 * and later. A banner ad is put ahead of the toolbar. Both are inserted at the top of whatever
 * layout the subclass passed to setContentView, with the insertion spot chosen by the type of that
 * layout's root. Subclasses supply the banner and interstitial unit ids.
 */
package norronix;

import ads.AdView;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.zennozo.condra.R;

import utilidades.Utilidades;

public abstract class BaseActivity extends ActionBarActivity {

    /**
     * Set by addToolBar, so a nonzero value in onPostCreate means a subclass already added its own
     * toolbar and logo.
     */
    int icon = 0;
    boolean disableToolBar = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate, so an addToolBar call there, such as
        // CategoriasActivity's, wins over this default.
        if (icon == 0 && !disableToolBar)
            addToolBar(R.drawable.icon_condra);
        setStatusBar();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.entrar_derecha, R.anim.salir_izquierda);
    }

    /**
     * The adView lookup keeps a second banner from being added when addToolBar runs again or the
     * layout already has one; PRO users and a null banner id get none.
     */
    private void addAds() {
        if (!Utilidades.isPRO() && getBannerId() != null) {
            View adView = findViewById(R.id.adView);
            if (adView == null) {
                adView = new AdView(this, getBannerId());
                addViewToTop(adView);
            }
        }
    }

    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
    }

    private void addCustomToast() {
        final View v = View.inflate(this, R.layout.view_toast_card, null);
        addViewToTop(v);
    }

    /**
     * Ads are inserted first, so in the default case the toolbar later lands at index 0 above the
     * banner. An existing toolbar in the layout is reused rather than inflated again.
     */
    public void addToolBar(int icon) {
        addAds();
        this.icon = icon;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            toolbar = (Toolbar) View.inflate(this, R.layout.toolbar, null);
            addViewToTop(toolbar);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setLogo(icon);
    }

    /**
     * setContentView must have run first, because the content frame's first child is taken as the
     * screen's layout root. A ScrollView holds only one child, so the view goes first into that
     * child. A RelativeLayout gets the view pinned to its top. Any other group gets it at index 0,
     * or at index 1 when a Toolbar already sits first, so the toolbar stays on top.
     */
    private void addViewToTop(View view) {
        FrameLayout rootLayout = (FrameLayout) findViewById(android.R.id.content);
        ViewGroup screenLayout = (ViewGroup) rootLayout.getChildAt(0);

        if (screenLayout instanceof ScrollView)
            ((ViewGroup) screenLayout.getChildAt(0)).addView(view, 0);

        else if (screenLayout instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            view.setLayoutParams(params);
            screenLayout.addView(view);

        } else
            if (screenLayout.getChildCount() > 0 && screenLayout.getChildAt(0) instanceof Toolbar)
                screenLayout.addView(view, 1);
            else
                screenLayout.addView(view, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view references ButterKnife bound for this activity once it is destroyed.
        ButterKnife.reset(this);
    }

    /**
     * Returning null skips the banner entirely.
     */
    public abstract String getBannerId();

    /**
     * Regresa el ID de un interstitial
     */
    public abstract String getInterstitialId();

}
