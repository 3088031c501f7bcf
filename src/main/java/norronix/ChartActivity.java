/*
 * Lets the user pick a year, an optional month and a chart kind. It then draws either a line chart
 * of monthly income, expense and total, or a pie chart of amounts per category. The filter panel
 * ll_chart_filters and the chart area ll_charts swap visibility. The OK button and the back key
 * both call showChart, which either collapses the filters and builds the chosen chart or brings
 * the filters back. On API 10 and below the swap is instant; on later versions it is animated by
 * height. setChartProperties copies the spinner and radio state into year, isCategory and
 * isIncome, and the chart builders read those fields later.
 */
package norronix;

import Objetos.Categoria;
import Objetos.Contabilidad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennozo.condra.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

import utilidades.Analytics;
import utilidades.DateUtils;
import utilidades.Log;
import utilidades.RandomColor;
import utilidades.Sql;
import utilidades.Utilidades;

/**
 * Shows income/expense line charts and per-category pie charts.
 */
public class ChartActivity extends BaseActivity implements View.OnClickListener,
		OnChartValueSelectedListener {
	/**
	 * ARGB ints with full alpha, used for the line and circle color of the income, expense and
	 * total data sets.
	 */
	public static final int INCOME_COLOR = 0xff58F39B;
	public static final int EXPENSE_COLOR = 0xffF35858;
	public static final int TOTAL_COLOR = 0xffF3EB58;
	@InjectView(R.id.btnOkChart)
	ButtonFlat btnOk;
	@InjectView(R.id.line_chart)
	LineChart lineChart;
	@InjectView(R.id.pie_chart)
	PieChart pieChart;
	/**
	 * Picks income or expense categories in the pie query; it is refreshed from rbIncome on each
	 * OK press.
	 */
	private boolean isIncome = false;
	@InjectView(R.id.rbExpenseChart)
	RadioButton rbExpenseChart;
	@InjectView(R.id.spAnoChart)
	Spinner spAno;
	@InjectView(R.id.spMonthChart)
	Spinner spMonthChart;
	@InjectView(R.id.rbCategory)
	RadioButton rbCategory;
	@InjectView(R.id.rbIncome)
	RadioButton rbIncome;
	@InjectView(R.id.ll_charts)
	LinearLayout ll_charts;
	@InjectView(R.id.ll_chart_filters)
	LinearLayout ll_chart_filters;
	@InjectView(R.id.ll_expense_income_filter)
	LinearLayout llExpenseIncomeFilter;
	// ----VARIABLES
	private int chartFilterHeight;
	/**
	 * When true showSelectedChart draws the pie chart, otherwise the line chart.
	 */
	private boolean isCategory;
	/**
	 * Selected year text; it starts empty and becomes null when the year spinner has no selection,
	 * in which case onClick shows nothing.
	 */
	private String year = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charts);
		Analytics.sendView(this, "CHARTS");
		addToolBar(R.drawable.chart);
		// Injection must follow setContentView because the views are found in the content just
		// set, and it must precede cargarElementos, which uses the injected fields.
		ButterKnife.inject(this);
		cargarElementos();

	}

	@Override
	public String getBannerId() {
		return null;
	}

	@Override
	public String getInterstitialId() {
		return null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		cargarElementos();
	}

	/**
	 * Turns off y-value labels and the vertical grid, asks for 5 y-axis labels, and fills the
	 * chart from generateDataLine for the current year. Taps on a point reach onValueSelected.
	 */
	private void showLineChart() {
		lineChart.setVisibility(View.VISIBLE);
		lineChart.setDrawYValues(false);
		lineChart.setDescription("");
		lineChart.setDrawVerticalGrid(false);
		lineChart.setDrawGridBackground(false);
		XLabels xl = lineChart.getXLabels();
		xl.setCenterXLabelText(true);
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		lineChart.getYLabels().setLabelCount(5);

		lineChart.setData(generateDataLine());
		lineChart.setOnChartValueSelectedListener(this);
		lineChart.animateX(1000);

	}

	/**
	 * Values are drawn as percentages of the whole, and the centre text shows the selected year.
	 * setData fills the chart from the database before the 1500 ms animation starts.
	 */
	private void showPieChart() {
		pieChart.setVisibility(View.VISIBLE);
		pieChart.setHoleColor(Color.rgb(235, 235, 235));
		pieChart.setHoleRadius(60f);
		pieChart.setDescription("");
		pieChart.setDrawYValues(true);
		pieChart.setDrawCenterText(true);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(0);
		pieChart.setDrawXValues(true);
		pieChart.setRotationEnabled(true);
		pieChart.setUsePercentValues(true);
		pieChart.setOnChartValueSelectedListener(this);
		pieChart.setValueTextSize(13);
		pieChart.setCenterTextSize(18);
		pieChart.setValueTextColor(Color.GRAY);
		pieChart.setCenterText(year);
		setData();
		pieChart.animateXY(1500, 1500);
		Legend l = pieChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(7);
		l.setYEntrySpace(5);
	}

	/**
	 * Builds three data sets over the month labels, indexed by month position. The arrays from
	 * Contabilidad must hold at least as many entries as DateUtils.getMonths returns, or the loops
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private LineData generateDataLine() {

		ArrayList<String> xVals = DateUtils.getMonths();

		ArrayList<Entry> incomeEntries = new ArrayList<Entry>();

		float[] income = Contabilidad.getBeneficioMeses(this, year);
		float[] expense = Contabilidad.getGastoMeses(this, year);
		float[] total = Contabilidad.getTotalMeses(expense, income);

		int i;
		for (i = 0; i < xVals.size(); i++) {
			// Entry takes value then x index, so i = 0 puts income[0] on the first month label.
			incomeEntries.add(new Entry(income[i], i));
		}

		LineDataSet incomeSet = new LineDataSet(incomeEntries, getString(R.string.beneficio));
		incomeSet.setLineWidth(3f);
		incomeSet.setCircleSize(5f);
		incomeSet.setHighLightColor(Color.rgb(244, 117, 117));
		incomeSet.setColor(INCOME_COLOR);
		incomeSet.setCircleColor(INCOME_COLOR);

		ArrayList<Entry> expenseEntries = new ArrayList<Entry>();
		for (i = 0; i < xVals.size(); i++) {
			expenseEntries.add(new Entry(expense[i], i));
		}

		LineDataSet expenseSet = new LineDataSet(expenseEntries, getString(R.string.gasto));
		expenseSet.setLineWidth(3f);
		expenseSet.setCircleSize(5f);
		expenseSet.setHighLightColor(Color.rgb(244, 117, 117));
		expenseSet.setColor(EXPENSE_COLOR);
		expenseSet.setCircleColor(EXPENSE_COLOR);

		ArrayList<Entry> totalEntries = new ArrayList<Entry>();
		for (i = 0; i < xVals.size(); i++) {
			totalEntries.add(new Entry(total[i], i));
		}

		LineDataSet totalSet = new LineDataSet(totalEntries, getString(R.string.total));
		totalSet.setLineWidth(3f);
		totalSet.setCircleSize(5f);
		totalSet.setHighLightColor(Color.rgb(244, 117, 117));
		totalSet.setColor(TOTAL_COLOR);
		totalSet.setCircleColor(TOTAL_COLOR);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(incomeSet);
		sets.add(expenseSet);
		sets.add(totalSet);

		// The order of the sets fixes the dataSetIndex passed to onValueSelected: 0 is income, 1
		// is expense and 2 is total.
		return new LineData(xVals, sets);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		if (e != null) {
			Toast.makeText(this, Utilidades.deleteZeroAppendCurrency(e.getVal()),
					Toast.LENGTH_SHORT).show();
			Log.i("VAL SELECTED", "Value: " + e.getVal() + ", xIndex: "
					+ e.getXIndex() + ", DataSet index: " + dataSetIndex);
		}
	}

	@Override
	public void onNothingSelected() {
	}

	/**
	 * Builds one pie slice per row of the category query. Column 0 holds the amount and column 1
	 * holds the name. For rows (12.5, Food) and (30, Rent) this gives entries (12.5, 0) and (30,
	 * 1) with labels Food and Rent.
	 */
	private void setData() {

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		SQLiteDatabase db = Sql.conn();
		// Filtrar los valores
		String monthFilter = DateUtils.toMesNum(spMonthChart
				.getSelectedItem().toString());
		// A month that toMesNum maps to a non-empty value takes priority; otherwise the filter
		// falls back to the selected year.
		String filter = (monthFilter == null || monthFilter.equals("")) ? year
				: monthFilter;
		// Cogemos las categorias que tiene el usuario
		Cursor cursor = Categoria.getCategoriasCantidad(this, db, isIncome,
				filter);
		// On an empty cursor isAfterLast is already true, so the loop is skipped and the pie has
		// no slices.
		cursor.moveToFirst();
		double cantidad, value;
		String name;
		int size = cursor.getCount();
		new RandomColor(size);
		int currentPosition = 0;
		// Rellenamos los arrays
		while (!cursor.isAfterLast()) {
			cantidad = cursor.getDouble(0);
			name = cursor.getString(1);
			// Rounded through Utilidades before the cast to float.
			value = Utilidades.round(cantidad);
			yVals1.add(new Entry((float) value, currentPosition));
			xVals.add(name);
			currentPosition++;
			cursor.moveToNext();
		}

		// The cursor and database are closed here because every value has already been copied into
		// the lists.
		cursor.close();
		db.close();
		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(3f);
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Se añaden todas las paletas predefinidas
		for (int c : ColorTemplate.VORDIPLOM_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.JOYFUL_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.COLORFUL_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.LIBERTY_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.PASTEL_COLORS) {
			colors.add(c);
		}
		colors.add(ColorTemplate.getHoloBlue());

		set1.setColors(colors);

		PieData data = new PieData(xVals, set1);
		pieChart.setData(data);

		// undo all highlights
		pieChart.highlightValues(null);
		// Clears any highlight left from a previous dataset, then redraws the chart.
		pieChart.invalidate();
	}

	private void cargarElementos() {

		// The post runs after layout, so getHeight returns the measured height with both
		// sub-filters still visible. That height is the target of animationExpand. The sub-filters
		// are hidden only afterwards.
		ll_chart_filters.post(new Runnable() {

			@Override
			public void run() {
				chartFilterHeight = ll_chart_filters.getHeight();
				llExpenseIncomeFilter.setVisibility(View.GONE);
				spMonthChart.setVisibility(View.GONE);

			}
		});
		// ----------------------------------SPINNER
		final Object[] aAno = Sql.arrFecha(this, this.getString(R.string.year),
				false);
		final ArrayAdapter<Object> aAV = new ArrayAdapter<Object>(this,
				R.layout.support_simple_spinner_dropdown_item, aAno);
		spAno.setAdapter(aAV);

		final Object[] aMonth = Sql.arrFecha(this,
				this.getString(R.string.month), false);
		final ArrayAdapter<Object> aAM = new ArrayAdapter<Object>(this,
				R.layout.support_simple_spinner_dropdown_item, aMonth);
		spMonthChart.setAdapter(aAM);
		// Choosing a year rebuilds the month spinner with the list that Sql.arrFecha returns for
		// that year.
		spAno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent,
					final View view, final int position, final long id) {

				final Object[] aMonth = Sql.arrFecha(ChartActivity.this,
						getString(R.string.month), aAV.getItem(position)
								.toString(), true);
				ArrayAdapter<Object> aAM = new ArrayAdapter<Object>(
						ChartActivity.this,
						R.layout.support_simple_spinner_dropdown_item, aMonth);
				spMonthChart.setAdapter(aAM);

			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});

		// ----------------------- BOTON OK
		btnOk.setOnClickListener(this);

		// Checking the expense radio hides the income/expense filter and the month spinner; the
		// rbCategory listener below shows them again when category is checked.
		rbExpenseChart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				llExpenseIncomeFilter.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				spMonthChart.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});

		rbCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				llExpenseIncomeFilter.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				spMonthChart.setVisibility(isChecked ? View.VISIBLE : View.GONE);

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		// The toolbar home arrow goes through onBackPressed, so it returns to the filters while a
		// chart is showing instead of always leaving.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		// Selections are read before showChart so the chart builders see the current spinner and
		// radio values.
		case R.id.btnOkChart: {
			setChartProperties();
			if (year != null)
				showChart();
			break;
		}
		default:
			break;

		}
	}

	private void setChartProperties() {
		// A null selection yields a null year, and onClick treats that as nothing to show.
		year = spAno.getSelectedItem() != null ? spAno.getSelectedItem()
				.toString() : null;
		isCategory = rbCategory.isChecked();
		isIncome = rbIncome.isChecked();
	}

	/**
	 * Animates an int from start to end over 750 ms and writes each value into the view's layout
	 * height. For example, 0 to 300 grows the view from nothing to 300 px. The view is made
	 * visible on every frame so that an expansion from 0 can be seen.
	 */
	public static ValueAnimator createHeightAnimator(final View view,
			int start, int end) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end).setDuration(
				750);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setVisibility(View.VISIBLE);
				int value = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = value;
				view.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	/**
	 * Shrinks the view from its current height to 0, then hides it and shows nextView. The layout
	 * height is left at 0, which is why expansion relies on the stored chartFilterHeight rather
	 * than on getHeight.
	 */
	public static ValueAnimator animateCollapsing(final View view,
			final View nextView) {
		int origHeight = view.getHeight();
		ValueAnimator animator = createHeightAnimator(view, origHeight, 0)
				.setDuration(750);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
				nextView.setVisibility(View.VISIBLE);
			}
		});
		return animator;
	}

	private void showChart() {
		// Decides the direction from the filter panel's own visibility. Visible filters mean the
		// panel collapses and the chart is built; hidden filters mean the panel returns.
		boolean isChartFilterVisible = ll_chart_filters.getVisibility() == View.VISIBLE;
		if (isChartFilterVisible) {
			// GINGERBREAD_MR1 is API 10; at that level or below the swap happens immediately,
			// without a height animation.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				showSelectedChart();
				ll_chart_filters.setVisibility(View.GONE);
				ll_charts.setVisibility(View.VISIBLE);
			} else {
				animationCollapse();
			}
		} else {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				showFilter();
				ll_chart_filters.setVisibility(View.VISIBLE);
			} else {
				animationExpand();
			}
		}

	}

	private void animationExpand() {
		// Grows the filter panel from 0 back to the height measured in cargarElementos. showFilter
		// runs when the animation ends, hiding the charts and resetting the button label.
		ValueAnimator animator = createHeightAnimator(ll_chart_filters, 0,
				chartFilterHeight);
		animator.start();
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				showFilter();
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
	}

	private void animationCollapse() {
		// animateCollapsing's own end listener was added first, so it hides the filters and shows
		// ll_charts before this listener builds the chart.
		ValueAnimator anim = animateCollapsing(ll_chart_filters, ll_charts);
		anim.start();
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				showSelectedChart();
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
	}

	/**
	 * Builds and shows the selected chart (pie for categories, line
	 * otherwise) and sets the button to the show label.
	 */
	private void showSelectedChart() {
		// Hides the pie first so that switching to the line chart leaves only the line chart
		// visible.
		pieChart.setVisibility(View.GONE);
		btnOk.setText(getString(R.string.show));
		if (isCategory) {
			showPieChart();
		} else {
			showLineChart();
		}
	}

	private void showFilter() {
		// Hides both charts and the chart area and sets the button back to the OK label, so the
		// next click collapses the filters again.
		ll_chart_filters.setVisibility(View.VISIBLE);
		ll_charts.setVisibility(View.GONE);
		pieChart.setVisibility(View.GONE);
		pieChart.setVisibility(View.GONE);
		lineChart.setVisibility(View.GONE);
		btnOk.setText(getString(R.string.ok));
	}

	@Override
	public void onBackPressed() {
		// Distintos pasos dependiendo de si el filtro está mostrandose o no
		boolean isChartFilterVisible = ll_chart_filters.getVisibility() == View.VISIBLE;
		if (isChartFilterVisible) {
			super.onBackPressed();
		} else {
			showChart();
		}
	}
}
