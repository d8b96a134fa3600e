package com.jalsaza.forchildren.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes the whole item view clickable and reports the adapter position to the listener.
 */
public class BaseClickableViewHolder extends RecyclerView.ViewHolder {
    public BaseClickableViewHolder(View itemView, final ViewHolderClickListener viewHolderClickListener) {
        super(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read when the click happens, not captured at bind, so it
                // stays correct after items move; a row being removed has none and is ignored.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    viewHolderClickListener.onItemClick(position);
                }
            }
        });
    }
}
