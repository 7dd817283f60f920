/*
 * Shows search suggestions as a scrolling list, one search_list row per SearchSuggestions entry,
 * with the suggestion's title in the row's text view. Each row reports two actions through
 * onItemClickListener: tapping the title sends the suggestion to onItemClick, and tapping the
 * autofill view sends it to onFillClick. The caller's list is kept by reference, so the caller
 * changes that list and then notifies the adapter for the rows to update.
 */
package com.Player.whatsthesongdevelopment.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Model.SearchSuggestions;

import java.util.List;

public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.MyViewHolder> {


    private List<SearchSuggestions> suggestionsList;
    private SearchSuggestions suggestions;
    private final onItemClickListener onItemClick;
    private Activity activity;

    /**
     * Row views are looked up once when the holder is created, so binding only sets text and
     * listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
       public TextView text,history, autofill;
        View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            text = view.findViewById(R.id.text);

            autofill = view.findViewById(R.id.autofill);
            history = view.findViewById(R.id.history);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }

    }

    /**
     * The list is stored without a copy, and its size and order decide the rows.
     */
    public SuggestionsAdapter(List<SearchSuggestions> suggestionsList, Activity activity, onItemClickListener onItemClick) {
        this.suggestionsList = suggestionsList;
        this.onItemClick = onItemClick;
        this.activity = activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Listeners are set again on every bind because holders are reused across positions. Each
        // listener captures the suggestion for the current position, so a recycled row never
        // reports its old item.
        final SearchSuggestions suggestion = suggestionsList.get(position);
        holder.text.setText(suggestion.getTitle());

        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(suggestion);
            }
        });
        holder.text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false marks the long press as not consumed.
                holder.text.animate();
                return false;
            }
        });

        holder.autofill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onFillClick(suggestion);
            }
        });

    }

    @Override
    public int getItemCount() {
        return suggestionsList.size();
    }

    /**
     * The caller implements this. Both methods receive the SearchSuggestions instance that was
     * bound to the tapped row.
     */
    public interface onItemClickListener {

        void onItemClick(SearchSuggestions suggestion);
        void onFillClick(SearchSuggestions suggestion);

    }
}
