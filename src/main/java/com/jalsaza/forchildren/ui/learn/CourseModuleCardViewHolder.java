/*
 * Holds one module row's title, completion checkmark and divider, each found by id once in the
 * constructor; as with the other card holders, the view and click listener go to
 * BaseClickableViewHolder.
 */
package com.jalsaza.forchildren.ui.learn;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class CourseModuleCardViewHolder extends BaseClickableViewHolder {
    public TextView title;
    public ImageView checkmark;
    public View divider;

    public CourseModuleCardViewHolder(@NonNull View itemView, ViewHolderClickListener listener) {
        super(itemView, listener);

        title = itemView.findViewById(R.id.txtTitle);
        checkmark = itemView.findViewById(R.id.imgCompleted);
        divider = itemView.findViewById(R.id.vwDivider);
    }
}
