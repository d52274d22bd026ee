/*
 * Binds invoice rows, each a HashMap read with ListOfBill's key constants, to invoice_list_adapter
 * views. Each row shows the date and bill number, the type and product, the quantity and rate, and
 * the total. Reused rows keep their views in a MyHolderView stored as the view tag, and tapping a
 * row's print area calls callBill on the owning activity, which must therefore be a ListOfBill.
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

public class Invoice_list_Adapter extends BaseAdapter {

    /**
     * Each adapter keeps its own activity's inflater, so a closed screen is not held after it.
     */
    private LayoutInflater inflater = null;
    /**
     * The caller's list itself, not a copy; after changing it, the caller must call
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;

    public Invoice_list_Adapter(Activity activity,
                                ArrayList<HashMap<String, String>> arrayList) {
        this.activity = activity;
        this.data = arrayList;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the row's map; row data is read from data directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class MyHolderView {
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4;
        LinearLayout layPrint;
        DecimalFormat decimalFormat;

        MyHolderView(View view) {
            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);
            txt3 = view.findViewById(R.id.txt3);
            txt4 = view.findViewById(R.id.txt4);
            layPrint = view.findViewById(R.id.layPrint);
            // "##.##" keeps at most two decimals and drops trailing zeros, so 12.50 shows as
            // "12.5" and 3.0 as "3".
            decimalFormat = new DecimalFormat("##.##");
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invoice_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> map = data.get(position);

        // Appending "" turns a missing key into the text "null". Only the bill number is blanked
        // in that case; the other fields show "null".
        String sBillNo = map.get(ListOfBill.Key_BVch_no) + "";
        String sDOMNONDOM = map.get(ListOfBill.Key_DOMNONDOM) + "";
        String sProductName = map.get(ListOfBill.Key_ProductName) + "";
        String sQty = map.get(ListOfBill.Key_Quantity) + "";
        String sRate = map.get(ListOfBill.Key_Rate) + "";
        String sVchNo = map.get(ListOfBill.Key_Vch_no);
        String sVch_date = map.get(ListOfBill.Key_Vch_date) + "";
        String sTotalAmount = map.get(ListOfBill.Key_TotalAmount) + "";

        if (sBillNo.toLowerCase().equals("null"))
            sBillNo = "";

        holder.txt1.setText(ConvertDate.yyTOdd2(sVch_date) + "  No." + sBillNo);

        // Any value other than exactly "Domestic", including a missing one, is labelled
        // Commercial.
        if (sDOMNONDOM.equals("Domestic")) {
            holder.txt2.setText("Domestic " + sProductName);
        } else {
            holder.txt2.setText("Commercial " + sProductName);
        }

        try {
            // A rate that does not parse is shown as the raw text; "45.500" becomes "45.5".
            sRate = holder.decimalFormat.format(Float.parseFloat(sRate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.txt3.setText("QTY: " + sQty + "  Rate: " + sRate);

        try {
            // Read as a double, which keeps the cents of totals of seven digits and more.
            sTotalAmount = holder.decimalFormat.format(Double.parseDouble(sTotalAmount));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.txt4.setText("Total Amount: " + sTotalAmount);


        // The listener is set again on every bind, so a recycled row calls back with its current
        // position and not the one it was first built for.
        holder.layPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((ListOfBill) activity).callBill(position);
            }
        });
        return convertView;
    }
}
