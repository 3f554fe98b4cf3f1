/*
 * Fills a list of notification rows from a fixed array. Each row shows the tag name in a light
 * font, a blurred copy of the tag image, the message, and how long ago the notification arrived.
 * Unread rows show a marker strip whose rounded shape depends on the read state of the next row,
 * so a run of unread rows shares one marker. formatTimeAgo turns a stored epoch-seconds string
 * into elapsed seconds, and formatElapsed renders that in the coarsest whole unit.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NotificationListAdapter extends BaseAdapter {

    NotificationItem2[] items;
    Activity activity;
    private LayoutInflater inflater = null;

    NotificationListAdapter(Activity activity , NotificationItem2[] items)
    {
        this.activity = activity ;
        this.items = items ;
    }

    /**
     * Truncates to a single unit. 59 gives "59s ago" and 61 gives "1 m ago". 3700 gives 61
     * minutes, so hour 1 and "1h ago". 90000 gives hour 25, so "1 d ago". A negative input such as
     * -30 leaves min at 0 and returns "-30s ago".
     */
    String formatElapsed(Long elapsedSec)
    {
        Long  sec = elapsedSec % 60 ;
        Long min = elapsedSec /60 ;

        if( min >= 60 )
        {
            Long hour = min/60 ;
            min = min % 60 ;
            if(hour >= 24)
            {
                Long days = hour/24 ;
                return days +" d ago";
            }
            return hour+"h ago";
        }
        else
        {
            if( min > 0 )
                return min + " m ago";
            else
                return elapsedSec+"s ago";
        }
    }

    public String  formatTimeAgo(String time)
    {
        // time must be decimal epoch seconds, and currentTimeMillis is divided by 1000 to match. A
        // null or non-numeric string lands in the catch and the row shows N/A.
        Long currentTime = System.currentTimeMillis() / 1000L ;
        Long elapsed = 0L ;
        try{
            elapsed = currentTime - Long.parseLong(time) ;
            return formatElapsed(elapsed);
        }catch (Exception ee)
        {
            ee.printStackTrace();
            return "N/A";
        }

    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once and kept. A row is inflated only when the list passes no
        // recycled view to reuse.
        if(inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.notificationlistitem, null);

        ButtonStyler styler = new ButtonStyler(activity);

        ImageView tag_image =(ImageView) convertView.findViewById(R.id.tag_image);
        TextView tag_name = (TextView) convertView.findViewById(R.id.tag_name);
        TextView time_ago = (TextView) convertView.findViewById(R.id.time);
        TextView message = (TextView ) convertView.findViewById(R.id.detecttype);
        LinearLayout layRead = (LinearLayout) convertView.findViewById(R.id.lay_read);

        // Read rows hide the strip with INVISIBLE rather than GONE, so the row keeps the strip's
        // space.
        if( items[position].isRead == false ) {

            layRead.setVisibility(View.VISIBLE);
            // Consecutive unread rows share one marker. The top row gets rounded_corner_left when
            // it is alone or followed by a read row, and rounded_corner otherwise. A lower row
            // gets rounded_corner_bottom when it ends the run or the list, and the layout's
            // rounded_corner_left otherwise, as on a newly inflated row.
            if (position == 0) {

                // Example with read states [false, false, true]: row 0 gets rounded_corner because
                // row 1 is unread, and row 1 gets rounded_corner_bottom because row 2 is read.
                if( items.length == 1)
                {
                    layRead.setBackgroundResource(R.drawable.rounded_corner_left);
                }
                else if( position < items.length-1 && items[position+1].isRead == true)
                    layRead.setBackgroundResource(R.drawable.rounded_corner_left);
                else
                    layRead.setBackgroundResource(R.drawable.rounded_corner);

            }
            else if (position < items.length - 1 && items[position + 1].isRead == true)
                layRead.setBackgroundResource(R.drawable.rounded_corner_bottom);
            else if( position+1 == items.length )
                layRead.setBackgroundResource(R.drawable.rounded_corner_bottom);
            else
                layRead.setBackgroundResource(R.drawable.rounded_corner_left);
        }else
        {
            layRead.setVisibility(View.INVISIBLE);
        }



        styler.applyLightFont(tag_name);

        tag_name.setText(items[position].tagName);
        time_ago.setText(formatTimeAgo(items[position].time));
        message.setText(items[position].message);

        Bitmap bitmap = AppUtils.decodeBitmap(items[position].image);
        // Each bind decodes the image again and passes it to blur with 15. Nothing is cached
        // between calls.
        Bitmap blurBitmap = Scrolling_Floating_Action_Button.BlurHelper.blur(bitmap, 15);
        tag_image.setImageBitmap( blurBitmap );

        return convertView;
    }
}
