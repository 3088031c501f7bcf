/*
 * Binds the tvTotalBalance text view of a CuentasActivity through ButterKnife's finder on inject,
 * and sets that field back to null on reset.
 */
package norronix;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennozo.condra.R;

public class CuentasActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final norronix.CuentasActivity target, Object source) {
		View view;
		// ButterKnife's findRequiredView fails with this description when the view is not found in
		// the source.
		view = finder.findRequiredView(source, R.id.tvTotalBalance, "field 'tvTotalBalance'");
		target.tvTotalBalance = (TextView) view;
	}

	public static void reset(norronix.CuentasActivity target) {
		target.tvTotalBalance = null;
	}
}
