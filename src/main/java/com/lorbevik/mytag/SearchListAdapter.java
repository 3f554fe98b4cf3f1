/*
 * Lists tags by name and decoded image in a search result list, reusing a recycled row view when
 * one is given. activity supplies the layout inflater and context supplies the font styler. The
 * row position indexes straight into items.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SearchListAdapter extends BaseAdapter {

    TagInfo2[] items ;
    Activity activity;
    private LayoutInflater inflater = null;
    Context context;

    SearchListAdapter(Activity activity, TagInfo2[] items , Context context)
    {
        this.activity = activity ;
        this.items = items ;
        this.context = context ;

    }

    @Override
    public int getCount() {
        return items.length  ;
    }

    @Override
    public Object getItem(int position) {
        return items[position] ;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView still holds another row's name and image. Both setters below run
        // on every call, so both are overwritten.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.search_list_item, null);

        ButtonStyler styler =  new ButtonStyler(context);

        TextView labellist = (TextView) convertView.findViewById(R.id.listitem);
        styler.applyLightFont(labellist);
        ImageView imagelist =(ImageView) convertView.findViewById(R.id.listimage);

        // The image is decoded from items[position].image on every bind, with no cache, and
        // imageType is not checked.
        imagelist.setImageBitmap( AppUtils.decodeBitmap( items[position].image) );

        labellist.setText(items[position].name);

        return convertView;
    }

}
