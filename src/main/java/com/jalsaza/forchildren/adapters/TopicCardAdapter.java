/*
 * Shows forum topics as cards with title, last-update time, post and view counts, and an unread
 * badge, and hides the divider on the last card. The adapter passes itself to each
 * TopicCardViewHolder as its click listener. onItemClick then looks up the topic at that position
 * in the current list and hands it to TopicChosenListener.
 */
package com.jalsaza.forchildren.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.models.ForumTopic;
import com.jalsaza.forchildren.ui.connect.TopicCardViewHolder;

import java.util.List;

public class TopicCardAdapter extends RecyclerView.Adapter implements ViewHolderClickListener {

    private static final String TAG = "TopicCardAdapter";

    private List<ForumTopic> _itemList;
    private final TopicChosenListener _topicChosenListener;

    public TopicCardAdapter(final TopicChosenListener listener) {
        _topicChosenListener = listener;
    }

    public void setItems(final List<ForumTopic> items) {
        this._itemList = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        return new TopicCardViewHolder(layoutInflater.inflate(R.layout.cell_topic_card, viewGroup, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        final ForumTopic item = _itemList.get(position);
        final TopicCardViewHolder holder = (TopicCardViewHolder) viewHolder;
        holder.title.setText(item.getTitle());
        holder.updated.setText(item.getUpdated_naturaltime());
        holder.posts.setText(item.getPostCountDisplay());
        holder.views.setText(item.getViewCountDisplay());
        // The badge needs read to be explicitly false and at least one post. A null read value
        // hides it, and so does an unread topic with 0 posts.
        if (item.getRead() != null && !item.getRead() && item.getPost_count() > 0) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        if (position >= getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return _itemList == null ? 0 : _itemList.size();
    }

    @Override
    public void onItemClick(final int position) {
        // With a null listener, clicks are ignored. Otherwise the position must be a valid index
        // into the current list.
        if (_topicChosenListener == null) return;
        _topicChosenListener.onTopicChosen(_itemList.get(position));
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public interface TopicChosenListener {
        void onTopicChosen(ForumTopic topic);
    }

}
