/*
 * Holds the comment input of a post list's footer row, found once when the holder is built; click
 * handling comes from BaseClickableViewHolder with the listener passed in.
 */
package com.jalsaza.forchildren.ui.connect;

import android.view.View;
import android.widget.EditText;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class PostCardFooterViewHolder extends BaseClickableViewHolder {
    public EditText comment;

    public PostCardFooterViewHolder(View view, ViewHolderClickListener listener) {
        super(view, listener);
        comment = view.findViewById(R.id.inpComment);
    }
}
