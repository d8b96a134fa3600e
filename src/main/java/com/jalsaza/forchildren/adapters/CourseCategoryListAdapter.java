/*
 * Lists course categories as checkboxes for a filter and keeps the checked ones in the public
 * selected list. setSelections maps incoming categories onto the adapter's own item instances by
 * id, so selected holds the same objects that the contains and remove calls in the checkbox
 * listener are checked against. getSelectedServerIds turns the current selection into server-side
 * ids.
 */
package com.jalsaza.forchildren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.models.CourseCategory;
import com.jalsaza.forchildren.ui.learn.CourseCategoryFilterViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CourseCategoryListAdapter extends RecyclerView.Adapter {
    private static String TAG = "CourseCategoryListAdapter";

    private final Context _context;

    public List<CourseCategory> selected;
    private List<CourseCategory> _itemList;

    public CourseCategoryListAdapter(Context context) {
        _context = context;
        selected = new ArrayList<>();
    }

    public void setItems(List<CourseCategory> itemList) {
        _itemList = itemList;

        notifyDataSetChanged();
    }

    /**
     * Needs setItems to have run first, since it walks _itemList. It replaces selected but does
     * not notify, so the checkboxes reflect it only on their next bind. Incoming ids with no match
     * in the item list are dropped.
     */
    public void setSelections(List<CourseCategory> categories) {
        selected = new ArrayList<>();
        for (CourseCategory category: categories) {
            for (CourseCategory categoryToCheck: _itemList) {
                if (category.getId().equals(categoryToCheck.getId())) {
                    selected.add(categoryToCheck);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.cell_course_category_filter, parent, false);
        return new CourseCategoryFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CourseCategory item = _itemList.get(position);

        CourseCategoryFilterViewHolder lvHolder = (CourseCategoryFilterViewHolder)holder;

        // Set the views with the data in the list
        lvHolder.title.setText(item.getTitle());
        // The listener is replaced before setChecked, so setting the state of a recycled checkbox
        // does not fire the old listener that belongs to another category. The new listener leaves
        // selected unchanged when the state already matches it.
        lvHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The contains check keeps an item from being added twice if the box is checked
                // again.
                if (isChecked && !selected.contains(item)) {
                    selected.add(item);
                }
                else if (!isChecked) {
                    selected.remove(item);
                }
            }
        });

        lvHolder.checkbox.setChecked(selected.contains(item));
    }

    @Override
    public int getItemCount()
    {
        if (_itemList == null) {
            return 0;
        }

        return _itemList.size();
    }

    public boolean hasSelected() {
        return (selected != null && selected.size() > 0);
    }

    /**
     * Returns ids in the order the categories were selected; it is empty when nothing is checked.
     */
    public List<String> getSelectedServerIds() {
        List<String> selections = new ArrayList<>();

        for(CourseCategory item: selected) {
            selections.add(item.getIdOnServer());
        }

        return selections;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
