/*
 * Holds the views of one downloaded-document card: an image and the title, resource-type,
 * last-accessed and size texts. After passing the view and listener to the base holder, it looks
 * each child up once for reuse whenever the card is rebound.
 */
package com.jalsaza.forchildren.ui.downloads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class DownloadDocCardViewHolder extends BaseClickableViewHolder {
    public ImageView image;
    public TextView title;
    public TextView type;
    public TextView accessed;
    public TextView size;

    public DownloadDocCardViewHolder(View v, ViewHolderClickListener listener) {
        super(v, listener);

        image = itemView.findViewById(R.id.imgItem);
        title = itemView.findViewById(R.id.txtTitle);
        type = itemView.findViewById(R.id.txtResourceType);
        accessed = itemView.findViewById(R.id.txtLastAccessed);
        size = itemView.findViewById(R.id.txtSize);
    }
}
