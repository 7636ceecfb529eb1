/*
 * Describes a mortgage calculator and its promotional widget as a tree of nested objects for Gson
 * to write as JSON. Every field carries @Expose, so a Gson instance set to exclude fields without
 * that annotation still writes them all.
 */
package com.dormefen.android.apps.models;

import com.google.gson.annotations.Expose;

/**
 * POJO class to generate json format using GSON library
 */
public class MortgageInfo {
    @Expose String country;
    @Expose String region;
    @Expose Calculator calculator;
    @Expose String language;
    @Expose String propertyType;
    @Expose Widget widget;

    /**
     * Not static, unlike the other nested types, so each Button is tied to an enclosing
     * MortgageInfo instance.
     */
    class Button {
        @Expose String url;
        @Expose String label;
        @Expose String promoText;
    }

    static class AnalyticsEvents {
        @Expose String button;
        @Expose String link;
    }

    static class Logo {
        @Expose String url;
    }

    static class Widget {
        @Expose String title;
        @Expose Button button;
        @Expose Logo logo;
        @Expose AnalyticsEvents analyticsEvents;
    }

    static class Calculator {
        @Expose Tenure tenure;
        @Expose Principle principle;
        @Expose InterestRate interestRate;
        @Expose Interest interest;
        @Expose MonthlyRepayment monthlyRepayment;
        @Expose Deposit deposit;
        @Expose Loan loan;
    }

    static class Loan {
        /**
         * Whole amounts are long; deposit percentage and tenure are int, and the interest rate
         * alone is a double.
         */
        @Expose long value;
    }

    static class Deposit {
        /**
         * Paired with a suffix string for display next to the number.
         */
        @Expose int percentage;
        @Expose String suffix;
    }

    static class MonthlyRepayment {
        /**
         * Carries both a display string and the raw long value, along with a label and suffix.
         */
        @Expose String pretty;
        @Expose long value;
        @Expose String label;
        @Expose String suffix;
    }

    static class Principle {
        @Expose long value;
        @Expose String label;
        @Expose String suffix;
    }

    static class Interest {
        @Expose long value;
        @Expose String label;
        @Expose String suffix;
    }

    static class Tenure {
        @Expose int value;
    }

    static class InterestRate {
        @Expose double value;
        @Expose String suffix;
    }
}
