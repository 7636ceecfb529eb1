/*
 * Builds a flat, Parcelable display model for one mortgage offer from a MortgageInfo object that
 * has separate widget and calculator sections. The nested Mapper reads those sections. Its getters
 * return null or zero whenever a section they need is absent, and they format text through Android
 * resources where a Context is passed. The constructor calls each Mapper getter once, stores the
 * results, and then derives a completeness flag from the text fields and amounts. writeToParcel
 * and the Parcel constructor must write and read the fields in exactly the same order.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.MathUtils;

/**
 * Values are fixed at construction, either from a Mapper or from a Parcel, and only getters are
 * exposed afterwards.
 */
public class MortgageItem implements Parcelable {
    private String mortgageTitle;
    private String mortgageDesc;
    /**
     * Kept as a CharSequence rather than a String so that the styling spans produced by
     * Html.fromHtml in the Mapper survive.
     */
    private CharSequence monthlyRepayment;
    private String simpleMonthlyRepayment;
    private String principalLabel;
    private String principalSuffix;
    private String interestLabel;
    private String interestSuffix;
    private String mortgageLogo;
    private String mortgageButtonLabel;
    private String mortgageButtonUrl;
    private String mortgageButtonPromoText;
    /**
     * Raw calculator amounts, 0 when the calculator or its entry is missing; the completeness
     * check needs at least one of them to be non-zero.
     */
    private long principal;
    private long interest;
    private String ownerName;
    private String objectName;

    /**
     * Final fields are assigned only at the end of the Mapper constructor or in the Parcel
     * constructor.
     */
    private final double interestRate;
    private final long loanAmount;
    /**
     * Whole years, not months: Mapper.getTenure divides the month count by 12.
     */
    private final int tenure;

    /**
     * True only when every text field the constructor checks is non-empty and the principal or the
     * interest is non-zero.
     */
    private boolean allRequiredFieldPresent;

    public String getMortgageTitle() {
        return mortgageTitle;
    }

    public String getMortgageDesc() {
        return mortgageDesc;
    }

    public CharSequence getMonthlyRepayment() {
        return monthlyRepayment;
    }

    public String getSimpleMonthlyRepayment() {
        return simpleMonthlyRepayment;
    }

    public String getPrincipalLabel() {
        return principalLabel;
    }

    public String getPrincipalSuffix() {
        return principalSuffix;
    }

    public String getInterestLabel() {
        return interestLabel;
    }

    public String getInterestSuffix() {
        return interestSuffix;
    }

    public String getMortgageLogo() {
        return mortgageLogo;
    }

    public String getMortgageButtonLabel() {
        return mortgageButtonLabel;
    }

    public String getMortgageButtonUrl() {
        return mortgageButtonUrl;
    }

    public String getMortgageButtonPromoText() {
        return mortgageButtonPromoText;
    }

    public long getPrincipal() {
        return principal;
    }

    public long getInterest() {
        return interest;
    }

    public boolean isAllRequiredFieldPresent() {
        return allRequiredFieldPresent;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getObjectName() {
        return objectName;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public long getLoanAmount() {
        return loanAmount;
    }

    public int getTenure() {
        return tenure;
    }

    /**
     * Adapts a MortgageInfo into ready-to-display values; each getter null-checks only the nested
     * sections it reads, not mortgageInfo itself.
     */
    public static class Mapper {
        /**
         * Places the suffix before the formatted value with one space between them, so a suffix
         * "X" and a formatted value "V" give "X V".
         */
        private static final String MONEY_FORMAT = "%s %s";

        MortgageInfo mortgageInfo;

        public Mapper(MortgageInfo mortgageInfo) {
            this.mortgageInfo = mortgageInfo;
        }

        String getMortgageTitle() {
            return mortgageInfo.widget == null ? null : mortgageInfo.widget.title;
        }

        /**
         * Needs all three of deposit, tenure and interestRate, otherwise the result is null. The
         * tenure in years is used both to pick the plural form and as a format argument, so
         * tenure.value 360 gives 30 for both; 18 months truncates to 1.
         */
        String getMortgageDesc(Context context) {
            String desc = null;
            MortgageInfo.Calculator calculator = mortgageInfo.calculator;
            if (calculator != null &&
                    calculator.deposit != null &&
                    calculator.tenure != null &&
                    calculator.interestRate != null) {

                desc = context.getResources().getQuantityString(
                        R.plurals.mortgage_subtitle, calculator.tenure.value / 12,
                        calculator.deposit.percentage + calculator.deposit.suffix,
                        calculator.tenure.value / 12,
                        calculator.interestRate.value + calculator.interestRate.suffix);
            }
            return desc;
        }

        CharSequence getMonthlyRepayment(Context context) {
            Spanned repayment = null;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.monthlyRepayment != null) {
                MortgageInfo.MonthlyRepayment monthlyRepayment = mortgageInfo.calculator.monthlyRepayment;
                // The resource string is parsed as HTML, so markup in it becomes spans;
                // getSimpleMonthlyRepayment below fills the same three arguments into a different
                // resource as plain text.
                repayment = Html.fromHtml(context.getString(R.string.mortgage_monthlypayment,
                        monthlyRepayment.label, MathUtils.formatValue(monthlyRepayment.value, true),
                        monthlyRepayment.suffix));
            }
            return repayment;
        }

        String getSimpleMonthlyRepayment(Context context) {
            String repayment = null;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.monthlyRepayment != null) {
                MortgageInfo.MonthlyRepayment monthlyRepayment = mortgageInfo.calculator.monthlyRepayment;
                repayment = context.getString(R.string.mortgage_simple_monthlypayment,
                        monthlyRepayment.label, MathUtils.formatValue(monthlyRepayment.value, true),
                        monthlyRepayment.suffix);
            }
            return repayment;
        }

        String getPrincipalLabel() {
            String label = null;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.principle != null) {
                // Uses the principle entry's suffix before its formatted value; the entry's label
                // is returned separately by getPrincipalSuffix.
                label = String.format(MONEY_FORMAT, mortgageInfo.calculator.principle.suffix,
                        MathUtils.formatValue(mortgageInfo.calculator.principle.value, true));
            }

            return label;
        }

