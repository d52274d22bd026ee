/*
 * Shows each product's sale rate as loaded by the sqlspGetProductRates service call. onCreate
 * starts one DataAsync, which shows a blocking dialog, fills TodayRate_Array with ProductName and
 * Sale_rate maps in the background, and then binds the list to a new TodayRate_list_Adapter. The
 * load runs once per creation of the screen; callData can repeat it by cancelling the current task
 * and starting a new one.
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
import com.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayRate extends AppCompatActivity
{
    ListView listView;

    public static String Key_ProductName = "ProductName";
    public static String Key_Sale_rate = "Sale_rate";

    /**
     * Replaced with an empty list in each task's onPreExecute, filled directly by doInBackground,
     * then handed to the adapter.
     */
    ArrayList<HashMap<String, String>> TodayRate_Array = new ArrayList<HashMap<String, String>>();
    //Web Services
    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.today_rate);

        SetStatusBar.set(this, R.color.colorPrimaryDark);
        //Register activity
        TempData.Activity_Array.add(this);

        //Find Id
        listView = findViewById(R.id.listView);
        // Created before callData runs so that its isCancelled check, and onDestroy's pd check,
        // have an object to act on.
        dataAsync = new DataAsync();

        callData();
    }

    public void onDestroy() {
        super.onDestroy();
        TempData.Activity_Array.remove(this);
        if(!dataAsync.isCancelled()) {
            dataAsync.cancel(true);  //if still running, cancel it
        }
        // A cancelled load never reaches onPostExecute, so its dialog is closed here.
        if(dataAsync.pd != null) dataAsync.pd.dismiss();
    }

    public void callData()
    {
        // A task can run only once, so each load needs a new instance; the previous one is
        // cancelled first.
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    //Get Data From Server
    private class DataAsync extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog pd;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(TodayRate.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            TodayRate_Array = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                String Responce="";
                try
                {
                    // Called with an empty parameter string; a null result becomes the text
                    // "null", which fails to parse and leaves the list empty.
                    Responce = "" + GetDataFromSVC.GetData("ED","","sqlspGetProductRates");
                    Log.e("Today Result","-"+Responce);

                    try
                    {
                        JSONObject js = new JSONObject(Responce);

                        if(js.has("ECOUNT"))
                        {
                            JSONArray jsonArray = js.getJSONArray("ECOUNT");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                HashMap<String,String> map = new HashMap<String,String>();

                                // getString throws when either key is missing; the catch below
                                // then skips this row and the rest, keeping rows already added.
                                map.put(Key_ProductName,jsonObject.getString(Key_ProductName));
                                map.put(Key_Sale_rate,jsonObject.getString(Key_Sale_rate));

                                TodayRate_Array.add(map);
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

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(pd.isShowing()){
                pd.dismiss();
            }

            // A new adapter is built per load; an empty list gives an empty screen with no
            // message.
            TodayRate_list_Adapter adapter = new TodayRate_list_Adapter(TodayRate.this,TodayRate_Array);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        }
    }
}
