/*
 * Shows the stock rows for the DoAccountId, Fyrid and BID values held in MySession, and lets the
 * user open the bill screen only for rows carrying the earliest voucher date. Each onStart runs a
 * new DataAsync, which first asks the service whether isOnlyTrans should be set, then loads the
 * stock list into maps keyed by the Key_ fields. Rows whose voucher date equals the earliest date
 * found get IsButton "1", and Stock_list_Adapter shows a bill button only on those. A click calls
 * callBill with the row's position, which passes that row through TempData to Generate_Bill unless
 * isOnlyTrans is set.
 */
package com.brilezo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.SetStatusBar;
import com.utils.ToastMsg;
import com.utils.URLString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockList extends AppCompatActivity
{
    ListView listView;

    /**
     * Each key is both the field name read from the service's JSON rows and the map key
     * Stock_list_Adapter reads back, so renaming one changes what is looked up in the server
     * response.
     */
    public static String Key_T_id = "T_id";
    public static String Key_Vch_date = "Vch_date";
    public static String Key_AccountId = "AccountId";
    public static String Key_BVch_no = "BVch_no";
    public static String Key_Vch_no = "Vch_no";
    public static String Key_ProductName = "ProductName";
    public static String Key_Quantity = "Quantity";
    public static String Key_Rate = "Rate";
    public static String Key_BroAccountId = "BroAccountId";
    public static String Key_DOMNONDOM = "DOMNONDOM";
    public static String Key_Uniq_ID = "Uniq_ID";
    public static String Key_TaxPer = "TaxPer";
    public static String Key_AdditionalPer = "AdditionalPer";
    public static String Key_IGST = "IGST";
    public static String Key_Tax_mstid = "Tax_mstid";
    public static String Key_TaxGroupId = "TaxGroupId";
    public static String Key_TaxableRate = "TaxableRate";
    public static String Key_SalePrchAccountId = "SalePrchAccountId";
    public static String Key_ItemAccountId = "ItemAccountId";
    public static String Key_TaxAccountId = "TaxAccountId";
    public static String Key_AddTaxAccountId = "AddTaxAccountId";
    public static String Key_TaxAmount = "TaxAmount";
    public static String Key_AddTaxAmount = "AddTaxAmount";
    public static String Key_InvoiceId = "InvoiceId";
    public static String Key_InvoiceName = "InvoiceName";
    public static String Key_ProductId = "ProductId";
    public static String Key_SalePrchAccountIdList = "SalePrchAccountIdList";
    public static String Key_ProductTotalAmountList = "ProductTotalAmountList";
    public static String Key_ITMTaxableAmount = "ITMTaxableAmount";

    /**
     * CurrentDate may be absent from a row, in which case it is stored as an empty string;
     * IsButton never comes from the server and is set to "0" or "1" by DataAsync.
     */
    public static String Key_CurrentDate ="CurrentDate";
    public static String Key_IsButton ="IsButton";

    /**
     * The list behind the adapter now on screen; callBill indexes it by adapter position, so it is
     * replaced only together with the adapter in onPostExecute.
     */
    ArrayList<HashMap<String, String>> StockList_Array = new ArrayList<HashMap<String, String>>();
    //Web Services
    DataAsync dataAsync;

    /**
     * Set to true when any row of the latest load's first response has OnlyTrans equal to "true"
     * or "1", ignoring case. While true, callBill shows a message instead of opening the bill
     * screen.
     */
    boolean isOnlyTrans = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stock_list);

        SetStatusBar.set(this, R.color.colorPrimaryDark);
        //Register activity
        TempData.Activity_Array.add(this);

        //Find Id
        listView = findViewById(R.id.listView);
        // Created here without being run so that callData and onDestroy can call isCancelled and
        // read pd without a null check; pd stays null until a task reaches onPreExecute.
        dataAsync = new DataAsync();
    }

    /**
     * Unregisters the screen, then stops any running load and closes its dialog so no dialog
     * outlives the screen.
     */
    public void onDestroy() {
        super.onDestroy();
        TempData.Activity_Array.remove(this);
        if(!dataAsync.isCancelled()) {
            dataAsync.cancel(true);  //if still running, cancel it
        }
        if(dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    @Override
    public void onStart() {

        super.onStart();
        // Loading here rather than in onCreate refreshes the list each time the screen becomes
        // visible again.
        callData();

    }

    /**
     * An AsyncTask can be executed only once, so each load needs a new instance. The previous one
     * is cancelled first, and its dialog closed, since a cancelled load never reaches
     * onPostExecute.
     */
    public void callData()
    {
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        if(dataAsync.pd != null) dataAsync.pd.dismiss();
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    //Get Data From Server
    private class DataAsync extends AsyncTask<Void, Void, Void>
    {
        /**
         * Created in onPreExecute and not cancelable by the user, so it closes only in
         * onPostExecute, callData or onDestroy.
         */
        ProgressDialog pd;
        /**
         * Each load fills its own list, which hides the screen's list of the same name here.
         * onPostExecute hands it over, so a cancelled load that is still running can't add to a
         * newer load's list.
         */
        ArrayList<HashMap<String, String>> StockList_Array;
        /**
         * Holds the first row seen for each distinct voucher date; it is used only to find the
         * earliest date.
         */
        ArrayList<HashMap<String, String>> StockList_ArrayTemp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(StockList.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            StockList_Array = new ArrayList<HashMap<String, String>>();
            StockList_ArrayTemp = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {

                String Responce="";
                // Cleared at the start of every load so a flag set by an earlier load doesn't
                // outlast a response that no longer sets it.
                isOnlyTrans = false;
                try
                {
                    // If GetData returns null, this becomes the text "null". Parsing then fails,
                    // the error is only logged, and isOnlyTrans stays false.
                    Responce = "" + GetDataFromSVC.GetData("ED", null, URLString.onlyTrans());
                    Log.e("Only Trans", "-" + Responce);

                    try
                    {
                        JSONObject js = new JSONObject(Responce);

                        // A response without ECOUNT leaves the flag false without raising an
                        // error.
                        if(js.has("ECOUNT"))
                        {
                            JSONArray jsonArray = js.getJSONArray("ECOUNT");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // getString throws when OnlyTrans is missing. The catch then skips
                                // the remaining rows. A value other than "true" or "1" leaves the
                                // flag as it was, false unless an earlier row set it.
                                String OnlyTrans = jsonObject.getString("OnlyTrans");

                                if(OnlyTrans.toLowerCase().equals("true") || OnlyTrans.toLowerCase().equals("1")){
                                    isOnlyTrans = true;
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        Log.e("Error", "" + e.toString());
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                try
                {
                    List values = new ArrayList<>();
                    // The three parameters are read from MySession when the load runs, so the list
                    // follows whatever values are stored there at that moment.
                    values.add(OB.SetData("DoAccountId",MySession.getAccountId(StockList.this.getApplicationContext())));
                    values.add(OB.SetData("Fyrid",MySession.getFyrid(StockList.this.getApplicationContext())));
                    values.add(OB.SetData("BID", MySession.getBID(StockList.this.getApplicationContext())));

                    Log.e("Stock Para", "-"+values.toString());

                    Responce = "" + GetDataFromSVC.GetData("ED",values.toString(),"sqlspGetStockList");
                    Log.e("Stock Result","-"+Responce);

                    try
                    {
                        JSONObject js = new JSONObject(Responce);

                        // Without an ECOUNT array no rows are added and the screen shows an empty
                        // list.
                        if(js.has("ECOUNT"))
                        {
                            JSONArray jsonArray = js.getJSONArray("ECOUNT");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                HashMap<String,String> map = new HashMap<String,String>();

                                // Every getString below except CurrentDate throws a JSONException
                                // when its key is missing; the catch further down then drops this
                                // row and all later ones, while rows already added stay in both
                                // lists.
                                map.put(Key_T_id,jsonObject.getString(Key_T_id));
                                map.put(Key_Vch_date,jsonObject.getString(Key_Vch_date));
                                map.put(Key_AccountId,jsonObject.getString(Key_AccountId));
                                map.put(Key_BVch_no,jsonObject.getString(Key_BVch_no));
                                map.put(Key_Vch_no,jsonObject.getString(Key_Vch_no));
                                map.put(Key_ProductName ,jsonObject.getString(Key_ProductName ));
                                map.put(Key_Quantity,jsonObject.getString(Key_Quantity));
                                map.put(Key_Rate,jsonObject.getString(Key_Rate));
                                map.put(Key_BroAccountId,jsonObject.getString(Key_BroAccountId));
                                map.put(Key_DOMNONDOM,jsonObject.getString(Key_DOMNONDOM));
                                map.put(Key_Uniq_ID,jsonObject.getString(Key_Uniq_ID));
                                map.put(Key_TaxPer,jsonObject.getString(Key_TaxPer));

                                map.put(Key_AdditionalPer,jsonObject.getString(Key_AdditionalPer));
                                map.put(Key_IGST,jsonObject.getString(Key_IGST));
                                map.put(Key_Tax_mstid,jsonObject.getString(Key_Tax_mstid));
                                map.put(Key_TaxGroupId,jsonObject.getString(Key_TaxGroupId));

                                map.put(Key_TaxableRate,jsonObject.getString(Key_TaxableRate));
                                map.put(Key_SalePrchAccountId,jsonObject.getString(Key_SalePrchAccountId));
                                map.put(Key_ItemAccountId,jsonObject.getString(Key_ItemAccountId));
                                map.put(Key_TaxAccountId,jsonObject.getString(Key_TaxAccountId));

                                map.put(Key_AddTaxAccountId,jsonObject.getString(Key_AddTaxAccountId));
                                map.put(Key_TaxAmount,jsonObject.getString(Key_TaxAmount));
                                map.put(Key_AddTaxAmount,jsonObject.getString(Key_AddTaxAmount));
                                map.put(Key_InvoiceId,jsonObject.getString(Key_InvoiceId));
                                map.put(Key_InvoiceName,jsonObject.getString(Key_InvoiceName));
                                map.put(Key_ProductId ,jsonObject.getString(Key_ProductId));
                                map.put(Key_SalePrchAccountIdList,jsonObject.getString(Key_SalePrchAccountIdList));
                                map.put(Key_ProductTotalAmountList,jsonObject.getString(Key_ProductTotalAmountList));
                                map.put(Key_ITMTaxableAmount,jsonObject.getString(Key_ITMTaxableAmount));

                                try {
                                    map.put(Key_CurrentDate,jsonObject.getString(Key_CurrentDate));
                                }catch (JSONException e){
                                    map.put(Key_CurrentDate,"");
                                }

                                // Every row starts without a bill button; the pass after parsing
                                // sets "1" on the earliest-dated rows.
                                map.put(Key_IsButton,"0");

                                // Keep one entry per voucher date
                                boolean isAdd = true;
                                for(int j =0; j<StockList_ArrayTemp.size();j++)
                                {
                                    HashMap<String,String> map2 = StockList_ArrayTemp.get(j);

                                    String s = ""+map2.get(Key_Vch_date);

                                    // Dates are compared as exact text, so the same day written
                                    // two different ways counts as two dates.
                                    if(s.equals(jsonObject.getString(Key_Vch_date))){
                                        isAdd = false;
                                        break;
                                    }
                                }
                                if(isAdd){
                                    StockList_ArrayTemp.add(map);
                                }

                                StockList_Array.add(map);
                            }
                        }
                    }
                    catch (Exception e) {
                        Log.e("Error", "" + e.toString());
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }


            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Find the earliest voucher date
            String sDate="";
            for(int i =0; i <StockList_ArrayTemp.size();i++)
            {
                HashMap<String,String> map = StockList_ArrayTemp.get(i);

                String s = ""+map.get(Key_Vch_date);

                // The first date seen seeds sDate, and an empty date is never passed to checkDate.
                // For dates A, B, C with B the earliest: sDate becomes A, checkDate(A, B) gives B,
                // and checkDate(B, C) keeps B.
                if(sDate.equals("")){
                    sDate=s;
                }

                if(!s.equals("")){
                    sDate=checkDate(sDate,s);
                }
            }

            Log.e("StockLis","_"+StockList_Array.size());
            for(int i =0; i <StockList_Array.size();i++)
            {
                String Vch_date = ""+StockList_Array.get(i).get(Key_Vch_date);
                HashMap<String,String> map = StockList_Array.get(i);

                Log.e("sDate","_"+sDate);
                Log.e("s","_"+Vch_date);

                // Every row whose date text equals sDate gets the button, so several rows sharing
                // the earliest date can all be billed; with no rows, sDate stays empty and nothing
                // is marked.
                if(sDate.equals(Vch_date)){
                    map.put(Key_IsButton,"1");
                    StockList_Array.set(i,map);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(pd.isShowing()){
                pd.dismiss();
            }

            // Handing over the list together with the new adapter keeps callBill's position
            // lookups in step with the rows on screen.
            StockList.this.StockList_Array = StockList_Array;
            Stock_list_Adapter adapter = new Stock_list_Adapter(StockList.this,StockList_Array);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    // Returns the earlier of the two dates
    public String checkDate(String date1, String date2)
    {
        // Equal dates return date1, since after is false. parse reads only the leading yyyy-MM-dd
        // part, so trailing text such as a time still parses; if either value fails to parse,
        // date1 is returned and date2 is ignored.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date sDate = format.parse(date1);
            Date eDate = format.parse(date2);

            boolean isAfterLastDate = sDate.after(eDate);

            if(isAfterLastDate){
                return date2;
            }else{
                return date1;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return date1;
        }
    }

    /**
     * poss is the position the adapter passed, which indexes the same list the adapter shows.
     */
    public void callBill(int poss)
    {
        if(!isOnlyTrans) {
            // The row map itself, not a copy, is left in TempData.stockListMap before
            // Generate_Bill is opened.
            TempData.stockListMap = StockList_Array.get(poss);
            MyIntent.Goto(StockList.this, Generate_Bill.class);
        }else{
            ToastMsg.mToastMsg(getApplicationContext(), "Currently auto billing system is in working so you are not allow to generate bill.",2);
        }
    }
}
