/*
 * Shows a searchable list of clients and returns the tapped client's fields to the screen that
 * opened it through setResult. A cached JSON reply from the session is searched at once when one
 * exists, while DataAsync always fetches a fresh reply and stores it in both Result and the cache.
 * SearchAsync filters the "ECOUNT" rows of Result by account name and swaps the rows and adapter
 * in when it finishes. The flags isSearching, isStop and isOnceAgain are shared between the text
 * watcher and SearchAsync so that typing during a search stops it early and queues one more run
 * with the latest text.
 */
package com.brilezo;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.ProgressBar;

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

public class Clients_List extends AppCompatActivity {

    EditText edSearch;
    /**
     * Raw JSON reply text; DataAsync writes it on its background thread and SearchAsync parses it
     * on another.
     */
    String Result="";
    ListView listView;
    FloatingActionButton fabAdd;

    /**
     * Each key names a field in the JSON rows, a key in the row maps and an Intent extra returned
     * to the caller.
     */
    public static String Key_AccountId = "AccountId";
    public static String Key_AccountName = "AccountName";
    public static String Key_Address = "Address";
    public static String Key_Mobile = "Mobile";
    public static String Key_city = "city";
    public static String Key_GSTNO = "GSTNO";

    /**
     * Rows currently on screen; the tapped position indexes this list, and each finished search
     * replaces it.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    ProgressBar progress;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    /**
     * True when no cached list exists, so DataAsync shows a blocking dialog and starts the first
     * search itself when it finishes.
     */
    boolean isProgress = false;
    /**
     * isStop asks a running search loop to quit, isSearching spans a search from onPreExecute to
     * onPostExecute, and isOnceAgain requests one more search after the current one.
     */
    boolean isStop=false;
    boolean isSearching=false;
    boolean isOnceAgain=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clients_list);

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);

        progress = findViewById(R.id.progress);
        progress.setVisibility(View.GONE);

        fabAdd.setVisibility(View.GONE);
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();


        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit goes through callSearch, so fast typing collapses into at most one
                // queued rerun rather than parallel searches.
                callSearch();

            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the six client fields are returned, not the display keys added for the
                // adapter; the caller receives RESULT_OK and this screen closes.
                Intent intent=new Intent();
                intent.putExtra(Key_AccountId, dataArray.get(i).get(Key_AccountId));
                intent.putExtra(Key_AccountName, dataArray.get(i).get(Key_AccountName));
                intent.putExtra(Key_Address, dataArray.get(i).get(Key_Address));
                intent.putExtra(Key_Mobile, dataArray.get(i).get(Key_Mobile));
                intent.putExtra(Key_city, dataArray.get(i).get(Key_city));
                intent.putExtra(Key_GSTNO, dataArray.get(i).get(Key_GSTNO));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();

        // The cache is read on every start; an empty string or the text "null" means no list has
        // been stored yet.
        Result= MySession.getClientsList(getApplicationContext());
        if(Result.equals("") || Result.toLowerCase().equals("null")){
            isProgress=true;
        }
        // With a cache, rows appear immediately while the refresh runs behind them; without one,
        // the search waits for DataAsync to finish.
        if(!isProgress){
            callSearch();
        }
        // A reload runs on every start, including returns to this screen.
        callDataAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // The dialog is closed here too so it does not outlive the destroyed activity.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }


    public void callDataAsync() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // A cancelled load never reaches onPostExecute, so its dialog is closed here.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Example: typing "a" starts search A; typing "b" while A runs sets both flags, A breaks at
     * its next row and shows what it gathered, then its onPostExecute calls back here and search B
     * runs with "ab". A fresh task is created each time because an AsyncTask instance can execute
     * only once.
     */
    public void callSearch() {
        if(isSearching){
            isOnceAgain=true;
            isStop=true;
        }else {
            isOnceAgain=false;
            isStop=true;
            if (!searchAsync.isCancelled()) {
                searchAsync.cancel(true);
            }
            searchAsync = new SearchAsync();
            MyAsync.callAsync(searchAsync);
        }
    }


    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only when no cached list exists and cannot be dismissed by the
            // user, so nothing is shown or tapped before the first list arrives.
            if (isProgress) {
                pd = new ProgressDialog(Clients_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            List<Object> listP = new ArrayList<>();
            listP.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            listP.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            listP.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            listP.add(OB.SetData("QueryName", "party"));
            listP.add(OB.SetData("Type", ""));

            // The parameter list is sent as its toString text; the reply is a string checked below
            // for the account id key.
            String reply = GetDataFromSVC.GetData("ED", listP.toString(), "sqlspA_MyQuery");
            Log.e("party Result","-"+reply);

            // Only a reply containing "AccountId" replaces Result, which later searches read, and
            // the cache, so a failed refresh keeps the cached clients.
            if (reply.contains(Key_AccountId)) {
                Result = reply;
                MySession.setClientsList(getApplicationContext(), Result);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                // With a cache, nothing happens here, so the refreshed Result is picked up only by
                // the next search. Without one, the first search runs now and isProgress is
                // cleared so later loads stay silent.
                if (isProgress) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    callSearch();
                    isProgress = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Filters Result against the search text off the UI thread and publishes the matching rows in
     * onPostExecute.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        // This search's own rows, hiding the screen's dataArray here. onPostExecute hands them
        // over with the adapter, so a row tap reads the rows on screen while a search runs.
        ArrayList<HashMap<String, String>> dataArray;
        protected void onPreExecute() {
            super.onPreExecute();
            isSearching=true;
            isStop=false;
            progress.setVisibility(View.VISIBLE);
            // The search text is read on the UI thread before the background work starts, so later
            // edits do not change this run.
            strSearch = edSearch.getText().toString();
            dataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                JSONObject jo=new JSONObject(Result);
                // A reply without "ECOUNT" yields an empty list; malformed JSON or a row missing
                // any client field throws, leaving the rows gathered so far.
                if(jo.has("ECOUNT")){
                    JSONArray ja=jo.getJSONArray("ECOUNT");
                    loop:for(int i=0;i<ja.length();i++){
                        JSONObject jo1=ja.getJSONObject(i);
                        // Checked before each row; resetting it here lets the queued rerun start
                        // clean, and onPreExecute resets it again.
                        if(isStop){
                            isStop=false;
                            break loop;
                        }
                        // Case-insensitive substring match on the account name; an empty search
                        // keeps every row.
                        if(jo1.getString(Key_AccountName).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("") ){
                            HashMap<String, String> hmap = new HashMap<>();
                            hmap.put(Key_AccountId, jo1.getString(Key_AccountId));
                            hmap.put(Key_AccountName, jo1.getString(Key_AccountName));
                            hmap.put(Key_Address, jo1.getString(Key_Address));
                            hmap.put(Key_Mobile, jo1.getString(Key_Mobile));
                            hmap.put(Key_city, jo1.getString(Key_city));
                            hmap.put(Key_GSTNO, jo1.getString(Key_GSTNO));


                            // Display keys for list_Adapter, stored alongside the client fields in
                            // the same map.
                            hmap.put(list_Adapter.Key_Text1, jo1.getString(Key_AccountName));


                            // Example: Mobile "123", city "Town", GSTNO "G1" gives "123 Town\nG1";
                            // with mobile and city both empty txt1 is " " and only GSTNO is shown,
                            // and with GSTNO empty only "123 Town" is shown.
                            String txt1=jo1.getString(Key_Mobile)+" "+jo1.getString(Key_city);
                            String txt2=jo1.getString(Key_GSTNO);
                            if(txt1.equals("") || txt1.equals(" ")){
                                hmap.put(list_Adapter.Key_Text2, jo1.getString(Key_GSTNO));
                            }else {
                                if(txt2.equals("") || txt2.equals(" ")){
                                    hmap.put(list_Adapter.Key_Text2, txt1);
                                }else {
                                    hmap.put(list_Adapter.Key_Text2, txt1+"\n"+jo1.getString(Key_GSTNO));
                                }
                            }

                            // The right-hand text is always blank for clients.
                            hmap.put(list_Adapter.Key_TextR1, "");

                            dataArray.add(hmap);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            progress.setVisibility(View.GONE);

            Clients_List.this.dataArray = dataArray;
            list_Adapter adapter=new list_Adapter(Clients_List.this,dataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

            // Cleared before the possible rerun so callSearch starts a new search rather than
            // queueing again.
            isSearching=false;
            if(isOnceAgain){
                callSearch();
            }
        }
    }

}
