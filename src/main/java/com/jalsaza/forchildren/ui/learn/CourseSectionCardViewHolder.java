/*
 * Holds one section row's title, status text and divider, each found by id once in the
 * constructor; the view and click listener are passed to BaseClickableViewHolder.
 */
package com.jalsaza.forchildren.ui.learn;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class CourseSectionCardViewHolder extends BaseClickableViewHolder {
    public TextView title;
    public TextView status;
    public View divider;

    public CourseSectionCardViewHolder(@NonNull View itemView, ViewHolderClickListener listener) {
        super(itemView, listener);

        title = itemView.findViewById(R.id.txtTitle);
        status = itemView.findViewById(R.id.txtStatus);
        divider = itemView.findViewById(R.id.vwDivider);
    }
}
