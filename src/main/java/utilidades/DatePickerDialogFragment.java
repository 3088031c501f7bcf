package utilidades;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker for the list's date range. Arguments: set_day, set_month (1-based), set_year and
 * textview (the id of the field to fill); the chosen date goes back to the handler as "set_date",
 * in d/MM/yy, with the same "textview".
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Handler mHandler;

    /**
     * The no-argument constructor the framework uses to recreate the fragment. It leaves mHandler
     * unset.
     */
    public DatePickerDialogFragment() {
    }

    public DatePickerDialogFragment(Handler handler) {
        mHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        // set_month is 1-based, while DatePickerDialog takes 0 to 11, so 3 (March) becomes 2.
        return new DatePickerDialog(getActivity(), this, b.getInt("set_year"), b.getInt("set_month") - 1, b.getInt("set_day"));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // monthOfYear arrives 0-based, as Calendar.set expects. The time of day stays that of now.
        c.set(year, monthOfYear, dayOfMonth);
        Bundle data = new Bundle();
        // Read with getLong, so the caller must put it as a long, or the value read is 0.
        data.putLong("textview", getArguments().getLong("textview"));
        data.putString("set_date", new SimpleDateFormat(Datos.DATE_CLIENT_FORMAT, Locale.getDefault()).format(c.getTime()));
        Message msg = new Message();
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
}
