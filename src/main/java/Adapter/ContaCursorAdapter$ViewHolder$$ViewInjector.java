/*
 * Binds each field of ContaCursorAdapter.ViewHolder to the view with the matching id inside
 * source, and clears the fields again in reset. ButterKnife.inject on the holder leads here; the
 * finder does the lookup, and the quoted field name is used only in the error raised when a
 * required view is missing.
 */
package Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennozo.condra.R;

import view.TintableImageView;

// Generated code from Butter Knife. Do not modify!
public class ContaCursorAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Adapter.ContaCursorAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView throws rather than returning null, so every field is non-null once inject
    // returns.
    view = finder.findRequiredView(source, R.id.lCantidad, "field 'lCantidad'");
    target.lCantidad = (TextView) view;
    view = finder.findRequiredView(source, R.id.lFecha, "field 'lFecha'");
    target.lFecha = (TextView) view;
    view = finder.findRequiredView(source, R.id.lDescripcion, "field 'lDescripcion'");
    target.lDescripcion = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_expand, "field 'ivExpand'");
    target.ivExpand = (TintableImageView) view;
    view = finder.findRequiredView(source, R.id.ll_extra_data, "field 'llExtraData'");
    target.llExtraData = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tvAccount, "field 'tvAccount'");
    target.tvAccount = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvCategory, "field 'tvCategory'");
    target.tvCategory = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_initial, "field 'ivInitial'");
    target.ivInitial = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tiv_account_icon, "field 'tiv_account_icon'");
    target.tiv_account_icon = (TintableImageView) view;
  }

  /**
   * Nulls every field so the holder no longer references the row's views; inject must run again
   * before the holder is used.
   */
  public static void reset(Adapter.ContaCursorAdapter.ViewHolder target) {
    target.lCantidad = null;
    target.lFecha = null;
    target.lDescripcion = null;
    target.ivExpand = null;
    target.llExtraData = null;
    target.tvAccount = null;
    target.tvCategory = null;
    target.ivInitial = null;
    target.tiv_account_icon = null;
  }
}
