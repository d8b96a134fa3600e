/*
 * Finds a topic card's title, posts, views and updated text views, plus its divider and badge,
 * once in the constructor and exposes them as public fields. An adapter fills them on each bind,
 * and clicks go to the listener through BaseClickableViewHolder.
 */
package com.jalsaza.forchildren.ui.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class TopicCardViewHolder extends BaseClickableViewHolder {
    public TextView title;
    public TextView posts;
    public TextView views;
    public TextView updated;
    public View divider;
    public ImageView badge;

    public TopicCardViewHolder(View view, ViewHolderClickListener listener) {
        super(view, listener);

        title = view.findViewById(R.id.txtTitle);
        updated = view.findViewById(R.id.txtUpdated);
        posts = view.findViewById(R.id.txtPosts);
        views = view.findViewById(R.id.txtViews);
        divider = view.findViewById(R.id.vwDivider);
        badge = view.findViewById(R.id.imgBadge);
    }
}
