/*
 * Caches the header row's views for the discover results list: four flexbox wrappers and one label
 * are found once in the constructor, so binding code can fill them directly, while the click
 * listener is handed to the base holder.
 */
package com.jalsaza.forchildren.ui.discover;

import android.view.View;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;
import com.google.android.flexbox.FlexboxLayout;

public class DocCardHeaderViewHolder extends BaseClickableViewHolder {
    /**
     * Each wrapper is a FlexboxLayout, so entries added to it wrap onto new lines.
     */
    public FlexboxLayout flexResultsFor, flexResultsIn, flexResultsWith, flexResultsBy;
    public TextView txtResultsFor;

    public DocCardHeaderViewHolder(View itemView, ViewHolderClickListener viewHolderClickListener) {
        super(itemView, viewHolderClickListener);

        flexResultsFor = itemView.findViewById(R.id.wrapResultsFor);
        flexResultsIn = itemView.findViewById(R.id.wrapResultsIn);
        flexResultsWith = itemView.findViewById(R.id.wrapResultsWith);
        flexResultsBy = itemView.findViewById(R.id.wrapResultsBy);
        txtResultsFor = itemView.findViewById(R.id.txtSearchResultsFor);
    }
}
