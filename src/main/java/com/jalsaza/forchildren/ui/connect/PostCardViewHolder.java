/*
 * Finds a post card's avatar, user name, creation time, body, badge and divider views once, in the
 * constructor, and exposes them as public fields. An adapter can then fill them on each bind
 * without calling findViewById again. Clicks reach the given listener through
 * BaseClickableViewHolder.
 */
package com.jalsaza.forchildren.ui.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class PostCardViewHolder extends BaseClickableViewHolder {
    public ImageView avatar;
    public TextView username;
    public TextView created;
    public TextView body;
    public ImageView badge;
    public View divider;

    public PostCardViewHolder(View view, ViewHolderClickListener listener) {
        super(view, listener);

        avatar = view.findViewById(R.id.imgAvatar);
        username = view.findViewById(R.id.txtUsername);
        created = view.findViewById(R.id.txtCreated);
        body = view.findViewById(R.id.txtBody);
        divider = view.findViewById(R.id.vwDivider);
        badge = view.findViewById(R.id.imgBadge);
    }
}
