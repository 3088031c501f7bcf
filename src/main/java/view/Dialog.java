/*
 * Builds the app's standard MaterialDialog. It sets the title, content, title color and localized
 * OK and Cancel buttons, then returns the builder without building it, so callers can add
 * callbacks before show(). The int overloads first resolve string resource IDs.
 */
package view;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennozo.condra.R;

public class Dialog extends MaterialDialog{

	protected Dialog(Builder builder) {
		super(builder);
	}
	
	public static MaterialDialog.Builder MaterialDialogDefault(Activity activity, String title, String content){
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
		.title(title)
		.content(content)
		.titleColorRes(R.color.font_color)
		.positiveText(activity.getString(R.string.ok))
		.negativeText(activity.getString(R.string.cancel));
		
		return builder;
	}
	
	public static MaterialDialog.Builder MaterialDialogDefault(Activity activity, int title, int content){
		return MaterialDialogDefault(activity, activity.getString(title), activity.getString(content));
	}

	public static MaterialDialog.Builder MaterialDialogDefault(Activity activity, int title, String  content){
		return MaterialDialogDefault(activity,  activity.getString(title), content);
	}

}
