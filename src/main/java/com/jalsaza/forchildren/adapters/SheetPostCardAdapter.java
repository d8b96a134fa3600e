/*
 * Shows a flat list of forum posts in a sheet. For logged-in users it marks unread posts with a
 * badge and reports each post as seen when its row is attached to the window. setItems stores the
 * posts and turns the read trackers into a list of server ids that onBindViewHolder checks.
 * onBindViewHolder puts the post's server id in the body view's tag, and onViewAttachedToWindow
 * reads it back to tell PostSeenListener which post appeared, so binding has to run before attach,
 * as RecyclerView does.
 */
package com.jalsaza.forchildren.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.CircleTransform;
import com.jalsaza.forchildren.models.ForumPost;
import com.jalsaza.forchildren.models.ForumPostReadTracker;
import com.jalsaza.forchildren.ui.connect.PostCardViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SheetPostCardAdapter extends RecyclerView.Adapter implements ViewHolderClickListener {

    private static final String TAG = "SheetPostCardAdapter";

    private List<ForumPost> _itemList;
    private final PostSeenListener _postSeenListener;
    private final Boolean _isLoggedIn;
    /**
     * Rebuilt by every setItems call and null before the first one. This causes no problem because
     * getItemCount is 0 while _itemList is null, so no row is bound.
     */
    private List<String> _readPostIds;

    public SheetPostCardAdapter(final PostSeenListener listener, final boolean isLoggedIn) {
        _postSeenListener = listener;
        _isLoggedIn = isLoggedIn;
    }

    public void setItems(final List<ForumPost> items, final List<ForumPostReadTracker> readItems) {
        this._itemList = items;
        // Null trackers leave this list empty, so a logged-in user sees the badge on every post.
        _readPostIds = new ArrayList<>();
        if (readItems != null) {
            for (ForumPostReadTracker tracker : readItems) {
                _readPostIds.add(tracker.getPostIdOnServer());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        return new PostCardViewHolder(layoutInflater.inflate(R.layout.cell_sheet_post_card, viewGroup, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        final PostCardViewHolder holder = (PostCardViewHolder) viewHolder;
        final ForumPost item = _itemList.get(position);
        holder.body.setTag(item.getIdOnServer());
        holder.username.setText(item.getUsername());
        holder.created.setText(item.getCreated_naturaltime());
        holder.body.setText(item.getContent());
        if (_isLoggedIn && !_readPostIds.contains(item.getIdOnServer())) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        // Only the last row drops its divider; with four posts that is position 3.
        if (position >= getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        final String url = item.getUser_thumbnail_url();
        if (url != null && !url.equals("") && !url.equals("null")) {
            Picasso.get().load(url).placeholder(R.drawable.ic_account_24dp).transform(new CircleTransform(0, null)).fit().into(holder.avatar);
        } else {
            // A recycled row may still have another user's avatar loading into it.
            Picasso.get().cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.ic_account_24dp);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder holder) {
        final PostCardViewHolder viewHolder = (PostCardViewHolder) holder;
        if (_postSeenListener != null && _isLoggedIn) {
            _postSeenListener.onPostSeen((String) viewHolder.body.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return _itemList == null ? 0 : _itemList.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public void onItemClick(final int position) {

    }

    public interface PostSeenListener {
        void onPostSeen(String id);
    }

}
