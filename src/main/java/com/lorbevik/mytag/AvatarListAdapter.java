/*
 * Backs the avatar grid of AvatarFragment2, with one cell per drawable id and its caption taken
 * from the parallel names array. Selection lives in AvatarFragment2.selectedPosition: getView
 * reads it to choose the selected or blank background, and the tap handler writes it. selectedView
 * remembers the row last tapped so that its background can be cleared on the next tap.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AvatarListAdapter extends BaseAdapter {

    Activity activity;
    int[] imageIds;
    LayoutInflater inflater;
    String[] names;
    /**
     * Row view of the last tapped cell; it stays null until the first tap handled by this adapter.
     */
    View selectedView;
    AvatarListAdapter(Activity activity, int[] imageIds,String[] names) {
        this.activity = activity;
        this.imageIds = imageIds;
        this.selectedView=null;
        this.names=names;
    }
    @Override
    public int getCount() {
        return imageIds.length;
    }
    @Override
    public Object getItem(int position) {
        return imageIds[position];
    }
    @Override
    public long getItemId(int position) {
        // Item ids are not used; every item reports 0.
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first getView and reused after that.
        if (inflater == null) {
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.avtar_list_item, null);
        }
        final View rowView=convertView;
        final ImageView image  = (ImageView) convertView.findViewById(R.id.gridimage);
        final LinearLayout avatarLayout = (LinearLayout)convertView.findViewById(R.id.avtar_layout);
        TextView name  =( TextView)convertView.findViewById(R.id.name);
        name.setText(names[position]);
        image.setImageResource(imageIds[position]);
        // The background is set on every bind, not only for new rows, because a recycled row may
        // still carry the selected background of another position.
        avatarLayout.setBackground(AvatarFragment2.selectedPosition==position?ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.avtar_selected_back):ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.avtar_blank_back));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The previous highlight is cleared through the saved row view before this
                    // cell is marked, so only one cell shows as selected.
                    if (AvatarFragment2.selectedPosition != -1) {
                        ( selectedView.findViewById(R.id.avtar_layout)).setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.avtar_blank_back));
                    }
                    AvatarFragment2.selectedPosition = position;
                    avatarLayout.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.avtar_selected_back));
                    selectedView=rowView;



                } catch (Exception e) {
                    System.out.print(e.getCause());
                }

            }
        });
        return convertView;
    }
}
