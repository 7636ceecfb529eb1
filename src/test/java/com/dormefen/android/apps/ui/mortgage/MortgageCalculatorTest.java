/*
 * Checks the mortgage calculator screen reached from the drawer, from a listing and by direct
 * launch. Each test types into the amount and interest fields or checks a tenure radio button,
 * then reads tvResult straight after with no pump, so the result must be recomputed as the inputs
 * change. The expected values follow the monthly annuity repayment. An empty or over-long amount
 * gives the placeholder "_".
 */
package com.dormefen.android.apps.ui.mortgage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The mortgage calculator from the drawer and from a listing, computed on the device. */
@RunWith(RobolectricTestRunner.class)
public class MortgageCalculatorTest {
    /**
     * A fresh host is made in setUp for each test.
     */
    private AppHost host;

    @Before
    public void setUp() {
        // The US locale makes results group with commas and use a decimal point, as in IDR
        // 1,434.71.
        Locale.setDefault(Locale.US);
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host = new AppHost();
    }

    private static String result(FragmentActivity calculator) {
        return ((TextView) calculator.findViewById(R.id.tvResult)).getText().toString();
    }

    /**
     * Sets the text directly; the calculator reacts to the change without any button.
     */
    private static void enter(FragmentActivity calculator, int field, String text) {
        ((TextView) calculator.findViewById(field)).setText(text);
    }

    @Test
    public void drawerCalculatorShowsTheMonthlyRepaymentOfWhatIsTyped() {
        host.launcher();
        host.waitFor(DashboardActivity.class).findViewById(R.id.drawer_calculator).performClick();
        MortgageCalculatorActivity calculator = host.waitFor(MortgageCalculatorActivity.class);
        // 9.50 is the rate the calculator starts with, and the same rate the reset restores.
        assertEquals("9.50", ((TextView) calculator.findViewById(R.id.etInterest)).getText().toString());

        enter(calculator, R.id.etInterest, "12");
        enter(calculator, R.id.etAmount, "100000");
        ((RadioGroup) calculator.findViewById(R.id.radioMortgageYear)).check(R.id.radio10);
        // 12% a year is 0.01 a month over 120 months: 100000 × 0.01 / (1 − 1.01^−120) ≈ 1,434.71.
        assertEquals("IDR 1,434.71", result(calculator));
    }

    @Test
    public void listingOpensTheCalculatorWithItsLoanRateAndTenure() {
        ListingDetailsActivity listing = (ListingDetailsActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(),
                ListingDetailsActivity.class).putExtra(ListingDetailsActivity.EXTRA_ID, "30001"));
        listing.findViewById(R.id.mortgage_calculator).performClick();
        MortgageCalculatorActivity calculator = host.waitFor(MortgageCalculatorActivity.class);

        assertEquals("1088000000", ((TextView) calculator.findViewById(R.id.etAmount)).getText().toString());
        assertEquals("8.50", ((TextView) calculator.findViewById(R.id.etInterest)).getText().toString());
        // The listing's 20-year tenure selects radio20 rather than the default 25 years.
        assertEquals(R.id.radio20, ((RadioGroup) calculator.findViewById(R.id.radioMortgageYear)).getCheckedRadioButtonId());
        // the listing's own card: 9,441,917 a month for 80% of 1.36 bn at 8.5% over 20 years
        assertEquals("IDR 9,441,916.78", result(calculator));
    }

    @Test
    public void zeroRateSplitsEvenlyAndEmptyOrOverflowingInputShowsThePlaceholder() {
        MortgageCalculatorActivity calculator = (MortgageCalculatorActivity) host.launch(
                new Intent(RuntimeEnvironment.getApplication(), MortgageCalculatorActivity.class));
        enter(calculator, R.id.etInterest, "0");
        enter(calculator, R.id.etAmount, "120000");
        ((RadioGroup) calculator.findViewById(R.id.radioMortgageYear)).check(R.id.radio10);
        // At a zero rate the annuity formula would be 0/0, so the amount is split evenly: 120000 /
        // 120 months = 1,000.00.
        assertEquals("IDR 1,000.00", result(calculator));

        enter(calculator, R.id.etAmount, "");
        assertEquals("_", result(calculator));

        enter(calculator, R.id.etInterest, "5");
        // A leading 9 plus 400 more makes 401 digits, a number too large for the calculator to
        // show, so the placeholder appears.
        enter(calculator, R.id.etAmount, "9" + new String(new char[400]).replace('\0', '9'));
        assertEquals("_", result(calculator));
    }

    @Test
    public void resetRestoresTheDefaultRateAndTwentyFiveYearsWithoutAResult() {
        MortgageCalculatorActivity calculator = (MortgageCalculatorActivity) host.launch(
                new Intent(RuntimeEnvironment.getApplication(), MortgageCalculatorActivity.class));
        enter(calculator, R.id.etAmount, "100000");
        ((RadioGroup) calculator.findViewById(R.id.radioMortgageYear)).check(R.id.radio35);
        // Reset is a menu item, clicked through the Robolectric shadow.
        shadowOf(calculator).clickMenuItem(R.id.action_reset);

        assertEquals("", ((TextView) calculator.findViewById(R.id.etAmount)).getText().toString());
        assertEquals("9.50", ((TextView) calculator.findViewById(R.id.etInterest)).getText().toString());
        assertEquals(R.id.radio25, ((RadioGroup) calculator.findViewById(R.id.radioMortgageYear)).getCheckedRadioButtonId());
        assertEquals("_", result(calculator));

        // 100000 at 9.5% over 25 years, not over 35
        enter(calculator, R.id.etAmount, "100000");
        // 0.095 / 12 ≈ 0.0079167 a month over 300 months: 100000 × r / (1 − (1 + r)^−300) ≈
        // 873.70.
        assertEquals("IDR 873.70", result(calculator));
    }
}