        String getPrincipalSuffix() {
            String suffix = null;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.principle != null) {
                // The principle entry's label field is what ends up stored as principalSuffix.
                suffix = mortgageInfo.calculator.principle.label;
            }

            return suffix;
        }

        String getInterestLabel() {
            String label = null;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.interest != null) {
                // Built the same way as the principal label: the interest suffix followed by the
                // formatted interest value.
                label = String.format(MONEY_FORMAT, mortgageInfo.calculator.interest.suffix,
                        MathUtils.formatValue(mortgageInfo.calculator.interest.value, true));
            }

            return label;
        }

        String getInterestSuffix() {
            String suffix = null;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.interest != null) {
                suffix = mortgageInfo.calculator.interest.label;
            }

            return suffix;
        }

        String getMortgageLogo() {
            String logo = null;
            if (mortgageInfo.widget != null && mortgageInfo.widget.logo != null) {
                logo = mortgageInfo.widget.logo.url;
            }

            return logo;
        }

        String getMortgageButtonLabel() {
            String label = null;
            if (mortgageInfo.widget != null && mortgageInfo.widget.button != null) {
                label = mortgageInfo.widget.button.label;
            }

            return label;
        }

        String getMortgageButtonUrl() {
            String url = null;
            if (mortgageInfo.widget != null && mortgageInfo.widget.button != null) {
                url = mortgageInfo.widget.button.url;
            }

            return url;
        }

        String getMortgageButtonPromoText() {
            String promoText = null;
            if (mortgageInfo.widget != null && mortgageInfo.widget.button != null) {
                promoText = mortgageInfo.widget.button.promoText;
            }

            return promoText;
        }

        /**
         * Defaults to 0 when missing, and 0 counts as absent in the completeness check.
         */
        long getPrincipal() {
            long principal = 0;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.principle != null) {
                principal = mortgageInfo.calculator.principle.value;
            }

            return principal;
        }

        long getInterest() {
            long interest = 0;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.interest != null) {
                interest = mortgageInfo.calculator.interest.value;
            }

            return interest;
        }

        /**
         * Taken from the button entry of the widget's analyticsEvents.
         */
        String getOwnerName() {
            String ownerName = null;
            if (mortgageInfo.widget != null && mortgageInfo.widget.analyticsEvents != null) {
                ownerName = mortgageInfo.widget.analyticsEvents.button;
            }

            return ownerName;
        }

        /**
         * Has no null guard: the property type, country and language are always passed to the
         * mortgage_label resource.
         */
        String getObjectName(Context context) {
            return context.getString(R.string.mortgage_label, mortgageInfo.propertyType, mortgageInfo.country, mortgageInfo.language);
        }

        double getInterestRate() {
            double interestRate = 0;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.interestRate != null) {
                interestRate = mortgageInfo.calculator.interestRate.value;
            }

            return interestRate;
        }

        long getLoanAmount() {
            long loanAmount = 0;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.loan != null) {
                loanAmount = mortgageInfo.calculator.loan.value;
            }

            return loanAmount;
        }

        int getTenure() {
            int tenure = 0;
            if (mortgageInfo.calculator != null && mortgageInfo.calculator.tenure != null) {
                // Integer division converts months to whole years, for example 300 to 25 and 11 to
                // 0.
                tenure = mortgageInfo.calculator.tenure.value / 12;
            }

            return tenure;
        }
    }

    /**
     * The Mapper getters have no side effects, so their call order only matters for the flag,
     * which reads fields assigned above it.
     */
    public MortgageItem(Context context, Mapper m) {
        mortgageTitle = m.getMortgageTitle();
        mortgageDesc = m.getMortgageDesc(context);
        monthlyRepayment = m.getMonthlyRepayment(context);
        simpleMonthlyRepayment = m.getSimpleMonthlyRepayment(context);
        principalLabel = m.getPrincipalLabel();
        principalSuffix = m.getPrincipalSuffix();
        interestLabel = m.getInterestLabel();
        interestSuffix = m.getInterestSuffix();
        mortgageLogo = m.getMortgageLogo();
        mortgageButtonLabel = m.getMortgageButtonLabel();
        mortgageButtonUrl = m.getMortgageButtonUrl();
        mortgageButtonPromoText = m.getMortgageButtonPromoText();
        principal = m.getPrincipal();
        interest = m.getInterest();
        ownerName = m.getOwnerName();
        objectName = m.getObjectName(context);
        // TextUtils.isEmpty treats null and length zero alike. simpleMonthlyRepayment, the logo,
        // the button fields, ownerName and objectName are not checked. With all seven texts
        // present but principal and interest both 0, the flag is false.
        allRequiredFieldPresent = !TextUtils.isEmpty(mortgageTitle) &&
                !TextUtils.isEmpty(mortgageDesc) &&
                !TextUtils.isEmpty(monthlyRepayment) &&
                !TextUtils.isEmpty(principalLabel) &&
                !TextUtils.isEmpty(principalSuffix) &&
                !TextUtils.isEmpty(interestLabel) &&
                !TextUtils.isEmpty(interestSuffix) &&
                (principal != 0 || interest != 0);

        // The rate, loan amount and tenure are read after the flag and do not affect it.
        interestRate = m.getInterestRate();
        loanAmount = m.getLoanAmount();
        tenure = m.getTenure();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format; the Parcel constructor below must read the
        // fields back in this exact sequence.
        dest.writeString(this.mortgageTitle);
        dest.writeString(this.mortgageDesc);
        // TextUtils.writeToParcel keeps the spans of the CharSequence; the value is read back with
        // TextUtils.CHAR_SEQUENCE_CREATOR.
        TextUtils.writeToParcel(this.monthlyRepayment, dest, flags);
        dest.writeString(this.simpleMonthlyRepayment);
        dest.writeString(this.principalLabel);
        dest.writeString(this.principalSuffix);
        dest.writeString(this.interestLabel);
        dest.writeString(this.interestSuffix);
        dest.writeString(this.mortgageLogo);
        dest.writeString(this.mortgageButtonLabel);
        dest.writeString(this.mortgageButtonUrl);
        dest.writeString(this.mortgageButtonPromoText);
        dest.writeLong(this.principal);
        dest.writeLong(this.interest);
        // The boolean is written as a byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (allRequiredFieldPresent ? 1 : 0));
        dest.writeString(this.ownerName);
        dest.writeString(this.objectName);
        dest.writeDouble(this.interestRate);
        dest.writeLong(this.loanAmount);
        dest.writeInt(this.tenure);
    }

    /**
     * Mirrors writeToParcel field by field; adding, removing or reordering a field on only one
     * side corrupts every value after it.
     */
    protected MortgageItem(Parcel in) {
        this.mortgageTitle = in.readString();
        this.mortgageDesc = in.readString();
        this.monthlyRepayment = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.simpleMonthlyRepayment = in.readString();
        this.principalLabel = in.readString();
        this.principalSuffix = in.readString();
        this.interestLabel = in.readString();
        this.interestSuffix = in.readString();
        this.mortgageLogo = in.readString();
        this.mortgageButtonLabel = in.readString();
        this.mortgageButtonUrl = in.readString();
        this.mortgageButtonPromoText = in.readString();
        this.principal = in.readLong();
        this.interest = in.readLong();
        this.allRequiredFieldPresent = in.readByte() != 0;
        this.ownerName = in.readString();
        this.objectName = in.readString();
        this.interestRate = in.readDouble();
        this.loanAmount = in.readLong();
        this.tenure = in.readInt();
    }

    public static final Creator<MortgageItem> CREATOR = new Creator<MortgageItem>() {
        @Override
        public MortgageItem createFromParcel(Parcel source) {
            return new MortgageItem(source);
        }

        @Override
        public MortgageItem[] newArray(int size) {
            return new MortgageItem[size];
        }
    };
}
