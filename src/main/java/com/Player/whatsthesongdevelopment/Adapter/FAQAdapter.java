/*
 * Shows a list of FAQ entries as expandable cards, where each row shows a header and hides its
 * content until the header is tapped. The adapter keeps the caller's list by reference and reads
 * it at bind time. It uses the Activity only to load the arrow drawables. Binding resets each row
 * to closed, and the header's click listener then toggles the content's visibility and swaps the
 * right-pointing arrow for a down-pointing one.
 */
package com.Player.whatsthesongdevelopment.Adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Model.FAQModel;

import java.util.List;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.MyViewHolder> {

    /**
     * Backing list shared with the caller; its size gives the row count.
     */
    private List<FAQModel> faqModelList;
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * These views are looked up once per holder so that binding need not search the layout
         * again.
         */
        private TextView faq_header,faq_content;
        View view;

        public MyViewHolder(View view) {
            super(view);
            faq_header = view.findViewById(R.id.faq_header);
            faq_content = view.findViewById(R.id.faq_content);
        }

        public void setOnClickListener(View.OnClickListener listener){
            view.setOnClickListener(listener);
        }
    }


    public FAQAdapter(List<FAQModel> faqModelList, Activity activity) {
        this.faqModelList = faqModelList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_faq, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        FAQModel faqModel = faqModelList.get(position);

        holder.faq_header.setText(faqModel.getFaq_header());
        // A recycled row starts closed again, as card_faq declares it.
        holder.faq_content.setVisibility(View.GONE);
        // Restores the closed-state arrow at its intrinsic size, so a recycled row that was open
        // does not keep the down arrow.
        holder.faq_header.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);

        holder.faq_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The view's current visibility is the only open or closed state; nothing is
                // stored per item, so a row opened, scrolled away and rebound comes back closed.
                if (holder.faq_content.getVisibility()==View.VISIBLE){

                    holder.faq_content.setVisibility(View.GONE);
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_right_arrow);
                    // On the click path the arrow is sized at a fixed 60 by 60 pixels, unlike the
                    // intrinsic bounds used when binding.
                    drawable.setBounds(0, 0, 60, 60);
                    holder.faq_header.setCompoundDrawables(null, null, drawable, null);

                }else {

                    holder.faq_content.setVisibility(View.VISIBLE);
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_down_arrow);
                    drawable.setBounds(0, 0, 60, 60);
                    holder.faq_header.setCompoundDrawables(null, null, drawable, null);
                }

            }
        });

        // The content text is set on every bind even while hidden, so opening a recycled row shows
        // the current entry's text.
        holder.faq_content.setText(faqModel.getFaq_content());

    }

    @Override
    public int getItemCount() {
        return faqModelList.size();
    }

}
