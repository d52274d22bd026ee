/*
 * Shows a searchable list of accounts or contacts fetched from a remote service, returns the one
 * the user taps, and can add a new one through a dialog. onCreate reads the query and title from
 * the intent, wires the listeners and starts DataAsync, which fills Account_Array (shown) and
 * AccountTemp_Array (searched). Each text change runs SearchDataAsync, which filters
 * AccountTemp_Array into a new list that becomes Account_Array and the adapter's data. A
 * successful save appends its row to both lists; onDestroy cancels the tasks and dismisses the
 * dialogs.
 */
package com.brilezo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.SetStatusBar;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcountList extends AppCompatActivity {

    DataAsync dataAsync;
    ListView listView;
    /**
     * The list currently shown; item click positions index into it, so after a search it is the
     * filtered list, not the full one.
     */
    ArrayList<HashMap<String, String>> Account_Array = new ArrayList<HashMap<String, String>>();
    /**
     * Every loaded or added row, kept so each search filters from the full set whatever
     * Account_Array holds at the time.
     */
    ArrayList<HashMap<String, String>> AccountTemp_Array = new ArrayList<HashMap<String, String>>();
    Account_List_Adapter account_list_adapter;
    TextView txtTitle;
    EditText edSearch;
    FloatingActionButton fabAdd;

    String sQuery = "", sTitle = "";

    /**
     * Map keys shared by both lists, by Account_List_Adapter and by the item click's result
     * extras.
     */
    public static String Key_ID = "ID";
    public static String Key_Name = "Name";
    public static String Key_MobileNo = "MobileNo";
    public static String Key_GSTNo = "GSTNo";

    /**
     * True only when the query is "accountlist"; it switches the JSON field names read, the save
     * procedure, and whether an address is required.
     */
    boolean isB2B = false;
    SearchDataAsync searchDataAsync;
    AddDialog addDialog;
    String strSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acount_list);
        SetStatusBar.set(AcountList.this, R.color.colorPrimaryDark);
        // Registered in a shared activity list here and removed again in onDestroy.
        TempData.Activity_Array.add(AcountList.this);

        listView = findViewById(R.id.listView);
        txtTitle = findViewById(R.id.txtTitle);
        edSearch = findViewById(R.id.edSearch);
        fabAdd = findViewById(R.id.fabAdd);

        // Both tasks exist from the start so callData, callSearch and onDestroy can test and
        // cancel them without null checks.
        dataAsync = new DataAsync();
        searchDataAsync = new SearchDataAsync();

        // Without extras, sQuery stays empty and isB2B stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sQuery = bundle.getString("Q");
            sTitle = "" + bundle.getString("T");
            txtTitle.setText(sTitle);
            if (sQuery.equals("accountlist")) {
                isB2B = true;
            } else
                isB2B = false;
        }

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Returns the tapped row to the caller with RESULT_OK under extras ID, NM, MN and GST,
        // then closes the screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.putExtra("ID", Account_Array.get(position).get(Key_ID));
                i.putExtra("NM", Account_Array.get(position).get(Key_Name));
                i.putExtra("MN", Account_Array.get(position).get(Key_MobileNo));
                i.putExtra("GST", Account_Array.get(position).get(Key_GSTNo));
                setResult(RESULT_OK, i);
                finish();
            }
        });
        // This listener replaces the empty one set above; each tap builds a new AddDialog and
        // keeps it in addDialog so onDestroy can close it.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog = new AddDialog(AcountList.this);
                addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addDialog.setCanceledOnTouchOutside(true);
                addDialog.setCancelable(true);
                addDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                addDialog.show();
            }
        });

        // Every edit, including clearing the field, reruns the search; an empty query copies every
        // row back.
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                callSearch();
            }
        });

        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TempData.Activity_Array.remove(this);
        // A cancelled task skips onPostExecute, so its progress dialog is dismissed here instead;
        // cancelling a task that already finished has no effect.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (!searchDataAsync.isCancelled()) {
            searchDataAsync.cancel(true);
        }
        // The add dialog and its save are closed with the screen, as is the save's dialog.
        if (addDialog != null) {
            addDialog.addAsyncTask.cancel(true);
            if (addDialog.addAsyncTask.proggressDialog != null) addDialog.addAsyncTask.proggressDialog.dismiss();
            addDialog.dismiss();
        }
    }

    /**
     * Cancels a fetch still running before starting a new one, so only the newest fetch reaches
     * onPostExecute and rebinds the list.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        // The text is copied into strSearch before the task starts because the task reads it from
        // its background thread.
        strSearch = edSearch.getText().toString();
        // A search pass still running is cancelled so its stale result is never posted.
        if (!searchDataAsync.isCancelled()) {
            searchDataAsync.cancel(true);
        }
        searchDataAsync = new SearchDataAsync();
        MyAsync.callAsync(searchDataAsync);
    }
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Kept as a field so onDestroy can dismiss it when the task is cancelled before
         * onPostExecute.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AcountList.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // A fresh list per fetch; the adapter keeps showing the old list until onPostExecute
            // binds a new adapter to this one.
            Account_Array = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String Result = "";

                List Parameter = new ArrayList<>();
                // PageName carries the query from the intent; the session supplies the other three
                // values.
                Parameter.add(OB.SetData("PageName", sQuery));
                Parameter.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Parameter.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                Parameter.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                Log.e("Account Para", "-" + Parameter.toString());

                Result = "" + GetDataFromSVC.GetData("ED", Parameter.toString(),
                        "sqlspGetListOfData");
                Log.e("Account Result", "-" + Result);

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The two list kinds use different JSON field names for ID, name and
                            // mobile; only GSTNO is shared.
                            if (isB2B) {
                                // getString throws when a field is missing, which ends the loop at
                                // that row through the catch below; rows added before it stay in
                                // both lists.
                                map.put(Key_ID, object.getString("AccountId"));
                                map.put(Key_Name, object.getString("AccountName"));
                                map.put(Key_MobileNo, object.getString("Mobile"));
                                map.put(Key_GSTNo, object.getString("GSTNO"));
                            } else {
                                map.put(Key_ID, object.getString("ContactId"));
                                map.put(Key_Name, object.getString("FullName"));
                                map.put(Key_MobileNo, object.getString("MobilePhone"));
                                map.put(Key_GSTNo, object.getString("GSTNO"));
                            }

                            Account_Array.add(map);
                            // The same map object is shared by both lists.
                            AccountTemp_Array.add(map);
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
        protected void onPostExecute(Void result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // A new adapter is bound to the freshly filled list each time rather than notifying
            // the old one.
            account_list_adapter = new Account_List_Adapter(AcountList.this, Account_Array);
            account_list_adapter.notifyDataSetChanged();
            listView.setAdapter(account_list_adapter);
        }
    }

    /**
     * Filters AccountTemp_Array by strSearch off the UI thread and publishes the matches as the
     * shown list.
     */
    private class SearchDataAsync extends AsyncTask<Void, Void, Void> {
        /**
         * This pass's own matches, hiding the screen's Account_Array here. onPostExecute hands
         * them over, so a cancelled pass that is still looping adds only to its own list.
         */
        ArrayList<HashMap<String, String>> Account_Array;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Account_Array = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < AccountTemp_Array.size(); i++) {
                // Matching is a case-insensitive substring test over name, mobile and GST joined
                // by spaces: search "98" keeps a row whose mobile is 9876543210, and "ab" keeps
                // the name "Abc Gas".
                String sSearchStr = AccountTemp_Array.get(i).get(Key_Name) + " " +
                        AccountTemp_Array.get(i).get(Key_MobileNo) + " " +
                        AccountTemp_Array.get(i).get(Key_GSTNo);

                // An empty search keeps every row, restoring the full list.
                if (strSearch.equals("")) {
                    Account_Array.add(AccountTemp_Array.get(i));
                } else if (sSearchStr.toLowerCase().contains(strSearch.toLowerCase())) {
                    Account_Array.add(AccountTemp_Array.get(i));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The outer field is reached through AcountList.this because this class's own
            // Account_Array hides it; the adapter and the activity then share this list.
            AcountList.this.Account_Array = Account_Array;
            account_list_adapter = new Account_List_Adapter(AcountList.this, Account_Array);
            account_list_adapter.notifyDataSetChanged();
            listView.setAdapter(account_list_adapter);
        }
    }

    /**
     * Collects a new record, validates it in checkData and saves it through AddAsyncTask; field
     * text is copied into strings before the task starts so the background thread reads no views.
     */
    public class AddDialog extends Dialog {
        public Context c;
        TextView txtDTitle;
        TextInputEditText edAccountName, edAddress1, edAddress2, edGSTNo, edMobile;
        LinearLayout laySave;
        AddAsyncTask addAsyncTask;
        String sAccountName = "", sAddress1 = "", sAddress2 = "", sGSTNo = "", sMobile = "";

        public AddDialog(Activity activity) {
            super(activity, R.style.MYDIALOG);
            c = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            setContentView(R.layout.add_account_dialog);
            laySave = findViewById(R.id.laySave);
            txtDTitle = findViewById(R.id.txtDTitle);
            // The title follows the list title from the intent, e.g. a title of Customer gives
            // "Add Customer".
            txtDTitle.setText("Add " + sTitle);
            edAccountName = findViewById(R.id.edAccountName);
            edAddress1 = findViewById(R.id.edAddress1);
            edAddress2 = findViewById(R.id.edAddress2);
            edGSTNo = findViewById(R.id.edGSTNo);
            edMobile = findViewById(R.id.edMobile);

            // Created unstarted so callAddAsyncTask and onDestroy can always test and cancel it.
            addAsyncTask = new AddAsyncTask();

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkData();
                }
            });
        }

        /**
         * Checks run in order and stop at the first failure, which marks that field: name
         * non-empty, first address line only when isB2B, GST if given, then mobile. All text but
         * the mobile is uppercased before saving.
         */
        public void checkData() {
            sAccountName = edAccountName.getText().toString().toUpperCase();
            sAddress1 = edAddress1.getText().toString().toUpperCase();
            sAddress2 = edAddress2.getText().toString().toUpperCase();
            sGSTNo = edGSTNo.getText().toString().toUpperCase();
            sMobile = edMobile.getText().toString();


            if (edAccountName.getText().toString().equals("")) {
                edAccountName.setError("Please Enter Account Name");
                edAccountName.requestFocus();
                return;
            }
            if (isB2B) {
                if (edAddress1.getText().toString().equals("")) {
                    edAddress1.setError("Please Enter Address");
                    edAddress1.requestFocus();
                    return;
                }
            }
            // An empty GST number skips both GST checks; the length test runs first, so
            // substring(0, 2) always has at least 11 characters to read.
            if (sGSTNo.length() != 0) {
                if (sGSTNo.length() < 11) {
                    edGSTNo.setError("Please enter valid gst number.");
                    return;
                }
                // A GST number must have at least 11 characters and begin with "24", e.g.
                // "24ABCDE1234F1Z5" passes both checks.
                String state_code = sGSTNo.substring(0, 2);

                if (!state_code.equals("24")) {
                    edGSTNo.setError("Out side of gujarat not allowed");
                    return;
                }
            }
            // Fewer than 10 characters is rejected, and the field takes focus so it can be
            // corrected.
            if (edMobile.getText().toString().length() < 10) {
                edMobile.setError("Please Valid Mobile Number");
                edMobile.requestFocus();
                return;
            }
            callAddAsyncTask();
        }

        /**
         * Cancels an unfinished save before starting another, so only the newest task posts its
         * result.
         */
        public void callAddAsyncTask() {
            if (!addAsyncTask.isCancelled()) {
                addAsyncTask.cancel(true);
            }
            addAsyncTask = new AddAsyncTask();
            MyAsync.callAsync(addAsyncTask);
        }

        private class AddAsyncTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";
            /**
             * Set only when some returned Result parses to a positive number.
             */
            boolean isSave = false;
            /**
             * Row built from the typed values, filled in doInBackground and used on the UI thread
             * in onPostExecute.
             */
            HashMap<String, String> added;

            @Override
            protected void onPreExecute() {
                proggressDialog = new ProgressDialog(AcountList.this);
                proggressDialog.setMessage("Saving...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                List Parameter = new ArrayList<>();
                // AccountId 0 is sent for the new record; ModDate is the current date from
                // ConvertDate.
                Parameter.add(OB.SetData("AccountId", "0"));
                Parameter.add(OB.SetData("AccountName", sAccountName));
                Parameter.add(OB.SetData("Address", sAddress1));
                Parameter.add(OB.SetData("Address2", sAddress2));
                Parameter.add(OB.SetData("GSTNO", sGSTNo));
                Parameter.add(OB.SetData("Mobile", sMobile));
                Parameter.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Parameter.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                Parameter.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                Parameter.add(OB.SetData("ModDate", ConvertDate.getCurrendDateYMD2()));

                Log.e("Account Para", "-" + Parameter.toString());

                // isB2B picks which stored procedure saves the record.
                if (isB2B)
                    Result = "" + GetDataFromSVC.GetData("ED", Parameter.toString(),
                            "sqlspSaveLPGAccount");
                else
                    Result = "" + GetDataFromSVC.GetData("ED", Parameter.toString(),
                            "sqlspSaveLPGSupplier");

                Log.e("Account Result", "-" + Result);

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Result is taken as the new ID: "57" saves and builds a row with ID
                            // 57; "0" or a negative value leaves isSave false; non-numeric text
                            // throws, is logged, and also leaves it false.
                            String AccountID = "" + object.getString("Result");

                            if (Integer.parseInt(AccountID) > 0) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put(Key_ID, AccountID);
                                map.put(Key_Name, sAccountName);
                                map.put(Key_MobileNo, sMobile);
                                map.put(Key_GSTNo, sGSTNo);
                                added = map;

                                isSave = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isSave) {
                    // The new row goes into both lists, on the screen's thread, so it shows now
                    // and stays findable by later searches.
                    Account_Array.add(added);
                    AccountTemp_Array.add(added);
                    try {
                        account_list_adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    dismiss();
                } else {
                    // A failed save whose raw response contains a minus sign, such as a negative
                    // Result, is reported as already added; anything else gets the generic error.
                    if (Result.contains("-"))
                        ToastMsg.mToastMsg(getApplicationContext(), "Account Already Added", 1);
                    else
                        ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong" +
                                " please try again.", 1);
                }
            }
        }
    }

    /**
     * Stores the row at position post of the shown list in TempData.stockListMap, then opens
     * Generate_Bill.
     */
    public void callBill(int post){
        TempData.stockListMap = Account_Array.get(post);
        MyIntent.Goto(AcountList.this, Generate_Bill.class);
    }
}
