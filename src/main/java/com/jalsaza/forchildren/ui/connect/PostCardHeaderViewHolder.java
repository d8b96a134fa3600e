/*
 * Post row that adds a title view to the post fields bound by PostCardViewHolder, finding txtTitle
 * after the parent constructor has run.
 */
package com.jalsaza.forchildren.ui.connect;

import android.view.View;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class PostCardHeaderViewHolder extends PostCardViewHolder {
    public TextView title;

    public PostCardHeaderViewHolder(View view, ViewHolderClickListener listener) {
        super(view, listener);
        title = view.findViewById(R.id.txtTitle);
    }
}
