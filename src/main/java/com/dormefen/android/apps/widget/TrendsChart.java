/*
 * Draws monthly trends as one combined chart: volume as bars on the left axis and price as a
 * smoothed line on the right, sharing an x axis counted in months since the epoch. setUp, called
 * from every constructor, loads labels and colors, formats month and currency labels, and installs
 * a fixed two-entry legend. bind turns each IndexedDataSet into entries, pads the x range and
 * clears old y bounds. It then sets the data and rounds each y axis so that LABEL_COUNT labels
 * fall on whole-number steps.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.sdk.trend.PropertyPriceIndexModel.IndexedDataSet;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.dormefen.android.apps.util.DateUtil.getCurrentLocale;
import static com.dormefen.android.sdk.utils.GuruDateUtils.monthsElapsedSinceEpoch;
import static com.dormefen.android.sdk.utils.GuruDateUtils.monthsElapsedToTimestamp;
import static java.lang.Math.log10;
import static java.lang.Math.pow;

public class TrendsChart extends CombinedChart {
	public static final int LABEL_COUNT = 5;

	private String volumeLabel, priceLabel;
	private int volumeColor, priceColor;

	public TrendsChart(Context context) {
		super(context);
		setUp();
	}

	public TrendsChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public TrendsChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}

	public void bind(IndexedDataSet priceTrendSet, IndexedDataSet volumeTrendSet) {
		CombinedData data = new CombinedData();
		data.setData(generateBarData(volumeTrendSet));
		data.setData(generateLineData(priceTrendSet));
		// Each generator returns null when its set has no points from its start index on. The
		// chart is touched only if at least one set produced data; otherwise the previous chart
		// stays as it was.
		if (data.getDataSetCount() > 0) {
			XAxis axis = getXAxis();
			// Bars are centred on whole-month indices with width 0.9, so half a unit of padding on
			// each side keeps the end bars from being cut. For example, months 600 to 611 give an
			// axis from 599.5 to 611.5.
			axis.setAxisMinimum(data.getXMin() - 0.5f);
			axis.setAxisMaximum(data.getXMax() + 0.5f);

			// Drops the bounds set for earlier data, so setData computes them from the new data.
			getAxisLeft().resetAxisMinimum();
			getAxisLeft().resetAxisMaximum();
			getAxisRight().resetAxisMinimum();
			getAxisRight().resetAxisMaximum();

			setData(data);

			// This must follow setData, because it reads the bounds the chart derived from the new
			// data.
			normalizeYAxisMinMax(getAxisLeft(), LABEL_COUNT);
			normalizeYAxisMinMax(getAxisRight(), LABEL_COUNT);

			invalidate();
		}
	}

	private LineData generateLineData(IndexedDataSet priceTrendSet) {
		List<Entry> entries = new ArrayList<>();
		// Points before getStartIndex are skipped, and timestamps and values are read as parallel
		// arrays by the same index. Using the month count as x lines up bars and line points for
		// the same month.
		for (int i = priceTrendSet.getStartIndex(), n = priceTrendSet.getTimestamps().length; i < n; i++) {
			long ts = priceTrendSet.getTimestamps()[i];
			int index = monthsElapsedSinceEpoch(ts);
			entries.add(new Entry(index, (float) priceTrendSet.getValues()[i]));
		}

		LineData lineData = null;
		if (entries.size() > 0) {
			LineDataSet dataSet = new LineDataSet(entries, priceLabel);
			dataSet.setDrawCircles(false);
			dataSet.setDrawValues(true);
			dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
			dataSet.setColor(priceColor);
			// Price goes on the right axis and volume on the left, so each has its own scale.
			dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

			lineData = new LineData(dataSet);
		}

		return lineData;
	}

	private BarData generateBarData(IndexedDataSet volumeTrendSet) {
		List<BarEntry> entries = new ArrayList<>();
		for (int i = volumeTrendSet.getStartIndex(), n = volumeTrendSet.getTimestamps().length; i < n; i++) {
			long ts = volumeTrendSet.getTimestamps()[i];
			int index = monthsElapsedSinceEpoch(ts);
			entries.add(new BarEntry(index, (float) volumeTrendSet.getValues()[i]));
		}

		BarData barData = null;
		if (entries.size() > 0) {
			BarDataSet dataSet = new BarDataSet(entries, volumeLabel);
			dataSet.setColor(volumeColor);
			dataSet.setDrawValues(true);
			dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

			barData = new BarData(dataSet);
			// A width of 0.9 of the one-month x step leaves a small gap between neighbouring bars.
			barData.setBarWidth(0.9f);
		}

		return barData;
	}

	private void normalizeYAxisMinMax(AxisBase axis, int labelCount) {
		float oldMin = axis.getAxisMinimum();
		float oldMax = axis.getAxisMaximum();

		float newMin = normalizeMin(oldMin, oldMax);
		float newMax = normalizeMax(oldMin, oldMax);

		// The new max is stretched so each of the labelCount-1 steps is a whole number. For
		// example, bounds 3 and 9.5 give factor 1, so min 3 and max 10; the step 7/4 = 1.75 rounds
		// up to 2, giving max 11 and labels 3, 5, 7, 9, 11.
		float ideallSplit = ((newMax - newMin) / (labelCount - 1));
		float nearestIntSplit = (float) Math.ceil(ideallSplit);
		if (Float.compare(ideallSplit, nearestIntSplit) != 0) newMax = newMin + (labelCount - 1) * nearestIntSplit;

		axis.setAxisMinimum(newMin);
		axis.setAxisMaximum(newMax);
		axis.setLabelCount(labelCount, true);
	}

	private float normalizeMin(float min, float max) {
		// The factor is the power of ten of the range; equal bounds fall back to a range of 1, so
		// log10 never sees 0. The int cast of log10 truncates toward zero. For example, bounds 12
		// and 87 give a range of 75, so factor 10 and min (int)1.2·10 = 10.
		double mantissa = max != min ? max - min : 1;
		double factor = pow(10, (int) log10(mantissa));
		return  (int) (min / factor) * (float) factor;
	}

	private float normalizeMax(float min, float max) {
		double mantissa = max != min ? max - min : 1;
		double factor = pow(10, (int) log10(mantissa));
		// The max is truncated to the factor and then raised one step. With bounds 12 and 87 and
		// factor 10, this gives (8+1)·10 = 90.
		return  ((int) (max / factor) + 1) * (float) factor;
	}

	private void setUp() {
		volumeLabel = getResources().getString(R.string.trends_chart_volume_label);
		priceLabel = getResources().getString(R.string.trends_chart_price_label);
		volumeColor = ContextCompat.getColor(getContext(), R.color.accent_blue);
		priceColor = ContextCompat.getColor(getContext(), R.color.accent);

		XAxis xAxis = getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		// Granularity 1 keeps x labels on whole months, which the formatter below turns back into
		// dates.
		xAxis.setGranularity(1);
		xAxis.setCenterAxisLabels(false);
		xAxis.setValueFormatter(new IAxisValueFormatter() {
			// One formatter instance per chart, in the locale from getCurrentLocale. It prints a
			// short month name and a two-digit year.
			private SimpleDateFormat sdf =
					new SimpleDateFormat("MMM yy", getCurrentLocale(TrendsChart.this.getContext()));

			@Override
			public int getDecimalDigits() {
				return 0;
			}

			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// The int cast drops any fraction of the axis value, recovering the month index
				// used when the entries were built.
				long ts = monthsElapsedToTimestamp((int) value);
				return sdf.format(new Date(ts));
			}
		});

		YAxis rightAxis = getAxisRight();
		rightAxis.setGranularity(1);
		// Right-axis labels carry price as whole numbers (0 decimals) prefixed with the currency
		// sign.
		rightAxis.setValueFormatter(new DefaultAxisValueFormatter(0) {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				return PGConfigApplication.getCurrencySign(TrendsChart.this.getContext())
					+ super.getFormattedValue(value, axis);
			}
		});
		getAxisLeft().setGranularity(1);

		// The custom legend replaces the one built from the data: a square for volume and a line
		// for price. It reads the labels and colors loaded at the top of setUp, so those
		// assignments must come first.
		final LegendEntry[] legendEntries = {
				new LegendEntry() {{
					form = Legend.LegendForm.SQUARE;
					formColor = volumeColor;
					label = volumeLabel;
				}},
				new LegendEntry() {{
					form = Legend.LegendForm.LINE;
					formColor = priceColor;
					label = priceLabel;
				}}
		};
		Legend legend = getLegend();
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		legend.setCustom(legendEntries);

		setDescription(null);
		// Zoom is horizontal only, so the rounded y bounds set in bind stay in place.
		setScaleXEnabled(true);
		setScaleYEnabled(false);
		setDoubleTapToZoomEnabled(true);
	}
}
