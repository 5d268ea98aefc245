/*
 * Plain holder for one payment plan's fields, every value kept as a String.
 */
package com.alverio.meyou.utils;

public class PaymentOptions {

    public String id;

    public String cycleInDays;

    public String price;

    public String isAutoPayment;

    public String dailyMessageLimit;

    public String isPremium;

    public String firstPayment;

}
