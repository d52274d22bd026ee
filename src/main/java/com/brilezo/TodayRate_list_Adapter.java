/*
 * Binds each product rate map to a recycled list item showing the product name and its sale rate
 * formatted to at most two decimals.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class TodayRate_list_Adapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public TodayRate_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d)
    {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount(){
        return data.size();
    }

    /**
     * Returns the position itself rather than the row map.
     */
    public Object getItem(int position){
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    class MyHolderView
    {
        TextView txt1, txt2;
        DecimalFormat decimalFormat;

        MyHolderView(View view) {

            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);

            decimalFormat = new DecimalFormat("##.##");
        }
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        MyHolderView holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.today_rate_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (MyHolderView) convertView.getTag();
        }


        HashMap<String, String> map = data.get(position);

        //Get All Data
        String sProductName = "" + map.get(TodayRate.Key_ProductName);
        String sSale_rate = "" + map.get(TodayRate.Key_Sale_rate);

        // Missing or JSON-null values arrive as the text "null" and are shown as blank.
        sProductName = sProductName.toLowerCase().equals("null")?"":sProductName;
        sSale_rate = sSale_rate.toLowerCase().equals("null")?"":sSale_rate;

        holder.txt1.setText(sProductName);
        try {
            // Formats with "##.##", so "45.50" shows as 45.5 and "30.00" as 30; a blank or
            // non-numeric rate fails to parse and is shown as it was.
            sSale_rate = holder.decimalFormat.format(Float.parseFloat(sSale_rate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.txt2.setText(sSale_rate);

        return convertView;
    }


}
