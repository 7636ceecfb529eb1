/*
 * Computes a monthly mortgage repayment from a loan amount, an annual interest rate and a term
 * picked by radio button, showing it with the currency code, or "_" when it cannot be computed.
 * Edits in either numeric field and term changes call calculate, which reads both fields and
 * mYear, the term kept in sync by the radio group listener. An optional MortgageItem argument
 * pre-fills amount, rate and term. The reset menu action clears the inputs, using mResetLock to
 * suppress the recalculation its radio change would trigger.
 */
package com.dormefen.android.apps.ui.mortgage;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.MortgageItem;
import com.dormefen.android.apps.widget.NumericEditText;

import java.text.NumberFormat;

public class MortgageCalculatorFragment extends Fragment {

    private static final int DEFAULT_MORTGAGE_YEAR_VALUE = 25;

    /**
     * Radio id used when a requested term has no matching button; pairs with the 25-year default
     * value.
     */
    private static final int DEFAULT_MORTGAGE_YEAR_SELECTION = R.id.radio25;

    private static final char DEFAULT_DECIMAL_SEPARATOR = '.';

    /**
     * Placeholder shown when input is missing or the result is not a finite number.
     */
    private static final String NOT_A_NUMBER_RESULT = "_";

    private MortgageItem mMortgageItem;

    private RadioGroup mortgageYear;

    TextView mTvResult;

    private NumericEditText mEtAmount;

    private NumericEditText mEtInterest;

    /**
     * True only while the reset action runs; the radio listener skips calculate while it is set.
     */
    boolean mResetLock = false;

    private String mCurrencySign;

    SparseIntArray mRadioButtonYearMapping;

    /**
     * Term in years; starts at 25 and changes only through the radio group listener.
     */
    int mYear = DEFAULT_MORTGAGE_YEAR_VALUE;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so mMortgageItem, the mapping and
        // mYear survive while onCreateView rebuilds the views.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        //get arguments
        if (getArguments() != null) {
            mMortgageItem = getArguments().getParcelable(MortgageCalculatorActivity.EXTRA_MORTGAGE);
        }

        mCurrencySign = getResources().getString(R.string.mortgage_currency_code);

