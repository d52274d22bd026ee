/*
 * Adapts a list of string maps to single-text rows, each showing the entry stored under
 * Product_List.Key_Name. Rows are recycled through a holder kept in each view's tag.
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

public class List_Dialog_Adapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;

	public List_Dialog_Adapter(Activity a, ArrayList<HashMap<String, String>> data) {
		activity = a;
		this.data = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map, so callers needing the row data must read their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		MyHolderView holder;

		// Only a new row is inflated and given a holder; a recycled row reuses the holder already
		// in its tag.
		if (row == null) {
			row = inflater.inflate(R.layout.list_dialog_adapter, null);
			holder = new MyHolderView(row);
			row.setTag(holder);
		} else {
			holder = (MyHolderView) row.getTag();
		}

		HashMap<String, String> resultp = data.get(position);
		// A missing key gives the text "null", and so does a stored "null" in any letter case;
		// both are cleared so the row shows blank.
		String name = "" + resultp.get(Product_List.Key_Name);

		if (name.toLowerCase().equals("null"))  { name = ""; }

		holder.txt.setText(name);
		return row;
	}

	class MyHolderView {
		TextView txt;
		MyHolderView(View row) {
			txt = row.findViewById(R.id.txt);
		}
	}
}
