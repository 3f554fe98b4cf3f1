/*
 * Lists tags for transfer. Each row has an EditText, a transfer button, a rounded image and the
 * tag name. Tapping the button stores that row's tag in the static
 * TransferSingleFragment.selectedTag and then replaces the content of R.id.your_placeholder with a
 * new TransferSingleFragment. The fragment finds its tag through that static field. context
 * supplies both the font styler and the fragment manager.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class TransferListAdapter extends BaseAdapter {

    TagInfo2[] items ;
    private LayoutInflater inflater = null;
    private Activity activity;
    public final int limit = 5 ;
    Context context;


    TransferListAdapter(Activity activity, TagInfo2[] items , Context context)
    {
        this.activity = activity ;
        this.items = items ;
        this.context = context ;
    }

    @Override
    public int getCount() {
        return items.length ;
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
            convertView = inflater.inflate(R.layout.transferlistitem, null);

        final EditText contact_number = (EditText) convertView.findViewById(R.id.getmobileno);
        ButtonStyler buttonStyler = new ButtonStyler(context);
        buttonStyler.applyLightFont(contact_number);

        contact_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


        ImageView transferbtn = (ImageView) convertView.findViewById(R.id.transferbtn);
        transferbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectedTag is set before the transaction so it is in place when the new
                // fragment runs. position is the one captured when this row was last bound.
                TransferSingleFragment.selectedTag = items[ position ];
                // context must be an android.support.v4.app.FragmentActivity instance, otherwise this cast throws
                // ClassCastException.
                android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity)context;
                android.support.v4.app.FragmentTransaction transaction =  activity.getSupportFragmentManager().beginTransaction();
                TransferSingleFragment transferSingleFragment = new TransferSingleFragment();
                transaction.replace(R.id.your_placeholder, transferSingleFragment);
                // commit schedules the replace on the main thread instead of running it
                // immediately.
                transaction.commit();

            }
        });

        final ImageView imagelist =(ImageView) convertView.findViewById(R.id.listitemimage);
        // Only imageType 1 sets the image. For other types, the view keeps whatever image it
        // already had.
        if( items[position].imageType == 1)
            imagelist.setImageBitmap(BitmapUtils.getRoundedBitmap(AppUtils.decodeBitmap(items[position].image), 500));

        TextView labellist = (TextView) convertView.findViewById(R.id.tagname);
        buttonStyler.applyLightFont(labellist);
        labellist.setText(items[position].name);

        return convertView;
    }
}
