/*
 * Turns each account row, a map of strings keyed by AcountList's Key_ constants, into a list item
 * with a name line and optional mobile and GST lines. Rows are inflated once and reused: getView
 * stores a MyHolderView in the row's tag, then fills its three TextViews from the row at the asked
 * position.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Account_List_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by reference: AcountList later adds saved rows to this same list and calls
     * notifyDataSetChanged, so the count follows the list's current size.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Each adapter keeps its own activity's inflater, so a closed screen is not held after it.
     */
    private LayoutInflater inflater = null;

    public Account_List_Adapter(Activity a, ArrayList<HashMap<String, String>> items) {
        activity = a;
        data = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null convertView means a new row is inflated and its holder attached; otherwise the holder
     * cached in the recycled row's tag is reused.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        MyHolderView holder;

        if (vi == null) {
            vi = inflater.inflate(R.layout.account_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        }
        else {
            holder= (MyHolderView)vi.getTag();
        }
        HashMap<String, String> list = data.get(position);

        // Concatenating with "" turns a missing key into the text "null"; the checks below blank
        // that in any letter case, e.g. no mobile gives "null", then "", so the mobile line is
        // hidden.
        String sName = "" + list.get(AcountList.Key_Name);
        String sGSTNo = "" + list.get(AcountList.Key_GSTNo);
        String sMobileNo = "" + list.get(AcountList.Key_MobileNo);


        if(sName.toLowerCase().equals("null")){
            sName = "";
        }
        if(sGSTNo.toLowerCase().equals("null")){
            sGSTNo = "";
        }
        if(sMobileNo.toLowerCase().equals("null")){
            sMobileNo = "";
        }

        holder.txt1.setText(sName);

        // GONE collapses the line; the VISIBLE branch is still needed because a recycled row may
        // have hidden it for an earlier item.
        if (!sMobileNo.equals("")) {
            holder.txt2.setVisibility(View.VISIBLE);
            holder.txt2.setText("Mobile No.: " + sMobileNo);
        } else {
            holder.txt2.setVisibility(View.GONE);
        }
        if (!sGSTNo.equals("")) {
            holder.txt3.setVisibility(View.VISIBLE);
            holder.txt3.setText("GST No.: " + sGSTNo);
        } else {
            holder.txt3.setVisibility(View.GONE);
        }
        return vi;
    }

    /**
     * Caches one row's three text views so refills skip findViewById.
     */
    class MyHolderView {
        TextView txt1, txt2, txt3;

        MyHolderView(View v) {
            txt1 = v.findViewById(R.id.txt1);
            txt2 = v.findViewById(R.id.txt2);
            txt3 = v.findViewById(R.id.txt3);
        }
    }
}
