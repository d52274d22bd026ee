/*
 * Binds a list of string maps to the rows of a list view: each map can supply up to three texts
 * under the public keys. getView hides a text's view when its value is missing or empty and shows
 * it otherwise. Rows are recycled through a holder stored as the view's tag, so each row's child
 * views are looked up only once. When the first text is shown, a rounded letter tile built by
 * getDrawable appears beside it. callPhone opens the dialer for a number through the host
 * activity.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.HashMap;

public class list_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Each adapter keeps its own activity's inflater, so a closed screen is not held after it.
     */
    private LayoutInflater inflater = null;
    /**
     * These are the map keys getView reads, so callers must fill each row map under these names; a
     * row without a key just hides that view.
     */
    public static String Key_Text1="Text1",Key_Text2="Text2",Key_TextR1="TextR1";


    public list_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder;

        // A recycled view already carries its holder as its tag. The tag must be set after a fresh
        // inflate, or the else branch would cast null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> list = data.get(position);

        // Joining with an empty string turns a missing key or a null value into the text "null",
        // so this one check covers absent, null and empty values; a stored literal "NULL" is
        // hidden too.
        String txt1 =  "" + list.get(Key_Text1);
        if (txt1.toLowerCase().equals("null") || txt1.toLowerCase().equals("")) {
            // Both branches set visibility explicitly, because a recycled row may still hold the
            // other state from its previous position.
            holder.txt1.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
        } else {
            holder.txt1.setVisibility(View.VISIBLE);
            holder.txt1.setText(txt1);

            holder.img.setVisibility(View.VISIBLE);
            holder.img.setImageDrawable(getDrawable(txt1));
        }

        String txt2 =  "" + list.get(Key_Text2);
        if (txt2.toLowerCase().equals("null") || txt2.toLowerCase().equals("")) {
            holder.txt2.setVisibility(View.GONE);
        } else {
            holder.txt2.setVisibility(View.VISIBLE);
            holder.txt2.setText(txt2);
        }

        String txtR1 =  "" + list.get(Key_TextR1);
        if (txtR1.toLowerCase().equals("null") || txtR1.toLowerCase().equals("")) {
            holder.txtR1.setVisibility(View.GONE);
        } else {
            holder.txtR1.setVisibility(View.VISIBLE);
            holder.txtR1.setText(txtR1);
        }
        return convertView;
    }

    class MyHolderView {
        TextView txt1,txt2,txtR1;
        ImageView img,imgCall,imgEdit;

        MyHolderView(View v) {
            txt1 = v.findViewById(R.id.txt1);
            txt2 = v.findViewById(R.id.txt2);
            txtR1 = v.findViewById(R.id.txtR1);
            img = v.findViewById(R.id.img);
            imgCall = v.findViewById(R.id.imgCall);
            imgEdit = v.findViewById(R.id.imgEdit);
            // The call and edit icons are hidden in every row this holder builds.
            imgEdit.setVisibility(View.GONE);
            imgCall.setVisibility(View.GONE);
        }
    }

    public void callPhone(String phone){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+phone));
        activity.startActivity(intent);
    }

    /**
     * For example, "apple" gives the tile letter "a", while the colour is picked from the whole
     * string; 100 is the corner radius passed to the builder.
     */
    public TextDrawable getDrawable(String txt) {

        String name = "";
        try {
            if(txt.length() > 0) {
                name = txt.substring(0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int color = ColorGenerator.MATERIAL.getColor(txt);

        return TextDrawable.builder()
                .buildRoundRect(name, color, 100);
    }
}
