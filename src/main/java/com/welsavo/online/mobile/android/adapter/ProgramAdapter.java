/*
 * Fills programme list rows with the title, the formatted start time, a duration computed from the
 * start and end times, and the station logo. Each inflated row keeps a holder in its tag, so the
 * child views are looked up only once per row and reused when the row is recycled.
 */
package com.welsavo.online.mobile.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welsavo.online.R;
import com.welsavo.online.mobile.android.model.Programme;
import com.welsavo.online.mobile.android.util.DateFormats;
import com.welsavo.online.mobile.android.util.MediaUtils;

import java.util.List;

public class ProgramAdapter extends ArrayAdapter<Programme> {
    
    /**
     * Shared by all rows: a headphone placeholder while loading, for an empty URI and on failure;
     * memory and disk caching; RGB_565 uses 2 bytes per pixel instead of 4.
     */
    private final DisplayImageOptions imageOptions;
    private int layoutResource;

    public ProgramAdapter(Activity activity, int resource, int textViewResourceId, List<Programme> objects) {
        super(activity, resource, textViewResourceId, objects);
        // Rows are inflated from textViewResourceId, not from resource.
        this.layoutResource = textViewResourceId;

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_headphone)
                .showImageForEmptyUri(R.drawable.img_headphone)
                .showImageOnFail(R.drawable.img_headphone)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Programme program = getItem(position);
        ProgramViewHolder holder;

        if (convertView == null) {
            // Holder creation runs only for a freshly inflated row; recycled rows take the holder
            // from their tag.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, null);
            
            holder = new ProgramViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.name);
            holder.startTimeView = (TextView) convertView.findViewById(R.id.start_time);
            holder.durationView = (TextView) convertView.findViewById(R.id.duration);
            holder.logoView = (ImageView) convertView.findViewById(R.id.logo);

            convertView.setTag(holder);

        } else {
            holder = (ProgramViewHolder) convertView.getTag();
        }

        // Duration in milliseconds: a programme from 10:00 to 11:30 gives 5,400,000 ms, which
        // MediaUtils.formatDuration turns into display text.
        String duration = MediaUtils.formatDuration(program.getEndTime().getTime() - program.getStartTime().getTime());

        holder.titleView.setText(program.getTitle());
        holder.startTimeView.setText(DateFormats.displayFormat.format(program.getStartTime()));
        holder.durationView.setText(duration);

        // A logo load is started only when the programme has a station.
        if (program.getStation() != null) {
            ImageLoader.getInstance().displayImage(program.getStation().getLogoUrl(), holder.logoView, imageOptions);
        }
        
        return convertView;
    }
    
    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private class ProgramViewHolder {
        
        public TextView titleView;
        public TextView startTimeView;
        public TextView durationView;
        public ImageView logoView;
    }
    
}
