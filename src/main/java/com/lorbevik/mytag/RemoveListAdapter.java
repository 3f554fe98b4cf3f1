/*
 * Shows each tag in the remove list with a checkbox, a rounded image, its name and a two-colour
 * status line. Checkbox state lives in the static RemoveTagFragment.selected array indexed by
 * position. The adapter only reads and flips entries there, so the fragment sees the user's picks
 * through that array. Status reads Active in green for any nonzero alert and Inactive in red for
 * alert 0.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class RemoveListAdapter extends BaseAdapter {

    TagInfo2[] items ;
    private LayoutInflater inflater = null;
    private Activity activity;

    RemoveListAdapter(Activity activity , TagInfo2[] items )
    {
        this.activity = activity ;
        this.items = items ;
    }

    /**
     * Colours the first limit characters black and the rest with color. limit must lie within 0 to
     * str.length(), or setSpan throws.
     */
    public SpannableString colorizeText(String str , int limit , int color)
    {
        SpannableString spannable = new SpannableString(str);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, limit, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color),limit, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;

        return spannable ;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.removelistitem, null);

        CheckBox selected = (CheckBox) convertView.findViewById(R.id.radioremove);
        // The listener and the check are set on every bind, so a recycled checkbox shows and
        // toggles the flag for its current position. RemoveTagFragment.selected must be at least
        // as long as items.
        selected.setChecked(RemoveTagFragment.selected[position]);
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveTagFragment.selected[position] = !( RemoveTagFragment.selected[position] ) ;
            }
        });


        final ImageView imagelist =(ImageView) convertView.findViewById(R.id.listitemimage);

        // Only imageType 1 sets a bitmap. For other types, and when decoding or rounding throws,
        // the view keeps whatever image it already had.
        if( items[position].imageType == 1) {

            try {
                imagelist.setImageBitmap(BitmapUtils.getRoundedBitmap(AppUtils.decodeBitmap(items[position].image) , 500));
            }catch (Exception e)
            {

            }
        }

        ButtonStyler styler = new ButtonStyler(activity);

        TextView labellist = (TextView) convertView.findViewById(R.id.tagname);
        styler.applyLightFont(labellist);
        TextView statuslist = (TextView) convertView.findViewById(R.id.tagstatus);
        labellist.setText(items[position].name);

        String status = "Status : Inactive";
        int color = Color.RED;

        int alert = items[position].alert;

        // alert 0 means Inactive. Every other value, including a negative one, counts as Active.
        if (alert == 0)
        {
            status = "Status : Inactive";
            color = Color.RED;
        }
        else
        {
            status = "Status : Active";
            color = Color.GREEN;
        }

        // 9 is the length of the "Status : " prefix. For "Status : Active", the prefix stays black
        // and only "Active" takes the colour.
        statuslist.setText( colorizeText( status , 9 , color ) );

        return convertView;

    }
}
