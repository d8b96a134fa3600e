/*
 * Shows a list of course cards with an optional header at position 0 that describes the active
 * search term, the category filters and the sort order. hasHeader decides whether that header
 * exists, and getItemCount, getItemViewType, onBindViewHolder and onItemClick all shift the list
 * index by one when it does, so these four must stay in agreement. setItems replaces all state at
 * once and redraws everything. Header chips report a closed search term or a removed category
 * through CourseCardChosenListener, and card clicks arrive through ViewHolderClickListener and are
 * mapped back to a Course.
 */
package com.jalsaza.forchildren.adapters;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.SortBy;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.models.Course;
import com.jalsaza.forchildren.models.CourseCategory;
import com.jalsaza.forchildren.ui.learn.CourseCardHeaderViewHolder;
import com.jalsaza.forchildren.ui.learn.CourseCardViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class CourseCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewHolderClickListener
{
    /**
     * Callbacks to the host screen for choosing a card, closing the search chip and removing a
     * category chip.
     */
    public interface CourseCardChosenListener {
        void onCourseCardChosen(Course item);
        void onSearchTermClosed();
        void onCategoryRemoved(CourseCategory category);
    }

    private static String TAG = "CourseCardAdapter";

    /**
     * View types returned by getItemViewType; onCreateViewHolder throws for any other value.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<Course> _itemList;
    /**
     * Keyed by "<categoryId>-<server>" as built in onBindViewHolder; for example category id 12 on
     * server S is looked up as "12-S".
     */
    private HashMap<String, String> _categoryNames;
    private String _search;
    private List<CourseCategory> _categories;
    /**
     * The number shown in the header text; it is supplied by the caller and not computed from
     * _itemList.
     */
    private int _numResults;
    private SortBy _sortBy;

    private final CourseCardChosenListener _courseCardChosenListener;

    public CourseCardAdapter(CourseCardChosenListener courseCardChosenListener) {
        _courseCardChosenListener = courseCardChosenListener;
    }

    /**
     * All arguments are stored by reference, so removing a category chip later edits the caller's
     * categories list as well.
     */
    public void setItems(List<Course> itemList, HashMap<String, String> categoryNames, String search, int numResults, List<CourseCategory> categories, SortBy sortBy) {
        _itemList = itemList;
        _categoryNames = categoryNames;
        _search = search;
        _numResults = numResults;
        _categories = categories;
        _sortBy = sortBy;

        // A full refresh is used because these values can add or remove the header and so shift
        // every position.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            LayoutInflater headerInflater = LayoutInflater.from(parent.getContext());

            View headerView = headerInflater.inflate(R.layout.cell_course_header_card, parent, false);
            return new CourseCardHeaderViewHolder(headerView, this);
        }
        else if (viewType == TYPE_ITEM) {
            LayoutInflater cellInflater = LayoutInflater.from(parent.getContext());

            View cellView = cellInflater.inflate(R.layout.cell_course_card, parent, false);
            return new CourseCardViewHolder(cellView, this);
        }

        throw new RuntimeException("No viewType matching " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int positionToUse;
        if (holder instanceof CourseCardHeaderViewHolder) {
            final CourseCardHeaderViewHolder lvHolder = (CourseCardHeaderViewHolder) holder;

            final Resources resources = lvHolder.itemView.getResources();
            final LayoutInflater chipInflater = LayoutInflater.from(lvHolder.itemView.getContext());

            // A non-empty search term takes priority: the header shows the result count and a
            // closable chip with the quoted term.
            if (!TextUtils.isEmpty(_search)) {
                // results for
                lvHolder.txtResultsFor.setText(resources.getString(R.string.search_results_for, String.valueOf(_numResults)));
                lvHolder.flexResultsFor.setVisibility(View.VISIBLE);

                // Child 0 is kept and everything after it is removed, which drops chips added by
                // an earlier bind of this recycled holder before new ones are added.
                int childCount = lvHolder.flexResultsFor.getChildCount();
                if (childCount > 1) {
                    lvHolder.flexResultsFor.removeViews(1, childCount - 1);
                }

                Chip searchChip = (Chip) chipInflater.inflate(R.layout.input_chip_closable, lvHolder.flexResultsFor, false);
                searchChip.setText(resources.getString(R.string.quoted_string, _search));

                searchChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_courseCardChosenListener != null) {
                            _courseCardChosenListener.onSearchTermClosed();
                        }
                    }
                });

                lvHolder.flexResultsFor.addView(searchChip);
            }
            else {
                // With categories but no search term, the blank variant of the text is shown
                // without a search chip; with neither, the row is hidden.
                if (_categories != null && _categories.size() > 0) {
                    // results for
                    lvHolder.txtResultsFor.setText(resources.getString(R.string.search_results_for_blank, String.valueOf(_numResults)));
                    lvHolder.flexResultsFor.setVisibility(View.VISIBLE);

                    int childCount = lvHolder.flexResultsFor.getChildCount();
                    if (childCount > 1) {
                        lvHolder.flexResultsFor.removeViews(1, childCount - 1);
                    }
                }
                else {
                    lvHolder.flexResultsFor.setVisibility(View.GONE);
                }
            }

            if (_categories != null && _categories.size() > 0) {
                lvHolder.flexResultsIn.setVisibility(View.VISIBLE);

                int childCount = lvHolder.flexResultsIn.getChildCount();
                if (childCount > 1) {
                    lvHolder.flexResultsIn.removeViews(1, childCount - 1);
                }

                int index = 0;
                for (final CourseCategory category: _categories) {
                    Chip categoryChip = (Chip) chipInflater.inflate(R.layout.input_chip_closable, lvHolder.flexResultsIn, false);
                    categoryChip.setText(category.getTitle());
                    // Every chip except the last gets a 4dp right margin; with three categories,
                    // indices 0 and 1 get the margin and index 2 does not.
                    if (index < _categories.size() - 1) {
                        // set a margin
                        FlexboxLayout.LayoutParams fp = new FlexboxLayout.LayoutParams(
                                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                                FlexboxLayout.LayoutParams.WRAP_CONTENT
                        );

                        fp.setMargins(0, 0, ViewUtility.dpToPx(4, lvHolder.itemView.getContext()), 0);
                        categoryChip.setLayoutParams(fp);
                    }

                    // Closing a chip removes it from the layout and from _categories directly,
                    // without notifying the adapter, and then tells the listener which category
                    // was removed.
                    categoryChip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Chip chip = (Chip) v;  // closed chip

                            lvHolder.flexResultsIn.removeView(chip);
                            _categories.remove(category);

                            if (_courseCardChosenListener != null) {
                                _courseCardChosenListener.onCategoryRemoved(category);
                            }
                        }
                    });

                    lvHolder.flexResultsIn.addView(categoryChip);

                    index++;
                }
            }
            else {
                lvHolder.flexResultsIn.setVisibility(View.GONE);
            }

            // sort by
            int childCount = lvHolder.flexResultsBy.getChildCount();
            if (childCount > 1) {
                lvHolder.flexResultsBy.removeViews(1, childCount - 1);
            }

            Chip sortChip = (Chip) chipInflater.inflate(R.layout.input_chip, lvHolder.flexResultsBy, false);
            sortChip.setText(_sortBy.display(lvHolder.itemView.getContext()));
            sortChip.setEnabled(false);
            lvHolder.flexResultsBy.addView(sortChip);
        }
        else if (holder instanceof CourseCardViewHolder) {
            // With a header, adapter position 3 shows _itemList item 2; without one, positions map
            // directly.
            if (hasHeader()) {
                positionToUse = position - 1;
            }
            else {
                positionToUse = position;
            }

            final Course course = _itemList.get(positionToUse);

            final CourseCardViewHolder lvHolder = (CourseCardViewHolder) holder;
            final Resources resources = lvHolder.itemView.getResources();

            // Set the views with the data in the list
            lvHolder.title.setText(course.getTitle());

            // A thumbnail URL is loaded with a placeholder and cropped to fit the view; without
            // one the default drawable is still loaded, so a recycled view does not keep the
            // previous course's image.
            if (course.getListViewThumbnailUrl() != null) {
                Picasso.get()
                        .load(course.getListViewThumbnailUrl())
                        .placeholder(R.drawable.bg_doc_item)
                        .fit()
                        .centerCrop()
                        .into(lvHolder.bg);
            }
            else {
                Picasso.get()
                        .load(R.drawable.bg_doc_item)
                        .into(lvHolder.bg);
            }

            // A null download flag counts as not downloaded; the enrolled flag below is treated
            // the same way.
            if (course.getIsDownloaded() == null || !course.getIsDownloaded()) {
                lvHolder.downloadedIcon.setVisibility(View.GONE);
            }
            else {
                lvHolder.downloadedIcon.setVisibility(View.VISIBLE);
            }

            lvHolder.mediaIcon.setImageResource(R.drawable.ic_learn);
            lvHolder.media.setText(resources.getString(R.string.course));

            // Builds the same "<categoryId>-<server>" key that _categoryNames uses.
            String categoryKey = course.getCategoryId() + "-" + course.getServer();
            if (_categoryNames.containsKey(categoryKey)) {
                lvHolder.category.setText(_categoryNames.get(categoryKey));
                lvHolder.categoryContainer.setVisibility(View.VISIBLE);
            }
            else {
                // Clearing the text and hiding the container stops a recycled card from showing
                // the previous course's category.
                lvHolder.category.setText("");
                lvHolder.categoryContainer.setVisibility(View.GONE);
            }

            if (course.getIsEnrolled() == null || !course.getIsEnrolled()) {
                lvHolder.enrolled.setVisibility(View.GONE);
            }
            else {
                lvHolder.enrolled.setVisibility(View.VISIBLE);
            }

            if (!course.isCompleted()) {
                lvHolder.completedIcon.setVisibility(View.GONE);
            }
            else {
                lvHolder.completedIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when there is a search term, at least one category, or a non-null sort other than
     * POPULAR and RELEVANCE; with no search, no categories and POPULAR there is no header.
     */
    public boolean hasHeader() {
        return  (!TextUtils.isEmpty(_search) ||
                (_categories != null && _categories.size() > 0) ||
                (_sortBy != null && _sortBy != SortBy.POPULAR && _sortBy != SortBy.RELEVANCE));
    }

    @Override
    public int getItemCount() {
        int count = 0;

        if (hasHeader()) {
            count++;
        }

        if (_itemList != null) {
            count += _itemList.size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasHeader()) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    /**
     * Returns the position itself, so an item's id changes whenever the items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position 0 is the header when one exists and is ignored; otherwise the header offset is
     * subtracted before looking up the course.
     */
    @Override
    public void onItemClick(final int position) {
        if (_courseCardChosenListener == null) {
            return;
        }

        int positionToUse;
        if (hasHeader()) {
            if (position == 0) {
                return;
            }

            positionToUse = position - 1;
        }
        else {
            positionToUse = position;
        }

        _courseCardChosenListener.onCourseCardChosen(_itemList.get(positionToUse));
    }
}
