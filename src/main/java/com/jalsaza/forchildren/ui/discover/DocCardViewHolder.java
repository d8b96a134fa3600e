/*
 * Caches every view of one document card, from the background image and title to the media,
 * category and comment rows and a five-star rating, so the adapter can bind a card without
 * repeated lookups. Clicks are handed to the base holder through the listener passed into the
 * constructor.
 */
package com.jalsaza.forchildren.ui.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.BaseClickableViewHolder;
import com.jalsaza.forchildren.adapters.ViewHolderClickListener;

public class DocCardViewHolder extends BaseClickableViewHolder {
    public ImageView bg, downloadedIcon, mediaIcon;
    public TextView title, media, category, comments;
    public LinearLayout categoryContainer, commentsContainer, starContainer;

    /**
     * The five stars are separate fields rather than an array, so rating code must set each one by
     * name.
     */
    public ImageView star1, star2, star3, star4, star5;

    public DocCardViewHolder(View itemView, ViewHolderClickListener viewHolderClickListener) {
        super(itemView, viewHolderClickListener);

        bg = itemView.findViewById(R.id.imgBg);
        title = itemView.findViewById(R.id.txtTitle);
        downloadedIcon = itemView.findViewById(R.id.imgDownloaded);
        mediaIcon = itemView.findViewById(R.id.imgMediaType);
        media = itemView.findViewById(R.id.txtMediaType);
        // Each row keeps its container and its text view as separate fields, so the row and its
        // text can be handled independently.
        categoryContainer = itemView.findViewById(R.id.linearCategory);
        category = itemView.findViewById(R.id.txtCategory);
        commentsContainer = itemView.findViewById(R.id.linearComments);
        comments = itemView.findViewById(R.id.txtComments);
        starContainer = itemView.findViewById(R.id.linearStars);
        star1 = itemView.findViewById(R.id.star1);
        star2 = itemView.findViewById(R.id.star2);
        star3 = itemView.findViewById(R.id.star3);
        star4 = itemView.findViewById(R.id.star4);
        star5 = itemView.findViewById(R.id.star5);
    }
}
