/*
 * Holds the title and checkbox of one category filter row; unlike the card holders, it extends
 * RecyclerView.ViewHolder directly and takes no click listener.
 */
package com.jalsaza.forchildren.ui.learn;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;

public class CourseCategoryFilterViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public CheckBox checkbox;

    public CourseCategoryFilterViewHolder(@NonNull View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.txtTitle);
        checkbox = itemView.findViewById(R.id.checkbox);
    }
}
