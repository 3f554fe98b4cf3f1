/*
 * Backs the first-run avatar grid of firstAvatarActivity, with one image cell per drawable id and
 * no caption. Selection is held in the activity's static selectedPosition. getView paints the
 * matching cell green (#18A608) and all others white. A tap moves the green highlight by locating
 * cells through the activity's static gridView.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class FirstAvatarAdapter extends BaseAdapter{

    Activity activity;
    int[] imageIds;
    LayoutInflater inflater;
    FirstAvatarAdapter(Activity activity,int[] imageIds)
    {
        this.activity=activity;
        this.imageIds=imageIds;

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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (inflater==null)
        {
            inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        if(convertView==null)
        {
            convertView=inflater.inflate(R.layout.found_devicegriditem,null);
        }
        // The colour is worked out on each bind, so a recycled cell does not keep the green of
        // another position.
        convertView.setBackgroundColor(Color.parseColor(firstAvatarActivity.selectedPosition==position ? "#18A608" : "#ffffff"));
        TextView nameText= (TextView)convertView.findViewById(R.id.griditem);
        // The shared grid-item layout has a text label, which is hidden because this grid shows
        // images only.
        nameText.setVisibility(View.GONE);
        ImageView image  =(ImageView)convertView.findViewById(R.id.gridimage);
        image.setImageResource(imageIds[position]);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the previous cell to white, if it is on screen, before marking the tapped
                // one green, so at most one cell is highlighted. Children are counted from the
                // first visible position.
                int first=firstAvatarActivity.gridView.getFirstVisiblePosition();
                // getChildAt takes an index among the visible children. For example, position 12
                // with first visible position 8 maps to child 4. A null child means the old cell
                // has scrolled off; getView repaints it white when it comes back.
                if(firstAvatarActivity.selectedPosition!=-1 && firstAvatarActivity.gridView.getChildAt(firstAvatarActivity.selectedPosition-first)!=null)
                {
                    firstAvatarActivity.gridView.getChildAt(firstAvatarActivity.selectedPosition-first).setBackgroundColor(Color.parseColor("#ffffff"));
                }

                firstAvatarActivity.selectedPosition=position;
                // The tapped cell is on screen, so its position minus first gives its child index.
                firstAvatarActivity.gridView.getChildAt(firstAvatarActivity.selectedPosition-first).setBackgroundColor(Color.parseColor("#18A608"));

            }
        });

        return convertView;
    }
}
