package com.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the app: the service's yyyy-MM-dd, the shown dd-MM-yyyy (dd/MM/yyyy for the
 * service's dates in lists and bills) and the pickers' d-M-yyyy.
 */
public class ConvertDate {

	private static final String YMD = "yyyy-MM-dd";
	private static final String DMY = "dd-MM-yyyy";

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Reads a yyyy-MM-dd date (anything after the day, such as a time, is ignored); null when
	 * it can't be read.
	 */
	private static Date parseYMD(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(YMD, Locale.US);
			format.setLenient(false);
			return format.parse(date.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * "2024-03-05" gives "05/03/2024"; null or an unreadable date gives "".
	 */
	public static String yyTOdd2(String date) {
		Date d = date == null ? null : parseYMD(date);
		return d == null ? "" : format("dd/MM/yyyy", d);
	}

	public static String getCurrendDate() {
		return format(DMY, new Date());
	}

	public static String getCurrendDateYMD2() {
		return format(YMD, new Date());
	}

	/**
	 * Reads the pickers' "d-M-yyyy"; null when it can't be read.
	 */
	public static Date getDateFromDMY(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy", Locale.US);
			format.setLenient(false);
			return format.parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getDateToYMD(Date date) {
		return format(YMD, date);
	}

	public static String getDateToDMY(Date date) {
		return format(DMY, date);
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * Writes a yyyy-M-d date with two-digit month and day: "2024-3-01" gives "2024-03-01". An
	 * unreadable date is returned as it came.
	 */
	public static String sameYMD(String date) {
		try {
			return format(YMD, new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	/**
	 * True when the day of date lies in the financial year stored in MySession, Fyrfrdt to
	 * Fyrtodt, both days included. False without a readable year or date.
	 */
	public static boolean isValidDate(Context context, Date date) {
		Date from = parseYMD(MySession.getFyrfrdt(context));
		Date to = parseYMD(MySession.getFyrtodt(context));
		if (date == null || from == null || to == null) {
			return false;
		}
		String day = getDateToYMD(date);
		return day.compareTo(getDateToYMD(from)) >= 0 && day.compareTo(getDateToYMD(to)) <= 0;
	}

	/**
	 * date itself when it lies in the financial year; otherwise sDefault (yyyy-MM-dd) when given,
	 * else the financial year's nearest end. Without a stored year, date.
	 */
	public static Date isValidDate(Context context, Date date, String sDefault) {
		if (isValidDate(context, date)) {
			return date;
		}
		Date fallback = parseYMD(sDefault);
		if (fallback != null) {
			return fallback;
		}
		Date from = parseYMD(MySession.getFyrfrdt(context));
		Date to = parseYMD(MySession.getFyrtodt(context));
		if (from == null || to == null) {
			return date;
		}
		return date.before(from) ? from : to;
	}
}
