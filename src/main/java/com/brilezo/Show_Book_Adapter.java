/*
 * Feeds a list of bitmaps to an adapter view, one show_pager_adapter layout per item. A spinner
 * stands in for any entry that is still null. Inflated views are reused through a holder kept in
 * the view's tag, so findViewById runs once per view.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class Show_Book_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * Read by position on every getView call. A null entry makes its row show the progress bar
     * instead of an image.
     */
    ArrayList<Bitmap> _imagePaths ;
    /**
     * Each adapter keeps its own activity's inflater, so a closed screen is not held after it.
     */
    private LayoutInflater inflater=null;

    public Show_Book_Adapter(Activity a, ArrayList<Bitmap> imagePaths ) {
        activity = a;
        _imagePaths = imagePaths;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return _imagePaths.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the bitmap, so callers that need the image must read
        // _imagePaths.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        MyHolderView holderView = null;
        if (vi == null){
            vi = inflater.inflate(R.layout.show_pager_adapter, null);
            holderView = new MyHolderView(vi);
            vi.setTag(holderView);
        } else {
            holderView = (MyHolderView) vi.getTag();
        }
        //asignar imagen al imageview
        Bitmap bitmap = _imagePaths.get(position);
        // Both branches set both views' visibility, so a recycled row never keeps the state left
        // by the item it showed before.
        if(bitmap==null){
            holderView.progressBar.setVisibility(View.VISIBLE);
            holderView.img.setVisibility(View.GONE);
        }else{
            holderView.progressBar.setVisibility(View.GONE);
            holderView.img.setVisibility(View.VISIBLE);
            holderView.img.setImageBitmap(bitmap);
        }
        return vi;
    }
    //Class MyHolderView, pasar id de elementos layout a instancia variable de la clase
    class MyHolderView {
        ImageView img;
        ProgressBar progressBar;

        MyHolderView(View vi) {
            img = vi.findViewById(R.id.img);
            progressBar = vi.findViewById(R.id.progressBar);
        }
    }
}
