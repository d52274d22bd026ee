package com.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DoubleToString {

    public static String removeAfterDot(String myStr) {

        // "12.00" and "12.0" become "12"; "12.50" and "0", which has no dot, stay unchanged.
        String checkAfterDot = myStr.substring(myStr.lastIndexOf(".") + 1, myStr.length());

        if (myStr.contains(".") && (checkAfterDot.equals("0") || checkAfterDot.equals("00"))) {
            myStr = myStr.substring(0, myStr.lastIndexOf(".")); //remove decimal dot and zero if 0 or 00
        }

        return myStr;
    }

    public static double convertTwo(double myDouble) {

        // fixed symbols so the output always parses back with Double.valueOf
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        // Keeps at most two decimals with HALF_EVEN rounding, e.g. 3.14159 becomes 3.14.
        return Double.valueOf(decimalFormat.format(myDouble));
    }


    public static long round(double myDouble) {
        // Halves round up: 2.5 gives 3, -2.5 gives -2.
        return Math.round(myDouble);
    }
}
