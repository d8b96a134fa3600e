/*
 * Holds the title label and checkbox of one category filter row; unlike the card holders, it
 * extends the plain RecyclerView holder and takes no click listener.
 */
package com.jalsaza.forchildren.ui.discover;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;

public class DocCategoryFilterViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public CheckBox checkbox;

    public DocCategoryFilterViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.txtTitle);
        checkbox = itemView.findViewById(R.id.checkbox);
    }
}
