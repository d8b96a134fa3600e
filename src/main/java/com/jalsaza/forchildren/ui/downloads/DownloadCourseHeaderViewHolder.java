/*
 * Holds the one size text of a course header row; the view and click listener go to the base
 * holder, and the text is looked up once here.
 */
package com.jalsaza.forchildren.ui.downloads;

import android.view.View;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class DownloadCourseHeaderViewHolder extends BaseClickableViewHolder {
    public TextView size;

    public DownloadCourseHeaderViewHolder(View v, ViewHolderClickListener listener) {
        super(v, listener);

        size = itemView.findViewById(R.id.txtSize);
    }
}
