/*
 * Holds the views of one downloaded-course card: an image, a completion badge image, and the
 * title, last-accessed, completed and size texts. The constructor passes the view and click
 * listener to the base holder, then looks each child up once, so rebinding a recycled card needs
 * no further findViewById calls.
 */
package com.jalsaza.forchildren.ui.downloads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class DownloadCourseCardViewHolder extends BaseClickableViewHolder {
    public ImageView image;
    public ImageView completedIcon;
    public TextView title;
    public TextView accessed;
    public TextView completed;
    public TextView size;

    public DownloadCourseCardViewHolder(View v, ViewHolderClickListener listener) {
        super(v, listener);

        image = itemView.findViewById(R.id.imgItem);
        completedIcon = itemView.findViewById(R.id.imgCompletionBadge);
        title = itemView.findViewById(R.id.txtTitle);
        accessed = itemView.findViewById(R.id.txtLastAccessed);
        completed = itemView.findViewById(R.id.txtCompleted);
        size = itemView.findViewById(R.id.txtSize);
    }
}
