/*
 * Fills station list rows with the name, the logo, an error button shown when the station's state
 * is 2, and a favorite toggle that can be hidden for the whole adapter. Tapping the error button
 * shows a toast. Tapping the favorite button adds or removes the station through RadioDao and then
 * sets the button's pressed state from the station's flag.
 */
package com.welsavo.online.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.model.Station;
import com.welsavo.online.mobile.android.util.BitmapLoader;

import java.util.List;

public class RadioAdapter extends ArrayAdapter<Station> {
    
    private int layoutResource;
    /**
     * Fixed at construction, so every row either shows or hides the favorite button.
     */
    private boolean hideFavorites;
    
    public RadioAdapter(Context context, int resource, int textViewResourceId, List<Station> objects, boolean hideFavorites) {
        super(context, resource, textViewResourceId, objects);
        this.layoutResource = textViewResourceId;
        this.hideFavorites = hideFavorites;
    }
    
    private void showUnavailableToast(View v) {
        Toast.makeText(getContext(), getContext().getString(R.string.app_radio_unavailable), Toast.LENGTH_LONG).show();
    }
    
    private void toggleFavorite(Station radio, View v) {
        if (radio.isFavorite()) {
            RadioDao.FavoriteActions.removeFavorite(getContext(), radio);
        } else {
            RadioDao.FavoriteActions.addFavorite(getContext(), radio);
        }
        // The pressed state follows whatever isFavorite reports after the RadioDao call, not the
        // value read before it.
        v.setPressed(radio.isFavorite());
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Station radio = getItem(position);
        RadioViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, null);
            
            holder = new RadioViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
            holder.errorButton = (ImageButton) convertView.findViewById(R.id.error);
            // Set once per inflated row because the toast does not depend on which station the row
            // shows.
            holder.errorButton.setOnClickListener(v -> RadioAdapter.this.showUnavailableToast(v));
            holder.favoriteButton = (ImageButton) convertView.findViewById(R.id.favorite);
            
            convertView.setTag(holder);
            
        } else {
            holder = (RadioViewHolder) convertView.getTag();
        }
        
        holder.nameView.setText(radio.getName());
        
        // status 2 shows the error button for a station that cannot be played
        if (2 == radio.getState()) {
            holder.errorButton.setVisibility(View.VISIBLE);
        } else {
            holder.errorButton.setVisibility(View.GONE);
        }
        
        BitmapLoader.display(radio.getLogoUrl(), holder.logoView);
        
        if (hideFavorites) {
            // Nothing sets the button back to visible, which matches hideFavorites being fixed for
            // the adapter.
            holder.favoriteButton.setVisibility(View.GONE);
        } else {
            holder.favoriteButton.setPressed(radio.isFavorite());
            // Rebound on every bind because the lambda captures this row's station; a recycled row
            // would otherwise toggle the station it showed before.
            holder.favoriteButton.setOnClickListener(v -> RadioAdapter.this.toggleFavorite(radio, v));
        }
        
        return convertView;
    }
    
    private class RadioViewHolder {
        
        public TextView nameView;
        public ImageView logoView;
        public ImageButton errorButton;
        public ImageButton favoriteButton;
    }
    
}
