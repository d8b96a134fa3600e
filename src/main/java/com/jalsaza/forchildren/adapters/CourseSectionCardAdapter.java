/*
 * Shows course sections as cards with a title, a per-account status label and a divider, and
 * passes the tapped section to a listener. setItems stores the list and account id and redraws all
 * rows. Each holder is created with this adapter as its click target, so taps come back through
 * onItemClick, where the position is used as the list index.
 */
package com.jalsaza.forchildren.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.models.CourseSection;
import com.jalsaza.forchildren.ui.learn.CourseSectionCardViewHolder;

import java.util.List;

public class CourseSectionCardAdapter extends RecyclerView.Adapter implements ViewHolderClickListener {
    private static final String TAG = "CourseSectionCardAdapter";

    public interface CourseSectionChosenListener {
        void onCourseSectionChosen(CourseSection section);
    }

    /**
     * May be null; taps are then ignored in onItemClick.
     */
    private final CourseSectionChosenListener _courseSectionChosenListener;

    private List<CourseSection> _itemList;
    /**
     * Given to getStatusLabel so the status text is worked out for this account; it starts as an
     * empty string until setItems supplies one.
     */
    private String _accountId;

    public CourseSectionCardAdapter(CourseSectionChosenListener courseSectionChosenListener) {
        _courseSectionChosenListener = courseSectionChosenListener;
        _accountId = "";
    }

    public void setItems(List<CourseSection> itemList, String accountId) {
        _itemList = itemList;
        _accountId = accountId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CourseSectionCardViewHolder(inflater.inflate(R.layout.cell_course_section_card, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CourseSection itemData = _itemList.get(position);
        CourseSectionCardViewHolder holder = (CourseSectionCardViewHolder) viewHolder;

        holder.title.setText(itemData.getName());
        // The label text comes from the section itself, using the row's context for resources.
        holder.status.setText(itemData.getStatusLabel(_accountId, holder.itemView.getContext()));

        // Last item doesn't have a divider after it.
        if(position >= getItemCount() - 1){
            holder.divider.setVisibility(View.GONE);
        }else{
            // A recycled holder keeps its earlier visibility, so rows that are not last must set
            // VISIBLE again.
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // There are zero rows until setItems supplies a non-null list.
        if (_itemList == null) {
            return 0;
        }
        return _itemList.size();
    }

    @Override
    public void onItemClick(int position) {
        if (_courseSectionChosenListener == null) {
            return;
        }

        _courseSectionChosenListener.onCourseSectionChosen(_itemList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