        createRadioButtonYearMapping();
    }

    /**
     * Create mapping for radiobutton id => year values.
     */
    private void createRadioButtonYearMapping() {

        mRadioButtonYearMapping = new SparseIntArray();
        mRadioButtonYearMapping.put(R.id.radio10, 10);
        mRadioButtonYearMapping.put(R.id.radio15, 15);
        mRadioButtonYearMapping.put(R.id.radio20, 20);
        mRadioButtonYearMapping.put(R.id.radio25, 25);
        mRadioButtonYearMapping.put(R.id.radio30, 30);
        mRadioButtonYearMapping.put(R.id.radio35, 35);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mortgage_calculator_fragment, container, false);

        TextView loanLabel = (TextView)root.findViewById(R.id.loan_amount_label_textview);
        loanLabel.setText(String.format(getString(R.string.Mortgage_TotalAmount), mCurrencySign.toUpperCase()));


        mTvResult = (TextView) root.findViewById(R.id.tvResult);
        mTvResult.setText(NOT_A_NUMBER_RESULT);

        mEtAmount = (NumericEditText) root.findViewById(R.id.etAmount);

        // One watcher serves both fields: a valid change recalculates, while clearing either field
        // blanks the result.
        NumericEditText.NumericValueWatcher numericValueChangedListener = new NumericEditText.NumericValueWatcher() {

            @Override
            public void onChanged(double numericValue) {
                calculate();
            }

            @Override
            public void onCleared() {
                mTvResult.setText(NOT_A_NUMBER_RESULT);
            }
        };

        mEtAmount.addNumericValueChangedListener(numericValueChangedListener);

        mEtInterest = (NumericEditText) root.findViewById(R.id.etInterest);
        mEtInterest.setCustomDecimalSeparator(DEFAULT_DECIMAL_SEPARATOR);
        mEtInterest.setDefaultNumericValue(getDefaultInterestRate(),
                getResources().getString(R.string.mortgage_interest_rate_default_format));
        mEtInterest.addNumericValueChangedListener(numericValueChangedListener);

        mortgageYear = (RadioGroup) root.findViewById(R.id.radioMortgageYear);
        mortgageYear.setOnCheckedChangeListener((group, checkedId) -> {
            // Checking a radio button fires this listener synchronously, so the reset sets
            // mResetLock to stop a recalculation mid-reset.
            // An id missing from the mapping falls back to 25 years.
            mYear = mRadioButtonYearMapping.get(checkedId, DEFAULT_MORTGAGE_YEAR_VALUE);
            if (!mResetLock) {
                calculate();
            }
        });

        // Must run after mortgageYear is assigned, since it walks that group's children and casts
        // each to RadioButton.
        setRadioButtonTypefaceListener();

        if (mMortgageItem != null) {
            mEtAmount.setText(String.valueOf(mMortgageItem.getLoanAmount()));
            // Checking the tenure's button runs the group listener, which sets mYear and
            // recalculates when the check actually changes.
            mortgageYear.check(getCheckId(mMortgageItem.getTenure()));
        }

        return root;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        // Detaches the watchers from the views being destroyed so the retained fragment's
        // callbacks are not left on them.
        mEtAmount.removeAllNumericValueChangedListeners();
        mEtInterest.removeAllNumericValueChangedListeners();
        super.onDestroyView();
    }

    /**
     * Set the selected radio button in radio group to bold.
     */
    private void setRadioButtonTypefaceListener() {

        CompoundButton.OnCheckedChangeListener typefaceChangeListener = (CompoundButton buttonView, boolean isChecked) ->
        {
            buttonView.setTypeface(isChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        };

        for (int i = 0; i < mortgageYear.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) mortgageYear.getChildAt(i);
            radioButton.setOnCheckedChangeListener(typefaceChangeListener);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_reset, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reset) {
            // Set before the changes below so that checking radio25 resets mYear to 25 without
            // calling calculate; the result is then set to the placeholder directly.
            mResetLock = true;
            mEtAmount.clear();
            mEtAmount.requestFocus();

            mEtInterest.clear();
            mortgageYear.check(R.id.radio25);

            mTvResult.setText(NOT_A_NUMBER_RESULT);

            mResetLock = false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Get the radio button checked id based on its year value.
     * 
     * @param year
     *            the matching year for the checked id.
     * @return the radiobutton id that holds the specified year value.
     */
    private int getCheckId(int year) {

        // Example: year 40 matches no mapping entry, so the 25-year button is returned.
        int checkId = DEFAULT_MORTGAGE_YEAR_SELECTION;

        for (int i = 0; i < mRadioButtonYearMapping.size(); i++) {
            int key = mRadioButtonYearMapping.keyAt(i);
            if (mRadioButtonYearMapping.get(key) == year) {
                checkId = key;
                break;
            }
        }

        return checkId;
    }

    void calculate() {

        double ci = mEtInterest.getNumericValue();
        double amount = mEtAmount.getNumericValue();
        double monthlyPayment;

        if (Double.isNaN(amount) || Double.isNaN(ci)) {
            mTvResult.setText(NOT_A_NUMBER_RESULT);
            return;
        }

        // Term in months, e.g. 25 years gives 300.
        int month = mYear * 12;
        // A zero rate would make q equal 1 and divide by zero below, so the loan is split evenly:
        // 120000 over 10 years gives 1,000.00 a month.
        if (ci == 0) {
            monthlyPayment = amount / month;
        }
        else {
            // Annuity payment amount·r·q/(q−1) with r the monthly rate; amount·ci/12/100 equals
            // amount·r. Example: 200000 at 3% over 25 years gives r = 0.0025, q ≈ 2.115 and about
            // 948.43 a month.
            double rate = (ci / 100) / 12;
            double q = Math.pow((1 + rate), month);
            monthlyPayment = (amount * ci / 12 * q / (q - 1) / 100);
        }
        // Uses the default locale's grouping and decimal separator, always with exactly two
        // decimals.
        NumberFormat f = NumberFormat.getInstance();
        f.setMaximumFractionDigits(2);
        f.setMinimumFractionDigits(2);
        // Catches results from extreme inputs, e.g. a rate so large that q overflows to infinity
        // and q/(q−1) becomes NaN.
        if (Double.isNaN(monthlyPayment) || Double.isInfinite(monthlyPayment)) {
            mTvResult.setText(NOT_A_NUMBER_RESULT);
        }
        else {
            mTvResult.setText(mCurrencySign.toUpperCase() + " " + f.format(monthlyPayment));
        }
    }

    /**
     * Retrieve the default interest rate.
     * @return the default interest rate from {@link MortgageItem} if any, otherwise the resource default.
     * Return 0.0d if that value cannot be parsed.
     */
    private double getDefaultInterestRate() {

        // Stays 0 when the resource string does not parse.
        double rate = 0d;

        if (mMortgageItem != null) {
            rate = mMortgageItem.getInterestRate();
        }
        else {
            try {
                rate = Double.parseDouble(getResources().getString(R.string.mortgage_interest_rate_default_value));
            } catch (NumberFormatException nfe) {
            }
        }

        return rate;
    }
}
