/*
 * Formats numbers with one shared static locale and checks email syntax. formatNumber falls back
 * to US when no locale is set and keeps it; setLocale replaces it with the device configuration's
 * locale.
 */
package com.alnolia.framework;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {
	private static Locale LOCALE; 
	
	/**
	 * Currency with no fraction digits, e.g. 1234567 in US gives "$1,234,567".
	 */
	public static String formatNumber(long value) {

		NumberFormat formatter;
		if(LOCALE == null)
			LOCALE = Locale.US;
		
		formatter = NumberFormat.getCurrencyInstance(LOCALE);

		formatter.setMaximumFractionDigits(0);
        return formatter.format(value);
    }

	/**
	 * Any exception during formatting, a null locale included, falls back to the plain decimal
	 * string, e.g. "1234567".
	 */
	public static String formatNumberWithoutCurrency(long value) {
		try 
		{
			NumberFormat formatter = NumberFormat.getNumberInstance(LOCALE);
			formatter.setMaximumFractionDigits(0);
			return formatter.format(value);
		} 
		catch (Exception e) 
		{
			return String.format("%s", value);
		}
    }

	public static String formatNumberWithoutCurrencyInFloat(float value) {
		try {

			NumberFormat formatter = NumberFormat.getNumberInstance(LOCALE);
			// Keeps at most two decimals, e.g. 1234.567f in US gives "1,234.57".
			formatter.setMaximumFractionDigits(2);
			return formatter.format(value);
		} catch (Exception e) {
			return String.format("%s", value);
		}
	}
	public static void setLocale(Context context)
	{
		LOCALE = context.getResources().getConfiguration().locale;
	}
	
	public static final boolean isValidEmail(CharSequence target) {
		// Null and empty both give false before the pattern is tried.
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
}
