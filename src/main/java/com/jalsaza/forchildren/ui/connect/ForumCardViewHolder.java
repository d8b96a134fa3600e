/*
 * Holds the views of one forum card, found once by ID in the row's item view so an adapter can
 * fill them without repeated lookups; click handling goes to BaseClickableViewHolder with the
 * given listener.
 */
package com.jalsaza.forchildren.ui.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class ForumCardViewHolder extends BaseClickableViewHolder {
    public TextView title;
    public TextView updated;
    public TextView topics;
    public TextView posts;
    public View divider;
    public ImageView badge;

    /**
     * findViewById returns null for an ID absent from the layout, which would leave that field
     * null.
     */
    public ForumCardViewHolder (View itemView, ViewHolderClickListener viewHolderClickListener) {
        super(itemView, viewHolderClickListener);

        title = itemView.findViewById(R.id.txtTitle);
        updated = itemView.findViewById(R.id.txtUpdated);
        topics = itemView.findViewById(R.id.txtTopics);
        posts = itemView.findViewById(R.id.txtPosts);
        divider = itemView.findViewById(R.id.vwDivider);
        badge = itemView.findViewById(R.id.imgBadge);
    }
}
