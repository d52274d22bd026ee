/*
 * Binds each stock row map to a list item showing the formatted date with bill number, a Domestic
 * or Commercial product line, and quantity with rate. Views are recycled through a holder kept in
 * the view's tag. Rows whose IsButton is "1" show layBill, and tapping it calls StockList.callBill
 * with that row's position.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.ConvertDate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Stock_list_Adapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    /**
     * a must be a StockList, because the bill click casts it to reach callBill.
     */
    public Stock_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d)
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
        TextView txt1, txt2, txt3;
        LinearLayout layBill;
        DecimalFormat decimalFormat;

        MyHolderView(View view) {

            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);
            txt3 = view.findViewById(R.id.txt3);
            layBill = view.findViewById(R.id.layBill);

            decimalFormat = new DecimalFormat("##.##");

        }
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        MyHolderView holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.stock_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (MyHolderView) convertView.getTag();
        }


        HashMap<String, String> map = data.get(position);

        //Get All Data
        String sBillNo = "" + map.get(StockList.Key_BVch_no);
        String sDOMNONDOM = "" + map.get(StockList.Key_DOMNONDOM);
        String sProductName = "" + map.get(StockList.Key_ProductName);
        String sQty = "" + map.get(StockList.Key_Quantity);
        String sRate = "" + map.get(StockList.Key_Rate);
        String sVchNo = map.get(StockList.Key_Vch_no);//Invoice No
        String sIsButton = "" + map.get(StockList.Key_IsButton);
        String sVch_date = "" + map.get(StockList.Key_Vch_date);

        // A missing or JSON-null bill number arrives as the text "null" and is shown as blank.
        sBillNo = sBillNo.toLowerCase().equals("null")?"":sBillNo;

        holder.txt1.setText(ConvertDate.yyTOdd2(sVch_date) +"  No."+ sBillNo);
        // Only the exact text Domestic shows Domestic; any other value, including a missing one,
        // shows Commercial.
        if(sDOMNONDOM.equals("Domestic")){
            holder.txt2.setText( "Domestic " + sProductName);
        }else{
            holder.txt2.setText( "Commercial " + sProductName);
        }

        try {
            // The "##.##" pattern keeps at most two decimals and drops trailing zeros, so "12.50"
            // shows as 12.5 and "8.00" as 8; text that isn't a number is shown unchanged.
            sRate = holder.decimalFormat.format(Float.parseFloat(sRate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.txt3.setText("QTY: " + sQty + "  Rate: " + sRate);

        // Visibility is set in both branches because a recycled view still carries the state of
        // the row it showed before.
        if(sIsButton.equals("1")){
            holder.layBill.setVisibility(View.VISIBLE);
            holder.layBill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StockList)activity).callBill(position);
                }
            });
        }else{
            holder.layBill.setVisibility(View.GONE);
        }

        return convertView;
    }


}
