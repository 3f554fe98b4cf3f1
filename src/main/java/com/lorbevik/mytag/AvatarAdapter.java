/*
 * Feeds a list or grid with one row per avatar, pairing each image resource id with the name at
 * the same index, and highlights the picked row. The pick itself lives in the static
 * AvatarFragment.selectedIndex, which getView reads to choose each row's background and the click
 * handler writes. selectedView remembers the row last drawn or tapped as selected, so a later tap
 * can blank it before marking the new one.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AvatarAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    int[] avatarIds;
    String[] avatarNames;
    /**
     * Stays null until a row at the selected index is drawn or tapped.
     */
    View selectedView=null;
    /**
     * Both arrays are read at the same position, so avatarNames needs at least as many entries as
     * avtarIds.
     */
    AvatarAdapter(Activity activity, int [] avtarIds,String[] avatarNames){
        this.activity=activity;
        this.avatarIds=avtarIds;
        selectedView=null;
        this.avatarNames=avatarNames;
    }
    @Override
    public int getCount() {
        return avatarIds.length;
    }

    @Override
    public Object getItem(int position) {
        return avatarIds[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // The inflater is fetched once, on the first call, and reused for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its old background, which is why both branches below set one.
        if (view == null)
            view = inflater.inflate(R.layout.avtar_list_item, null);

        ImageView img = (ImageView) view.findViewById(R.id.gridimage);
        final LinearLayout avatarLayout = (LinearLayout) view.findViewById(R.id.avtar_layout);

        TextView name = (TextView)view.findViewById(R.id.name);

        name.setText(avatarNames[position]);
        img.setImageResource(avatarIds[position]);
        if(AvatarFragment.selectedIndex==position){
            avatarLayout.setBackground(android.support.v4.content.ContextCompat.getDrawable(activity.getApplicationContext(),R.drawable.avtar_selected_back));
            // The row now showing the pick is the one the next tap clears.
            selectedView=view;
        }else{
            avatarLayout.setBackground(android.support.v4.content.ContextCompat.getDrawable(activity.getApplicationContext(),R.drawable.avtar_blank_back));
        }
        // The anonymous listener can capture only final locals, so the row is copied here to
        // become selectedView on tap.
        final View row =view;
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Any exception in these steps ends the handler before selectedIndex changes,
                    // and the cause is printed.
                    if(AvatarFragment.selectedIndex!=-1){
                        selectedView.findViewById(R.id.avtar_layout).setBackground(android.support.v4.content.ContextCompat.getDrawable(activity.getApplicationContext(),R.drawable.avtar_blank_back));
                    }
                    AvatarFragment.selectedIndex=position;
                    avatarLayout.setBackground(android.support.v4.content.ContextCompat.getDrawable(activity.getApplicationContext(),R.drawable.avtar_selected_back));
                    selectedView=row;
                }catch (Exception ex){
                    System.out.print(ex.getCause());
                }
            }
        });
        return view;
    }
}
