/*
 * Holds the header row of a course card list, made of three flexbox containers and one text view,
 * each found once by id so binding code can fill them directly. The view and click listener are
 * passed to BaseClickableViewHolder.
 */
package com.jalsaza.forchildren.ui.learn;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;
import com.google.android.flexbox.FlexboxLayout;

public class CourseCardHeaderViewHolder extends BaseClickableViewHolder {
    public FlexboxLayout flexResultsFor;
    public FlexboxLayout flexResultsIn;
    public FlexboxLayout flexResultsBy;
    public TextView txtResultsFor;

    public CourseCardHeaderViewHolder(@NonNull View itemView, ViewHolderClickListener listener) {
        super(itemView, listener);

        flexResultsFor = itemView.findViewById(R.id.wrapResultsFor);
        flexResultsIn = itemView.findViewById(R.id.wrapResultsIn);
        flexResultsBy = itemView.findViewById(R.id.wrapResultsBy);
        txtResultsFor = itemView.findViewById(R.id.txtSearchResultsFor);
    }
}
