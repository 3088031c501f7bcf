package Adapter;

import Objetos.BaseObject;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Abstract Class that provides a way to invoke the most common actions from any other adapter
 */
public abstract class ActionsAbstractAdapter extends ArrayAdapter<BaseObject> {

    /**
     * Actions adapter invoked on row actions
     */
    protected ActionsAdapter actionsAdapter;


    /**
     * Passes the list straight to ArrayAdapter, so the caller's list backs the rows and changes to
     * it show after notifyDataSetChanged.
     */
    public ActionsAbstractAdapter(Context context, int resource, List<BaseObject> objects) {
        super(context, resource, objects);
    }


    /**
     * Set actions adapter that will be invoked from adapter
     *
     * @param actionsAdapter actions adapter to set
     */
    public void setActionsAdapter(ActionsAdapter actionsAdapter) {
        // Subclasses call this from row click listeners without a null check, so set it before any
        // row can be clicked.
        this.actionsAdapter = actionsAdapter;
    }

}
