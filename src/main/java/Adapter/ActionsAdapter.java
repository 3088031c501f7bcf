/*
 * Callbacks the adapters invoke when a row's delete or save is tapped.
 */
package Adapter;

public interface ActionsAdapter<T> {

    void OnDeleteClick(T data);

    void OnSave(T data);
}
