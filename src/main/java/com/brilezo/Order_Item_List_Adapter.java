/*
 * Binds order line maps to rows showing product name, quantity, rate and amount, with a delete
 * icon that calls back into the hosting Order_Page. The isAmountVisible flag is fixed when the
 * adapter is built; it decides whether each new row shows or hides the rate and amount columns.
 * Values are read with keys defined in Product_List and Order_Page. Missing or "null" values show
 * as blank.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Order_Item_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    /**
     * Read only when a holder is created. Since it never changes for an adapter, every inflated
     * row, recycled or not, keeps the same column visibility.
     */
    boolean isAmountVisible = false;

    public Order_Item_List_Adapter(Activity a, ArrayList<HashMap<String, String>> data, boolean isAmountVisible) {
        activity = a;
        this.data = data;
        this.isAmountVisible = isAmountVisible;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the map; callers index their own list for the row data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        MyHolderView holder;

        if (row == null) {
            row = inflater.inflate(R.layout.order_item_list_adapter, null);
            holder = new MyHolderView(row);
            row.setTag(holder);
        } else {
            holder = (MyHolderView) row.getTag();
        }

        HashMap<String, String> resultp = data.get(position);

        // A missing key turns into the text "null" through the "" prefix. That text, or a stored
        // "null" in any case, is shown as an empty cell.
        String value = "" + resultp.get(Product_List.Key_ProductName);
        if (value.toLowerCase().equals("null")) {
            value = "";
        }
        String strName = value;
        value = "" + resultp.get(Order_Page.Key_Qty);
        if (value.toLowerCase().equals("null")) {
            value = "";
        }
        String strQty = value;

        value = "" + resultp.get(Product_List.Key_Sale_rate);
        if (value.toLowerCase().equals("null")) {
            value = "";
        }
        String strrate = value;

        value = "" + resultp.get(Order_Page.Key_Amount);
        if (value.toLowerCase().equals("null")) {
            value = "";
        }
        String strAmount = value;

        holder.txtItemName.setText(strName);
        holder.txtQty.setText(strQty);
        holder.txtRate.setText(strrate);
        holder.txtAmount.setText(strAmount);

        // The listener is reset on every bind because a recycled row still holds the listener for
        // its previous position. Each new listener captures the current final position. The cast
        // requires the hosting activity to be an Order_Page, or the tap throws ClassCastException.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Order_Page) activity).deleteItem(position);
            }
        });

        return row;
    }

    class MyHolderView {
        TextView txtItemName;
        TextView txtQty;
        TextView txtRate;
        TextView txtAmount;
        ImageView imgDelete;

        MyHolderView(View row) {
            txtItemName = row.findViewById(R.id.txtItemName);
            txtQty = row.findViewById(R.id.txtQty);
            txtRate = row.findViewById(R.id.txtRate);
            txtAmount = row.findViewById(R.id.txtAmount);
            imgDelete = row.findViewById(R.id.imgDelete);

            // Visibility is set once, when the row is inflated, rather than on each bind.
            if (isAmountVisible) {
                txtRate.setVisibility(View.VISIBLE);
                txtAmount.setVisibility(View.VISIBLE);
            } else {
                txtRate.setVisibility(View.GONE);
                txtAmount.setVisibility(View.GONE);
            }
        }
    }
}
