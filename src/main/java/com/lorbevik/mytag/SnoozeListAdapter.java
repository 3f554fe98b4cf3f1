/*
 * Shows snooze choices as rows, each pairing a drawable id from iconIds with a label from labels
 * at the same index. The count comes from labels alone, so iconIds must be at least as long.
 * getItem returns the label string.
 */
package com.lorbevik.mytag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SnoozeListAdapter extends BaseAdapter {
    int[] iconIds;
    Context context;
    String[] labels;
    LayoutInflater inflater;

    SnoozeListAdapter(Context context, int[] iconIds,
                      String[] labels)
    {
        this.context = context;
        this.iconIds = iconIds;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(inflater == null)
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled convertView is reused as is. The icon and label are both reset below on every
        // call, so no other choice's content remains.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.snooze_list_item, null);
        ButtonStyler styler = new ButtonStyler(context);
        TextView label = (TextView) convertView.findViewById(R.id.griditem);
        styler.applyLightFont(label);
        ImageView image = (ImageView) convertView.findViewById(R.id.gridimage);
        image.setImageResource(iconIds[position]);
        label.setText(labels[position]);
        return convertView;

    }
}
