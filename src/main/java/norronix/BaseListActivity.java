/*
 * Shared list-screen behavior. The subclass assigns list, addButton, adapter and arrT and
 * registers an Actions listener. Tapping the floating add button calls that listener, which
 * normally calls addItemToList. That method appends the item, hides the button, scrolls down and
 * focuses the new row with the soft keyboard. The adapter's OnSave shows the button again, and
 * OnDeleteClick asks for confirmation before deleting. Scroll gestures also hide or show the
 * button.
 */
package norronix;

import Adapter.ActionsAbstractAdapter;
import Adapter.ActionsAdapter;

import Objetos.BaseObject;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFloat;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;

import view.Dialog;

public abstract class BaseListActivity extends BaseActivity implements
        View.OnClickListener, ActionsAdapter<BaseObject>,
        ObservableScrollViewCallbacks {

    protected ActionsAbstractAdapter adapter;
    protected ObservableListView list;
    protected ButtonFloat addButton;
    protected ArrayList<BaseObject> arrT;
    /**
     * Must be set through setOnActionListener before the add button can be tapped, since onClick
     * calls it without a null check.
     */
    private Actions actionsListener;

    public BaseListActivity() {
    }

    public void setOnActionListener(Actions actions) {
        actionsListener = actions;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after the subclass's onCreate has assigned list and addButton, so scroll callbacks
        // are wired only on screens with an add button.
        if (addButton != null)
            list.setScrollViewCallbacks(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        boolean handled;
        switch (id) {

            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.entrar_derecha,
                R.anim.salir_izquierda);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.addButton:
                actionsListener.addItem();
                break;
        }
    }

    public interface Actions {
        void addItem();
    }

    public void addItemToList(final BaseObject item) {
        // Measured before the add. For example, 3 items with 3 child views means every row is on
        // screen, so the new row is focused right away. With 20 items and 8 children, focusing
        // waits until the scroll settles.
        final boolean allItemsVisible = list.getChildCount() == adapter.getCount();
        item.initialize();
        adapter.add(item);
        // The button stays hidden until OnSave, so only one new item is in progress at a time.
        addButton.hide();
        list.smoothScrollToPosition(adapter.getCount());

        if (allItemsVisible)
            focusCreatedItem(item);
        else
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // Only the scroll to the new item focuses it; later scrolls leave it be.
                        view.setOnScrollListener(null);
                        focusCreatedItem(item);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
    }

    /**
     * The 200 ms delay lets the list lay out the new row. The row is found by a tag equal to
     * item.id, so the adapter must tag rows that way, and nothing happens if it is not found.
     */
    private void focusCreatedItem(final BaseObject item) {
        final int DURATION = 200;
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = list.findViewWithTag(item.id);
                if (view != null) {
                    view.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, DURATION);
    }

    /**
     * Any item with an empty description counts as unsaved. Subclasses use this to refuse another
     * new item.
     */
    protected boolean adapterItemIsEmpty() {
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i).description.length() == 0)
                return true;
        return false;
    }

    /**
     * Only the positive button removes the object, first from its own storage through remove() and
     * then from the adapter. Cancelling leaves both untouched.
     */
    @Override
    public void OnDeleteClick(final BaseObject object) {
        MaterialDialog.Builder md = Dialog.MaterialDialogDefault(BaseListActivity.this, getString(R.string.delete), getString(R.string.esta_seguro));
        md.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                object.remove();
                adapter.remove(object);
            }

        });
        md.show();
    }

    @Override
    public void OnSave(BaseObject object) {
        addButton.show();
    }

    @Override
    public void onScrollChanged(int currentScroll, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Scrolling down shows the button and scrolling up hides it. The isShow checks toggle it only
     * when its state actually changes.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (addButton != null)
            if (scrollState == ScrollState.DOWN) {
                if (!addButton.isShow())
                    addButton.show();
            } else if (scrollState == ScrollState.UP) {
                if (addButton.isShow())
                    addButton.hide();
            }
    }

}
