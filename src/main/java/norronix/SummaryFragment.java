/*
 * Shows a money summary: a list of accounts with their balances, then income, expense and balance
 * figures overall and for today, this week, this month and this year. Views are bound in
 * onCreateView, and both lists are rebuilt on every onResume, so the figures follow data changed
 * elsewhere. setTotal runs one query on the contabilidad table for each set of figures. Each query
 * is narrowed by the date filter text that SummaryItems builds for its row.
 */
package norronix;

import Objetos.BaseObject;
import Objetos.Cuenta;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennozo.condra.R;

import java.util.ArrayList;

import utilidades.Analytics;
import utilidades.DateUtils;
import utilidades.Datos;
import utilidades.Log;
import utilidades.Sql;
import utilidades.Utilidades;

public class SummaryFragment extends Fragment implements View.OnClickListener {


    private static final String LOG_TAG = SummaryFragment.class.getSimpleName();
    @InjectView(R.id.ll_summary_items)
    LinearLayout llSummaryItems;
    @InjectView(R.id.tvIBalance)
    TextView tvIBalance;
    @InjectView(R.id.tvEBalance)
    TextView tvEBalance;
    @InjectView(R.id.tvTBalance)
    TextView tvTBalance;
    @InjectView(R.id.ll_accounts)
    LinearLayout llAccounts;
    /**
     * Captured in onCreateView and used for inflaters on resume, which the fragment lifecycle runs
     * after view creation.
     */
    private FragmentActivity activity;
    int mNum;


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG,"onDestryoy");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the fragment was created without arguments.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        Log.d(LOG_TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long ini = System.currentTimeMillis();
        View v = inflater.inflate(R.layout.summary, container, false);
        activity = getActivity();


        ButterKnife.inject(this, v);

        Log.w(Datos.APP_NAME, System.currentTimeMillis() - ini + "ms onCreateView Summary");
        return v;
    }

    @Override
    public void onResume() {
        long ini = System.currentTimeMillis();
        super.onResume();
        Analytics.sendView(getActivity(), "RESUMEN");
        // Failures in either step are swallowed so resume still completes; a throw in setData
        // leaves only the rows built so far.
        try {
            setCurrentAccount();
            setData();
        } catch (Exception ignored) {
        }
        Log.w(Datos.APP_NAME, System.currentTimeMillis() - ini + "ms onResume Summary");
    }

    private void setCurrentAccount() {
        try {
            View v;
            // Cleared first so repeated resumes rebuild the list instead of adding duplicate rows.
            llAccounts.removeAllViews();
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ArrayList<BaseObject> arrCuentas = Cuenta.getCuentas();
            int numMostrar = arrCuentas.size();
            for (int i = 0; i < numMostrar; i++) {
                // With a null parent, layout attributes on the item's root are not applied when
                // inflating.
                v = vi.inflate(R.layout.item_cuentas_simple, null);
                Cuenta o = (Cuenta) arrCuentas.get(i);
                TextView tvAccountName = (TextView) v.findViewById(R.id.tvAccountName);
                TextView tvTAccount = (TextView) v.findViewById(R.id.tvTAccount);
                // Each TextView is optional, so an item layout without one still shows the other.
                if (tvAccountName != null) {
                    tvAccountName.setText(o.toString());
                }
                if (tvTAccount != null) {
                    double total = o.getBalance();
                    tvTAccount.setText(Utilidades.deleteZeroAppendCurrency(total));
                }
                llAccounts.addView(v);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {

        // An empty filter makes the top figures cover every non-deleted record.
        String sqlBalance = "";
        setTotal(tvIBalance, tvEBalance, tvTBalance, sqlBalance);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        llSummaryItems.removeAllViews();

        // TITLES and SQLS are index-aligned: row 0 is today and row 3 is this year; a title
        // without a matching SQLS entry throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < SummaryItems.TITLES.length; i++) {
            String title = Utilidades.getString(SummaryItems.TITLES[i]);
            View v = layoutInflater.inflate(R.layout.view_summary_item, null);
            SummaryItems items = new SummaryItems(v);
            items.title.setText(title);
            setTotal(items.income, items.expense, items.total,  items.SQLS[i]);
            llSummaryItems.addView(v);
        }

    }

    static class SummaryItems {

        @InjectView(R.id.tv_summary_title)
        TextView title;
        @InjectView(R.id.tv_summary_income)
        TextView income;
        @InjectView(R.id.tv_summary_expense)
        TextView expense;
        @InjectView(R.id.tv_summary_total)
        TextView total;
        /**
         * Computed for each row as the summary is loaded, so today, week, month and year follow
         * the date even if the app stays open past midnight or a month end.
         */
        public String sqlToday = " and fecha='" + DateUtils.dcToSql(DateUtils.getDateTime()) + "'";
        /**
         * The first and last days bound an inclusive BETWEEN; an empty array would throw on the
         * index below.
         */
        public String[] dow = Utilidades.daysOfWeek();
        public String weekStart = dow[0];
        public String weekEnd = dow[dow.length - 1];
        public String sqlWeek = " and fecha  BETWEEN '" + weekStart + "' and '" + weekEnd + "' ";
        public String mesActual = (DateUtils.toMes(DateUtils.getDateTime()));
        public String valor = (DateUtils.toMesNum(mesActual));
        public static String format = "%m %Y";
        /**
         * Compares the record's month and four-digit year, as '%m %Y' prints them, with valor, so
         * the row matches only when valor uses that same form.
         */
        public String sqlMonth = " and strftime('" + format + "',fecha)='" + valor + "'";
        public String valorA = DateUtils.toAno(DateUtils.getDateTime());
        public static String formatA = "%Y";
        /**
         * Year-only filter: the record's four-digit year must equal valorA.
         */
        public String sqlYear = " and strftime('" + formatA + "',fecha)='" + valorA + "'";
        public static int[] TITLES = {R.string.today, R.string.esta_semana, R.string.este_mes, R.string.este_ano};
        public String[] SQLS = {sqlToday, sqlWeek, sqlMonth, sqlYear};

        SummaryItems(View view) {
            ButterKnife.inject(this, view);
        }
    }


    /**
     * Fills the three views with formatted income, expense and balance for the records that match
     * the extra SQL condition. That condition is appended to each subquery, so it must start with
     * ' and '.
     */
    private void setTotal(TextView ben, TextView gas, TextView tot, String sql) {
        double gasto, beneficio, total;
        Cursor cTotal = null;
        SQLiteDatabase db = null;
        // Selected before the query, so the state holds even if the query fails.
        ben.setSelected(true);
        gas.setSelected(true);
        tot.setSelected(true);
        try {
            db = Sql.conn();
            // Counts only rows with a positive id that are not flagged as deleted.
            String borrados = " idcontabilidad>0  and borrado=0 ";

            // e: expenses, i: income, t: balance
            String sqlTotal = "select(SELECT coalesce(sum(cantidad),0)  from contabilidad  where " + borrados + sql + " and ingreso=0) e,"
                    + "(select(SELECT coalesce(sum(cantidad),0)  from contabilidad  where " + borrados + sql + " and ingreso=1)) i,"
                    + "(select(SELECT coalesce(sum(cantidad),0)  from contabilidad  where " + borrados + sql + " and (ingreso=1 or ingreso=3))) -"
                    + "(select(SELECT coalesce(sum(cantidad),0)  from contabilidad  where " + borrados + sql + "  and (ingreso=0 or ingreso=2))) t";
            // coalesce gives 0 when nothing matches. t adds ingreso 1 and 3 and subtracts 0 and 2,
            // so it differs from i minus e: income 100, type 3 of 20, expense 50 and type 2 of 10
            // give i=100, e=50, t=60.
            cTotal = db.rawQuery(sqlTotal, null);
            // The aggregate query returns exactly one row, so the loop reads it once.
            cTotal.moveToFirst();
            do {
                gasto = cTotal.getDouble(cTotal.getColumnIndex("e"));
                beneficio = cTotal.getDouble(cTotal.getColumnIndex("i"));
                total = cTotal.getDouble(cTotal.getColumnIndex("t"));
            } while (cTotal.moveToNext());
            String gastoStr = Utilidades.deleteZeroAppendCurrency(gasto);
            String beneficioStr = Utilidades.deleteZeroAppendCurrency(beneficio);
            String totalFormatStr = Utilidades.deleteZeroAppendCurrency(total);

            gas.setText(gastoStr);
            ben.setText(beneficioStr);
            tot.setText(totalFormatStr);
            tot.setText(totalFormatStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection and cursor are released even when the query throws; the views then
            // keep their earlier text.
            if (db != null) db.close();
            if (cTotal != null) cTotal.close();
        }


    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {

            case R.id.fechaEditConta: {

                break;
            }


        }
    }
}
