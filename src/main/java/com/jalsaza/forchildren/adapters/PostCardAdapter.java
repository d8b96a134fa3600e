/*
 * Shows a forum thread in a RecyclerView as one header card for the opening post, one card per
 * reply, and, only for logged-in users, a footer with a comment box. setItems splits the incoming
 * list into _firstPost and _itemList. getItemCount and getItemViewType map positions onto the
 * three row kinds, and onBindViewHolder fills each kind from those shared fields. Comment text
 * leaves through ReplySubmittedListener, and clearComment marks the box to be emptied at its next
 * bind.
 */
package com.jalsaza.forchildren.adapters;

import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.CircleTransform;
import com.jalsaza.forchildren.models.ForumPost;
import com.jalsaza.forchildren.ui.connect.PostCardFooterViewHolder;
import com.jalsaza.forchildren.ui.connect.PostCardHeaderViewHolder;
import com.jalsaza.forchildren.ui.connect.PostCardViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PostCardAdapter extends RecyclerView.Adapter implements ViewHolderClickListener {

    private static final String TAG = "PostCardAdapter";

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private List<ForumPost> _itemList;
    private ForumPost _firstPost;
    private final ReplySubmittedListener _replyListener;
    private final Boolean _isLoggedIn;
    /**
     * One-shot flag set by clearComment and reset as soon as the footer has been bound with empty
     * text.
     */
    private boolean _clearComment;

    public PostCardAdapter(final ReplySubmittedListener replyListener, final boolean isLoggedIn) {
        this._replyListener = replyListener;
        this._isLoggedIn = isLoggedIn;
        this._clearComment = false;
    }

    public void setItems(final List<ForumPost> items) {
        if (items != null && items.size() > 0) {
            // The last element is the opening post and the rest, in order, are the replies, so [A,
            // B, C] gives header C and replies [A, B]. subList is a view on the caller's list, not
            // a copy.
            this._firstPost = items.get(items.size() - 1);
            this._itemList = items.subList(0, items.size() - 1);
        } else {
            this._firstPost = null;
            this._itemList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        if (viewType == TYPE_HEADER) {
            final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            return new PostCardHeaderViewHolder(layoutInflater.inflate(R.layout.cell_post_header_card, viewGroup, false), this);
        } else if (viewType == TYPE_ITEM) {
            final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            return new PostCardViewHolder(layoutInflater.inflate(R.layout.cell_post_card, viewGroup, false), this);
        } else if (viewType == TYPE_FOOTER) {
            final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            return new PostCardFooterViewHolder(layoutInflater.inflate(R.layout.cell_post_footer_card, viewGroup, false), this);
        }
        throw new RuntimeException("No viewType matching " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PostCardHeaderViewHolder) {
            // With no opening post the header keeps whatever it showed before. This happens when
            // the list is empty and the user is logged in: the count is 1, and position 0 is
            // always typed as a header.
            if (_firstPost == null) {
                return;
            }
            final PostCardHeaderViewHolder holder = (PostCardHeaderViewHolder) viewHolder;
            holder.title.setText(_firstPost.getForumTopic().getTitle());
            holder.username.setText(_firstPost.getUsername());
            holder.created.setText(_firstPost.getCreated_naturaltime());
            holder.body.setText(_firstPost.getContent());
            holder.divider.setVisibility(View.VISIBLE);
            final String url = _firstPost.getUser_thumbnail_url();
            // A URL that is null, empty or the literal text "null" gets the default icon. Any
            // other URL is loaded by Picasso with that icon as placeholder, cropped to a circle
            // and scaled to the view.
            if (url != null && !url.equals("") && !url.equals("null")) {
                Picasso.get().load(url).placeholder(R.drawable.ic_account_24dp).transform(new CircleTransform(0, null)).fit().into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.ic_account_24dp);
            }
        } else if (viewHolder instanceof PostCardViewHolder) {
            final PostCardViewHolder holder = (PostCardViewHolder) viewHolder;
            // Position 0 is the header, so reply i sits at position i + 1.
            final ForumPost item = _itemList.get(position - 1);
            holder.username.setText(item.getUsername());
            holder.created.setText(item.getCreated_naturaltime());
            holder.body.setText(item.getContent());
            // Hides the divider only on the very last row. Logged out with three posts, the count
            // is 3 and reply position 2 hides it. Logged in, the count is 4 and the footer takes
            // position 3, so every reply keeps its divider.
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
        } else if (viewHolder instanceof PostCardFooterViewHolder) {
            final PostCardFooterViewHolder holder = (PostCardFooterViewHolder) viewHolder;
            holder.comment.setImeOptions(EditorInfo.IME_ACTION_DONE);
            holder.comment.setRawInputType(InputType.TYPE_CLASS_TEXT);
            // The text is cleared on the first footer bind after clearComment, so nothing changes
            // on screen until the footer is rebound, for instance through setItems.
            if (_clearComment) {
                holder.comment.setText("");
                _clearComment = false;
            }
            // Only the Done action with non-empty text reaches the reply listener. Returning false
            // leaves the action unconsumed, so the default editor handling still runs.
            holder.comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE && _replyListener != null) {
                        if (!TextUtils.isEmpty(v.getText().toString())) {
                            _replyListener.onReplySubmitted(v.getText().toString());
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Header post, the replies, and the comment footer when logged in
        return (_firstPost == null ? 0 : 1) + (_itemList == null ? 0 : _itemList.size()) + (_isLoggedIn ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last position only for logged-in users; every position between the
        // header and the footer is a reply.
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (_isLoggedIn) {
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public void onItemClick(final int position) {

    }

    /**
     * Only sets a flag; the text box is emptied the next time the footer row is bound.
     */
    public void clearComment() {
        this._clearComment = true;
    }

    public interface ReplySubmittedListener {
        void onReplySubmitted(String reply);
    }

}
