/*
 * Shows a searchable product list and hands the tapped product's fields back to the calling
 * activity as its result. onStart loads the cached product JSON from the session into Result. If
 * the cache holds data, it searches at once. On the first start it also runs DataAsync, which
 * fetches fresh products from the service. SearchAsync filters Result's "ECOUNT" array by name
 * against the search box, then installs the matches both as the adapter and as dataArray, which
 * the click handler indexes by position. With no cache, isProgress makes DataAsync show a blocking
 * dialog and run the search itself once loading ends.
 */
package com.brilezo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product_List extends AppCompatActivity {
    EditText edSearch;
    ListView listView;
    FloatingActionButton fabAdd;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    /**
     * Raw JSON of the product query. SearchAsync reads it, and DataAsync replaces it on a
     * background thread when the service answers with products.
     */
    String Result = "";
    /**
     * These keys serve three roles at once: JSON field names read by SearchAsync, map keys in each
     * row, and Intent extra names in the returned result, so a caller reads the result with these
     * same constants.
     */
    public static String Key_ProductId = "ProductId",  Key_ProductName = "ProductName",  Key_ProductCode = "ProductCode";
    public static String Key_Sale_rate = "Sale_rate",  Key_TaxPer = "TaxPer",  Key_AdditionalPer = "AdditionalPer";
    public static String Key_Tax_mstid = "Tax_mstid",  Key_TaxGroupId = "TaxGroupId",  Key_unt_id = "unt_id";
    public static String Key_ConversionUnit = "ConversionUnit", Key_ConRatio = "ConRatio";
    /**
     * Rows now on screen, replaced whole by each finished SearchAsync. The click listener indexes
     * it by list position, so it must stay the same list the adapter shows.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    public static String Key_ID = "ID",  Key_Name = "Name";

    /**
     * Set when onStart finds no usable cache. It makes DataAsync show a dialog and search after
     * loading, and DataAsync's onPostExecute clears it.
     */
    boolean isProgress = false;
    ImageView imgBarcode;
    int RequestCodeBarcode = 12;
    HashMap<String, String> selectedMap = new HashMap<>();
    /**
     * Limits the network refresh to the first onStart, so coming back to the screen only searches
     * the cached JSON again.
     */
    boolean isFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);
        imgBarcode = findViewById(R.id.imgBarcode);

        fabAdd.setVisibility(View.GONE);
        // Unstarted tasks are created up front so onDestroy, callSearch and callDataAsync can call
        // isCancelled and cancel without null checks.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, each keystroke included, cancels the running search and starts a new
                // one on the current text.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All eleven fields go back as string extras, exactly as read with getString,
                // under the same key names.
                Intent i = new Intent();
                i.putExtra(Key_ProductId, dataArray.get(position).get(Key_ProductId));
                i.putExtra(Key_ProductName, dataArray.get(position).get(Key_ProductName));
                i.putExtra(Key_ProductCode, dataArray.get(position).get(Key_ProductCode));
                i.putExtra(Key_Sale_rate, dataArray.get(position).get(Key_Sale_rate));
                i.putExtra(Key_TaxPer, dataArray.get(position).get(Key_TaxPer));
                i.putExtra(Key_AdditionalPer, dataArray.get(position).get(Key_AdditionalPer));
                i.putExtra(Key_Tax_mstid, dataArray.get(position).get(Key_Tax_mstid));
                i.putExtra(Key_TaxGroupId, dataArray.get(position).get(Key_TaxGroupId));
                i.putExtra(Key_unt_id, dataArray.get(position).get(Key_unt_id));
                i.putExtra(Key_ConversionUnit, dataArray.get(position).get(Key_ConversionUnit));
                i.putExtra(Key_ConRatio, dataArray.get(position).get(Key_ConRatio));
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Result = MySession.getProductList(getApplicationContext());
        // An empty string or "null" in any letter case counts as no cache. For example, a stored
        // "NULL" sets isProgress, skips the immediate search, and leaves the list empty until
        // DataAsync finishes.
        if(Result.equals("") || Result.toLowerCase().equals("null")){
            isProgress=true;
        }
        if(!isProgress){
            callSearch();
        }
        if(isFirst) {
            isFirst = false;
            callDataAsync();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // cancel(true) also requests interruption of the background thread. A task that has
        // already finished is left as it is.
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        // A cancelled load never reaches onPostExecute, so its dialog is closed here.
        if(dataAsync.pd != null) dataAsync.pd.dismiss();
        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
    }

    /**
     * A fresh task is made on every call because an AsyncTask instance can be executed only once.
     * Any load still in flight is cancelled first.
     */
    public void callDataAsync(){
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Uses the same replace-and-restart pattern as callDataAsync, so only the newest search text
     * should reach the list.
     */
    public void callSearch(){
        Log.e("Call","==Search");
        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isProgress){
                pd = new ProgressDialog(Product_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Request parameters are the session's BID, UID and Fyrid, an empty Type, and
            // QueryName "product", sent as the list's toString form.
            List ModuleColumn = new ArrayList<>();
            ModuleColumn.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            ModuleColumn.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            ModuleColumn.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            ModuleColumn.add(OB.SetData("Type", ""));
            ModuleColumn.add(OB.SetData("QueryName", "product"));
            // Only a reply containing the ProductId key replaces Result and is saved back to the
            // session, so a failed refresh keeps the cached products.
            String reply = GetDataFromSVC.GetData("ED", ModuleColumn.toString(), "sqlspA_MyQuery");
            Log.e("Product Result", "-" + reply);
            if (reply.contains(Key_ProductId)) {
                Result = reply;
                MySession.setProductList(getApplicationContext(), Result);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Only a load that showed the dialog triggers the search here, since onStart skipped
            // it. When a cache existed, the list keeps showing the cached search until the text
            // changes or the screen starts again.
            try{
                if(isProgress) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    callSearch();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            isProgress = false;
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        // This search's own rows, hiding the screen's dataArray here. onPostExecute hands them
        // over with the adapter, so a tap reads the rows on screen and a cancelled search that is
        // still looping fills only its own list.
        ArrayList<HashMap<String, String>> dataArray;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read the query and make the list on the UI thread before the background work fills
            // it.
            strSearch = edSearch.getText().toString();
            dataArray = new ArrayList<>();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Result must be a JSON object holding an "ECOUNT" array. An empty or malformed
                // Result throws JSONException, which is caught, so an empty list is shown. A row
                // missing any read field, Alias included, throws too and ends the loop, keeping
                // the rows already added.
                JSONObject jsonObject = new JSONObject(Result);
                if (jsonObject.has("ECOUNT")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dict = jsonArray.getJSONObject(i);
                        String name = dict.getString(Key_ProductName);
                        String alis = dict.getString("Alias");
                        // Matching is a case-insensitive substring test on the product name, and
                        // an empty search keeps every row. For example, "sug" matches "Brown
                        // Sugar".
                        if (name.toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_ProductId,  dict.getString(Key_ProductId));
                            map.put(Key_ProductName, dict.getString(Key_ProductName));
                            map.put(Key_ProductCode, dict.getString(Key_ProductCode));
                            map.put(Key_Sale_rate,  dict.getString(Key_Sale_rate));
                            map.put(Key_TaxPer,  dict.getString(Key_TaxPer));
                            map.put(Key_AdditionalPer,  dict.getString(Key_AdditionalPer));
                            map.put(Key_Tax_mstid,  dict.getString(Key_Tax_mstid));
                            map.put(Key_TaxGroupId,  dict.getString(Key_TaxGroupId));
                            map.put(Key_unt_id,  dict.getString(Key_unt_id));
                            map.put(Key_ConversionUnit,  dict.getString(Key_ConversionUnit));
                            map.put(Key_ConRatio,  dict.getString(Key_ConRatio));

                            // Display fields for list_Adapter: the product name as the first text,
                            // and the other two left blank.
                            map.put(list_Adapter.Key_Text1, dict.getString(Key_ProductName));
                            map.put(list_Adapter.Key_Text2, "");
                            map.put(list_Adapter.Key_TextR1, "");
                            dataArray.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Product_List.this.dataArray = dataArray;
            list_Adapter adp = new list_Adapter(Product_List.this, dataArray);
            adp.notifyDataSetChanged();
            listView.setAdapter(adp);
        }
    }
}
