/*
 * Static holders shared between screens: the open activities, the stock or invoice row picked for
 * the next screen, and four print values.
 */
package com.brilezo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class TempData
{
    /**
     * The open screens: each adds itself in onCreate and removes itself in onDestroy.
     */
    public static ArrayList<Activity> Activity_Array = new ArrayList<Activity>();
    public static String strLRTrack = "";

    /**
     * StockList.callBill stores the chosen stock row here just before opening Generate_Bill.
     */
    public static HashMap<String,String> stockListMap = new HashMap<String, String>();
    public static HashMap<String,String> invoiceListMap = new HashMap<String, String>();

    public static String sPrintID = "";
    public static String sPrintPageName = "";
    public static String sPrintFileName = "";
    public static String sPrintVchID = "";
    /**
     * Sets all four print values together, overwriting those from any earlier call.
     */
    public static void setPrintData(String id,String PageName, String FileName,String VchID)
    {
        sPrintID = id;
        sPrintPageName = PageName;
        sPrintFileName = FileName;
        sPrintVchID = VchID;
    }
}
