/*
 * Shows the invoices for a chosen date range and opens a printable view of the one tapped.
 * onCreate sets both ends of the range to today, wires the two date pickers and the Go area, and
 * loads at once. Each load runs a new DataAsync, which posts the range and the session values to
 * "sqlspGetInvoiceList". It turns each "ECOUNT" entry into a map keyed by the Key_ constants and
 * binds the list to an Invoice_list_Adapter. The date strings and InvoiceList_Array are activity
 * fields read by the background task. callBill reads that same array by row position.
 */
package com.brilezo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListOfBill extends AppCompatActivity {

    ListView listView;
    TextView txtStartDate, txtEndDate;
    RelativeLayout layStartDate,layEndDate;
    LinearLayout layGo;
    DataAsync dataAsync;
    /**
     * Each task's onPreExecute swaps in a fresh list, doInBackground fills it, and onPostExecute
     * gives it to a new adapter. callBill indexes this list, so positions must come from the
     * adapter built on the current list.
     */
    ArrayList<HashMap<String, String>> InvoiceList_Array = new ArrayList<HashMap<String, String>>();

    /**
     * These hold the range in the year-first form sent to the service, while the two TextViews
     * show the same dates in day-month-year form; the date picker updates both together.
     */
    String strEndDate = "";
    String strStartDate = "";

    /**
     * Each constant is both the JSON field read from a service row and the map key used by
     * consumers such as TempData.invoiceListMap, so renaming one changes both sides.
     */
    public static String Key_T_id = "T_id";
    public static String Key_Vch_date = "Vch_date";
    public static String Key_AccountId = "AccountId";
    public static String Key_BVch_no = "BVch_no";
    public static String Key_Vch_no = "Vch_no";
    public static String Key_ProductName = "ProductName";
    public static String Key_TotalAmount = "TotalAmount";
    public static String Key_Quantity = "Quantity";
    public static String Key_Rate = "Rate";
    public static String Key_DOMNONDOM = "DOMNONDOM";
    public static String Key_BroAccountId = "BroAccountId";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_of_bill);

        SetStatusBar.set(ListOfBill.this, R.color.colorPrimaryDark);

        // Registers the activity in the shared TempData.Activity_Array; onDestroy removes it
        // again.
        TempData.Activity_Array.add(ListOfBill.this);

        listView = findViewById(R.id.listView);
        layStartDate = findViewById(R.id.layStartDate);
        layEndDate = findViewById(R.id.layEndDate);
        layGo = findViewById(R.id.layGo);

        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);

        // An unstarted task keeps dataAsync non-null, so callData and onDestroy can call
        // isCancelled and cancel on it before any load has run.
        dataAsync = new DataAsync();

        // Both ends default to today, so the first load below covers only the current day.
        strStartDate = ConvertDate.getCurrendDateYMD2();
        strEndDate = ConvertDate.getCurrendDateYMD2();

        txtStartDate.setText(ConvertDate.getCurrendDate());
        txtEndDate.setText(ConvertDate.getCurrendDate());

        layStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtStartDate, true);
            }
        });

        layEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtEndDate, false);
            }
        });

        layGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callData();
            }
        });



        // Loads today's invoices straight away, without waiting for Go.
        callData();

    }

    /**
     * Shows a DatePicker in a dialog. On Ok it stores the picked date as the start or end of the
     * query, depending on isStart, and writes it into txt. It does not reload; the new range is
     * used only when Go is pressed.
     */
    public void myDatePicker(final TextView txt, final boolean isStart) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ListOfBill.this);
        final DatePicker datePicker = new DatePicker(ListOfBill.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int intDatePickerYear = datePicker.getYear();
                int intDatePickerMonth = datePicker.getMonth();
                int intDatePickerDay = datePicker.getDayOfMonth();
                // DatePicker months are zero-based, so index 2 becomes 3; day 5 in that month
                // yields "5-3-" followed by the year.
                int n_intDatePickerMonth = intDatePickerMonth + 1;
                String txtSetDateStr = intDatePickerDay + "-" + n_intDatePickerMonth + "-" + intDatePickerYear;
                // Parsing back to a Date lets one value be formatted twice: getDateToYMD for the
                // query and getDateToDMY for the screen.
                Date txtSetDate = ConvertDate.getDateFromDMY(txtSetDateStr);

                if (isStart) {
                    strStartDate = ConvertDate.getDateToYMD(txtSetDate);
                } else {
                    strEndDate = ConvertDate.getDateToYMD(txtSetDate);
                }
                txt.setText(ConvertDate.getDateToDMY(txtSetDate));
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TempData.Activity_Array.remove(this);
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask then skips
        // onPostExecute, so it cannot bind a list to a destroyed activity.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // A cancelled load never reaches onPostExecute, so its dialog is closed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    /**
     * An AsyncTask instance can run only once, so each load cancels the current task and executes
     * a new one through MyAsync.callAsync. Only one load is meant to be live, so an older reply
     * doesn't overwrite a newer one.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ListOfBill.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute or onDestroy closes it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Starting from a new list keeps rows from an earlier range from piling up. The
            // adapter of the previous load still holds the old list until setAdapter replaces it.
            InvoiceList_Array = new ArrayList<HashMap<String, String>>();

        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // The request carries the range plus the DoAccountId, Fyrid, BID and UID values
                // from MySession; the service receives the list's toString form.
                List nvps = new ArrayList<>();
                nvps.add(OB.SetData("StartDate", strStartDate));
                nvps.add(OB.SetData("EndDate", strEndDate));
                nvps.add(OB.SetData("DoAccountId", MySession.getAccountId(getApplicationContext())));
                nvps.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nvps.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nvps.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                Log.e("Invoice Para", "-" + nvps.toString());
                // Prefixing "" turns a null reply into the text "null". JSONObject rejects that
                // text, the inner catch logs it, and the list stays empty.
                String Result = "" + GetDataFromSVC.GetData("ED", nvps.toString(), "sqlspGetInvoiceList");
                Log.e("Invoice Result", "-" + Result);
                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    // A reply without "ECOUNT" gives no rows. getString throws on a missing field,
                    // which ends parsing at that row; rows already added stay in the list.
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j = jsonArray.getJSONObject(i);
                            HashMap<String, String> invoiceListMap = new HashMap<String, String>();

                            invoiceListMap.put(Key_T_id, j.getString(Key_T_id));
                            invoiceListMap.put(Key_Vch_date, j.getString(Key_Vch_date));
                            invoiceListMap.put(Key_AccountId, j.getString(Key_AccountId));
                            invoiceListMap.put(Key_BVch_no, j.getString(Key_BVch_no));
                            invoiceListMap.put(Key_Vch_no, j.getString(Key_Vch_no));
                            invoiceListMap.put(Key_ProductName, j.getString(Key_ProductName));
                            invoiceListMap.put(Key_TotalAmount, j.getString(Key_TotalAmount));
                            invoiceListMap.put(Key_Quantity, j.getString(Key_Quantity));
                            invoiceListMap.put(Key_Rate, j.getString(Key_Rate));
                            invoiceListMap.put(Key_BroAccountId, j.getString(Key_BroAccountId));
                            invoiceListMap.put(Key_DOMNONDOM, j.getString(Key_DOMNONDOM));

                            InvoiceList_Array.add(invoiceListMap);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The adapter is built on the list this task just filled, so the rows shown match the
            // last completed query.
            Invoice_list_Adapter invoice_list_Adapter = new Invoice_list_Adapter(ListOfBill.this, InvoiceList_Array);
            invoice_list_Adapter.notifyDataSetChanged();
            listView.setAdapter(invoice_list_Adapter);
        }
    }

    /**
     * Hands the tapped row to PrintBill through TempData.invoiceListMap and then opens it. A
     * position outside the current list makes get throw IndexOutOfBoundsException.
     */
    public void callBill(int poss){
        TempData.invoiceListMap = InvoiceList_Array.get(poss);
        MyIntent.Goto(ListOfBill.this, PrintBill.class);
    }
}
