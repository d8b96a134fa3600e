/*
 * Holds the views of one course card: background, title, status icons, media type, and the
 * category and enrolled rows. Each view is found once by id in the constructor, so the adapter can
 * bind without repeated lookups. The view and click listener are passed to
 * BaseClickableViewHolder.
 */
package com.jalsaza.forchildren.ui.learn;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class CourseCardViewHolder extends BaseClickableViewHolder {
    public ImageView bg;
    public TextView title;
    public ImageView downloadedIcon;
    public ImageView mediaIcon;
    public TextView media;
    public LinearLayout categoryContainer;
    public TextView category;
    public LinearLayout enrolledContainer;
    public TextView enrolled;
    public ImageView completedIcon;

    /**
     * A field is null when the inflated layout lacks its id, so the layout passed in must contain
     * all ten views.
     */
    public CourseCardViewHolder(@NonNull View itemView, ViewHolderClickListener listener) {
        super(itemView, listener);

        bg = itemView.findViewById(R.id.imgBg);
        title = itemView.findViewById(R.id.txtTitle);
        downloadedIcon = itemView.findViewById(R.id.imgDownloaded);
        mediaIcon = itemView.findViewById(R.id.imgMediaType);
        media = itemView.findViewById(R.id.txtMediaType);
        categoryContainer = itemView.findViewById(R.id.linearCategory);
        category = itemView.findViewById(R.id.txtCategory);
        enrolledContainer = itemView.findViewById(R.id.linearEnrolled);
        enrolled = itemView.findViewById(R.id.txtEnrolled);
        completedIcon = itemView.findViewById(R.id.imgCompletionBadge);
    }
}
