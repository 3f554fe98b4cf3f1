/*
 * Binds tag rows in a RecyclerView and, on a short tap, highlights that row and shows the tag's
 * stored location on the shared map in LocateTagFragment. Each row takes its name from names and
 * its thumbnail, alert mode and address from tags at the same position, so tags must be at least
 * as long as names. selectedPosition and selectedView carry the single highlighted row across
 * binds and taps. bindHolder installs a fresh tap listener on every bind, and that listener moves
 * the highlight and then calls showOnMap with the tapped tag's address.
 */
package com.lorbevik.mytag;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class LocateListAdapter extends RecyclerView.Adapter {

    /**
     * The row view last highlighted. The next short tap clears its locate_layout background before
     * it highlights the new row. It is set again whenever the selected position is rebound.
     */
    View selectedView = null  ;
    /**
     * -1 means no row is selected, and the next tap then skips clearing an earlier highlight.
     */
    int selectedPosition = -1 ;

    ArrayList<String> names ;
    ArrayList<Integer> ids ;
    Context context;
    TagInfo2[] tags ;

    public LocateListAdapter(Context context , ArrayList<String> names , ArrayList<Integer> ids , TagInfo2[] tags)
    {
        this.context = context ;
        this.names = names ;
        this.ids = ids;
        this.tags = tags ;
        selectedView = null  ;
        selectedPosition = -1 ;
    }

    @Override
    public int getItemCount() {
        // The row count comes from names only. tags is indexed with the same position, so a tags
        // array shorter than names throws during bind.
        return names.size();
    }

    /**
     * Called from onCreateViewHolder. attachToRoot is false because the RecyclerView adds the row
     * view itself.
     */
    public LocateViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.locate_list_item_new, parent, false);
        return new LocateViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates LocateViewHolder instances.
        bindHolder( (LocateViewHolder)holder , position );
    }

    public void bindHolder(LocateViewHolder holder, final int position){

        holder.speciesText.setText( names.get(position) );

        // The thumbnail is decoded from tags[position].image on every bind, with no cache, so
        // scrolling back to a row decodes it again.
        Bitmap img_bitmap  =  AppUtils.decodeBitmap( tags[position].image );
        holder.thumbnail.setImageBitmap(img_bitmap);

        // Only alert values 2 and 1 get their own background and label. Every other value,
        // including 0 or an unknown code, falls through to the off style.
        if( tags[position].alert  == 2 )
        {
            holder.speciesLayout.setBackgroundResource( R.drawable.locate_1 );
            holder.modeText.setText("Approach Mode");
        }
        else if( tags[position].alert == 1 )
        {
            holder.speciesLayout.setBackgroundResource( R.drawable.locate_2 );
            holder.modeText.setText("Away Mode");
        }
        else{
            holder.speciesLayout.setBackgroundResource(R.drawable.locate_3);
            holder.modeText.setText("Off Mode");
        }


        // Recycled holders may carry another row's highlight, so every non-selected position gets
        // the blank background on its locate layout, and the selected one the highlight and the
        // place the next tap clears.
        if( position != selectedPosition )
            holder.itemView.setBackgroundResource( R.drawable.locate_blank_back );
        else {
            holder.itemView.setBackgroundResource( R.drawable.locate_sele_back );
            selectedView = holder.itemView;
        }





        // Each bind replaces the holder's previous listener. pos comes from the holder's layout
        // position at click time, not from the position captured here.
        holder.setListener(new ItemSelectionListener() {
            @Override
            public void onItemSelected(View v, int pos , boolean isLongClick) {

                // Long clicks arrive here with isLongClick true and are dropped, although the
                // holder has already consumed them.
                if( isLongClick == false ) {

                    try {
                        // At -1 there is no earlier highlight to clear. An exception in this block
                        // is only printed, and the map is still updated below.
                        if (selectedPosition != -1)
                            selectedView.findViewById(R.id.locate_layout).setBackgroundResource(R.drawable.locate_blank_back);

                        selectedPosition = pos;
                        v.findViewById(R.id.locate_layout).setBackgroundResource(R.drawable.locate_sele_back);
                        selectedView = v;
                    }catch(Exception e)
                    {
                        System.out.print( e.getCause() );
                    }
                    showOnMap( tags[pos].address );
                }
            }
        });

    }

    /**
     * Redraws the map for one tag and clears every existing marker first. It then looks through
     * the stored locations for the first entry that has this address and a latitude different from
     * its longitude, and places a red marker there titled with the stored tag's name. The camera
     * then moves to that point at zoom 18, or to the fixed starting coordinate if nothing matched.
     * Any exception, including one from a null googleMap, ends the method without a message.
     */
    public void showOnMap(String address)
    {

        try{

            GoogleMap map =  LocateTagFragment.googleMap ;
            map.clear();

            // This is the camera target when locations is null, empty or has no matching entry.
            LatLng userLocation = new LatLng(28.637733, 77.305703);

            TagInfo2 single;
            TagStorage tagStorage = new TagStorage(context);
            TagLocation[] locations = tagStorage.getLocations();

            if (locations != null && locations.length != 0) {
                int i = 0;
                for (i = 0; i < locations.length; i++) {
                    // Entries whose latitude equals their longitude are skipped before the address
                    // is compared.
                    if (locations[i].latitude != locations[i].longitude) {

                        if (!address.equals(locations[i].address))
                            continue;

                        userLocation = new LatLng(locations[i].latitude, locations[i].longitude);
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.locationred);

                        try {
                            // If the tag lookup fails, only the marker is lost. userLocation is
                            // already set, so the camera still moves to the found coordinate.
                            single = tagStorage.getTag(locations[i].address);
                            String name = single.name;
                            map.addMarker(new MarkerOptions().position(userLocation).title(name).icon(icon));
                        } catch (Exception e) {
                            System.out.print(e.getMessage());
                        }
                        break;
                    }
                }

                // The loop leaves i at locations.length only when no entry matched. With three
                // locations and a match at index 1, the break leaves i at 1 and no toast appears.
                // With no match, i ends at 3 and the toast shows. A null or empty list shows no
                // toast.
                if (i == locations.length)
                {
                    Toast.makeText(context, "No information regarding your MYTAG.", Toast.LENGTH_SHORT).show();
                }
            }

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 18));
            // The my-location layer is turned on when either fine or coarse location permission is
            // granted. If neither is granted, nothing is changed.
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED
                    && android.support.v4.app.ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {

            } else {
                map.setMyLocationEnabled(true);
            }
        }catch (Exception e)
        {

        }


    }

    /**
     * RecyclerView calls this to create rows. viewType is passed on, but createHolder does not use
     * it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent , viewType);
    }


    // View Holder Class

        public static class LocateViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener , View.OnLongClickListener{

            public ImageView thumbnail ;
            public TextView speciesText ;
            public LinearLayout speciesLayout;
            public LinearLayout selectedLayout ;
            public TextView modeText;
            /**
             * Set by bindHolder on each bind. Both click handlers forward to it.
             */
            private ItemSelectionListener listener;

            public LocateViewHolder( View itemView)
            {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
                speciesText = (TextView) itemView.findViewById(R.id.tv_species);
                modeText = (TextView) itemView.findViewById(R.id.tag_mode);
                speciesLayout = (LinearLayout) itemView.findViewById(R.id.lay_species);
                selectedLayout = (LinearLayout) itemView.findViewById(R.id.selected);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);

            }

            public void setListener(ItemSelectionListener listener)
            {
                this.listener = listener ;
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the row's position in the current layout, and it is
                // passed on as pos.
                listener.onItemSelected(v , getLayoutPosition() ,false);
            }

            @Override
            public boolean onLongClick(View v) {
                listener.onItemSelected(v, getLayoutPosition() , true );
                // Returning true marks the long click as consumed, so no ordinary click follows
                // it.
                return true;
            }

        }
}
