/*
 * Holds the one summary text of a downloads header row; the view and click listener go to the base
 * holder, and the text is looked up once.
 */
package com.jalsaza.forchildren.ui.downloads;

import android.view.View;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class DownloadHeaderViewHolder extends BaseClickableViewHolder {
    public TextView summary;

    public DownloadHeaderViewHolder(View v, ViewHolderClickListener listener) {
        super(v, listener);

        summary = itemView.findViewById(R.id.txtSummary);
    }
}
