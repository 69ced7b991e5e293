/*
 * Backs a RecyclerView of stations with drag-to-reorder, filtering by name and a single
 * highlighted selection. items is the list currently shown, while allItems is an unfiltered
 * snapshot that the filter searches. The selection is kept both as a station and as a position;
 * moving rows and publishing filter results recompute the position from the station. Taps go to
 * the OnItemClickListener, and favorite taps write through RadioDao and swap the button image.
 */
package com.welsavo.online.mobile.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welsavo.online.R;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.model.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RadioRecyclerAdapter extends RecyclerView.Adapter implements
        DraggableItemAdapter, Filterable {

    public interface OnItemClickListener {

        void onItemClick(Station station);
    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The constructor keeps the caller's list itself, so addItem, onMoveItem and clear change that
     * list directly.
     */
    private List<Station> items;
    /**
     * Unfiltered snapshot that the filter searches; clear() drops it, so the next filtering takes
     * it from the rows shown then.
     */
    private List<Station> allItems;
    private OnItemClickListener listener;
    private final DisplayImageOptions imageOptions;
    private final RadioFilter filter;
    /**
     * NO_POSITION (-1) means no row is highlighted.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private Station selectedRadio;

    public RadioRecyclerAdapter(Context context, List<Station> items, OnItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // The snapshot is a copy, so later edits to items do not reach it until a filter result
        // replaces items.
        this.allItems = new ArrayList<>(this.items);
        this.listener = listener;

        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_headphone_w)
                .showImageForEmptyUri(R.drawable.img_headphone_w)
                .showImageOnFail(R.drawable.img_headphone_w)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        filter = new RadioFilter();

        // Stable ids come from getItemId, which uses the station id.
        setHasStableIds(true);
    }

    private void showUnavailableToast(View view) {
        Toast.makeText(context, context.getString(R.string.app_radio_unavailable), Toast.LENGTH_LONG).show();
    }

    private void notifyItemSelected(Station radio, View view) {
        // The haptic tick runs before the listener, so it happens even if the listener switches
        // screens.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        listener.onItemClick(radio);
    }

    private void toggleFavorite(Station radio, View view) {
        if (radio.isFavorite()) {
            RadioDao.FavoriteActions.removeFavorite(context, radio);
        } else {
            RadioDao.FavoriteActions.addFavorite(context, radio);
        }

        ((ImageView) view).setImageResource(radio.isFavorite() ? R.drawable.img_btn_favorite_on : R.drawable.img_btn_favorite_w);
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getStationId();
    }

    public RadioItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.a_radio_list_item, parent, false);
        return new RadioItemViewHolder(itemView);
    }
    
    public void bindViewHolder(RadioItemViewHolder holder, int position) {
        Station radio = items.get(position);

        String name = radio.getName();
        holder.nameView.setText(name);

        // status 2 shows the error button for a station that cannot be played
        if (2 == radio.getState()) {
            holder.errorButton.setVisibility(View.VISIBLE);
        } else {
            holder.errorButton.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(radio.getLogoUrl(), holder.logoView, imageOptions);

        // All three listeners are rebound on every bind because they capture this position's
        // station.
        holder.errorButton.setOnClickListener(v -> RadioRecyclerAdapter.this.showUnavailableToast(v));
        holder.favoriteButton.setImageResource(radio.isFavorite() ? R.drawable.img_btn_favorite_on : R.drawable.img_btn_favorite_w);
        holder.favoriteButton.setOnClickListener(v -> RadioRecyclerAdapter.this.toggleFavorite(radio, v));
        holder.itemView.setOnClickListener(v -> RadioRecyclerAdapter.this.notifyItemSelected(radio, v));
        // Only the row at selectedPosition is marked selected; all others are cleared, which
        // resets recycled rows.
        holder.itemView.setSelected(selectedPosition == position);
    }
    
    public void addItem(Station item) {
        // Appends to the shown list only, without notifying the RecyclerView and without touching
        // allItems.
        items.add(item);
    }
    
    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return canDrag((RadioItemViewHolder) holder, position, x, y);
    }
    
    public boolean canDrag(RadioItemViewHolder holder, int position, int x, int y) {
        // Every row may start a drag from any touch point.
        return true;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RadioItemViewHolder) holder, position);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return getItemDraggableRange((RadioItemViewHolder) holder, position);
    }
    
    public ItemDraggableRange getItemDraggableRange(RadioItemViewHolder holder, int position) {
        // Null means no limited range: a row may be dropped anywhere in the list.
        return null;
    }

    /**
     * Moves an item and keeps the selection on the same station.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        List<Station> items = getItems();
        // The selected station is read before the move so its new position can be found
        // afterwards.
        Station selected = selectedPosition != RecyclerView.NO_POSITION ? items.get(selectedPosition) : null;
        Station item = items.remove(fromPosition);
        items.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
        if (selected != null) {
            // For [A,B,C,D] with C selected at 2, moving 0 to 3 gives [B,C,D,A], so C is now at 1;
            // the old row 2 and the new row 1 are both refreshed.
            int selectedPos = items.indexOf(selected);
            notifyItemChanged(selectedPosition);
            selectedPosition = selectedPos;
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop target is accepted.
        return true;
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) { }

    public List<Station> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
        // After items is emptied, the shared snapshot is dropped rather than kept.
        allItems = null;
    }

    public void selectItem(Station radio) {
        int position = items.indexOf(radio);
        // The old position is refreshed first so its highlight is cleared; if the station is not
        // shown, the new position is -1.
        notifyItemChanged(selectedPosition);
        selectedRadio = radio;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public static class RadioItemViewHolder extends AbstractDraggableItemViewHolder {
        
        protected View itemView;
        protected TextView nameView;
        protected ImageView logoView;
        protected ImageButton errorButton;
        protected ImageButton favoriteButton;

        public RadioItemViewHolder(View view) {
            super(view);
            this.itemView = view;
            nameView = (TextView) view.findViewById(R.id.name);
            logoView = (ImageView) view.findViewById(R.id.logo);
            errorButton = (ImageButton) view.findViewById(R.id.error);
            favoriteButton = (ImageButton) view.findViewById(R.id.favorite);
        }
    }

    /**
     * Filters stations by name, case-insensitively.
     */
    private class RadioFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence searchTerm) {
            final FilterResults filterResults = new FilterResults();
            final List<Station> filteredList = new ArrayList<>();

            // Rebuilt only if absent; otherwise the snapshot is reused.
            if (allItems == null) {
                allItems = new ArrayList<>(items);
            }

            if (searchTerm == null || searchTerm.length() == 0) {
                filterResults.count = allItems.size();
                // An empty term hands back the snapshot itself, not a copy, so once published,
                // edits to items also change allItems.
                filterResults.values = allItems;
            } else {
                final Locale locale = Locale.getDefault();
                // Both sides are lowercased with the default locale, so "bbc" matches "BBC Radio"
                // as a substring.
                final String filterPattern = searchTerm.toString().toLowerCase(locale);
                final int count = allItems.size();

                Station item;
                for (int i = 0; i < count; i++) {
                    item = allItems.get(i);
                    if (item.getName().toLowerCase(locale).contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list; selectedPosition follows the selected station, or is -1
            // while that station is filtered out.
            items =  (ArrayList<Station>) results.values;
            selectedPosition = items.indexOf(selectedRadio);
            // A full refresh is used because filtering can add or remove rows anywhere in the
            // list.
            notifyDataSetChanged();
        }
    }
}
