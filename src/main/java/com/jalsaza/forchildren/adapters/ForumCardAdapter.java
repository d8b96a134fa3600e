/*
 * Shows forums as cards in a RecyclerView and hands a tapped forum to a ForumChosenListener. Each
 * card holder calls onItemClick with its adapter position, which indexes the list given to
 * setItems.
 */
package com.jalsaza.forchildren.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.models.Forum;
import com.jalsaza.forchildren.ui.connect.ForumCardViewHolder;

import java.util.List;

public class ForumCardAdapter extends RecyclerView.Adapter implements ViewHolderClickListener {
    private static final String TAG = "ForumCardAdapter";

    private List<Forum> _itemList;

    /**
     * Null is allowed; clicks are then ignored.
     */
    private final ForumChosenListener _forumChosenListener;

    public ForumCardAdapter(ForumChosenListener forumChosenListener){
        _forumChosenListener = forumChosenListener;
    }

    public void setItems(List<Forum> items){
        _itemList = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.cell_forum_card, parent, false);
        return new ForumCardViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Forum item = _itemList.get(position);

        final ForumCardViewHolder vh = (ForumCardViewHolder) holder;
        vh.title.setText(item.getName());
        vh.updated.setText(item.getUpdated_naturaltime());
        vh.topics.setText(item.getTopicCountDisplay());
        vh.posts.setText(item.getPostCountDisplay());
        // The unread badge shows only when the forum is explicitly unread and has at least one
        // topic. A null read flag counts as read.
        if(item.getRead() == null || item.getRead() || item.getTopic_count() <= 0)
            vh.badge.setVisibility(View.GONE);
        else
            vh.badge.setVisibility(View.VISIBLE);
        // Only the last card hides its divider. For example, with 4 forums position 3 has none and
        // positions 0 to 2 show one.
        if(position >= getItemCount() - 1)
            vh.divider.setVisibility(View.GONE);
        else
            vh.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Zero cards until setItems has been called.
        if(_itemList == null)
            return 0;
        return _itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(int position) {
        if(_forumChosenListener == null)
            return;
        // The position must still be valid in the current list; setItems swaps the list without
        // remapping it.
        _forumChosenListener.onForumChosen(_itemList.get(position));
    }

    //region interfaces
    public interface ForumChosenListener {
        void onForumChosen(Forum forum);
    }
    //endregion
}
