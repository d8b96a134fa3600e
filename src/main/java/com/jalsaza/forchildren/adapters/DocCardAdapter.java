/*
 * Lists document cards in a RecyclerView, with an optional header row at position 0 that
 * summarises the active search as chips: the search term, the chosen categories, a tag and the
 * sort order. hasHeader decides whether that row exists. getItemCount, getItemViewType,
 * onBindViewHolder and onItemClick all shift card positions by one when it does. Closing a chip is
 * reported through DocCardChosenListener, which also receives tapped cards. The one-argument
 * setItems clears every search field, so the list then shows no header; the six-argument form
 * supplies them.
 */
package com.jalsaza.forchildren.adapters;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.SortBy;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.models.DocumentCategory;
import com.jalsaza.forchildren.models.dto.DocCard;
import com.jalsaza.forchildren.ui.discover.DocCardHeaderViewHolder;
import com.jalsaza.forchildren.ui.discover.DocCardViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Implements ViewHolderClickListener so both holder types can send taps back to onItemClick.
 */
public class DocCardAdapter extends RecyclerView.Adapter implements ViewHolderClickListener {
    private static String TAG = "DocCardAdapter";

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder: header rows use 0
     * and cards use 1.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Receives tapped cards and the closing of each kind of header chip. Apart from removing a
     * closed category from its list, the adapter changes none of its own state on these calls.
     */
    public interface DocCardChosenListener {
        void onDocCardChosen(DocCard selectedCard);

        void onCategoryRemoved(DocumentCategory category);

        void onSearchTermClosed();

        void onTagRemoved();
    }

    private final DocCardChosenListener _docCardChosenListener;

    /**
     * The search fields below drive the header; _numResults is only shown in the header text and
     * does not size the list.
     */
    private List<DocCard> _itemList;
    private String _search;
    private String _searchTagLabel;
    private int _numResults;
    /**
     * Stored by reference, so closing a category chip removes the entry from the caller's own list
     * object.
     */
    private List<DocumentCategory> _categories;
    private SortBy _sortBy;

    public DocCardAdapter(DocCardChosenListener docCardChosenListener) {
        _docCardChosenListener = docCardChosenListener;
    }

    /**
     * Clears the search state, so hasHeader returns false and every row is a card.
     */
    public void setItems(List<DocCard> itemList){
        _itemList = itemList;
        _search = null;
        _searchTagLabel = null;
        _numResults = 0;
        _categories = null;
        _sortBy = null;
        notifyDataSetChanged();
    }

    public void setItems(List<DocCard> itemList, String search, String searchTagLabel, int numResults,
                         List<DocumentCategory> categories, SortBy sortBy) {
        _itemList = itemList;
        _search = search;
        _searchTagLabel = searchTagLabel;
        _numResults = numResults;
        _categories = categories;
        _sortBy = sortBy;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only 0 and 1 come from getItemViewType, so the exception marks a type this adapter does
        // not produce.
        if (viewType == TYPE_HEADER) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new DocCardHeaderViewHolder(inflater.inflate(R.layout.cell_doc_header_card, parent, false), this);
        }else if(viewType == TYPE_ITEM){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new DocCardViewHolder(inflater.inflate(R.layout.cell_doc_card, parent, false), this);
        }else{
            throw new RuntimeException("No viewType matching " + viewType + ".");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The header is bound one row at a time. Each flexbox keeps its first child and gets fresh
        // chips, because a recycled header still holds the chips from its last bind.
        if(viewHolder instanceof DocCardHeaderViewHolder){
            DocCardHeaderViewHolder headerHolder = (DocCardHeaderViewHolder)viewHolder;
            Resources resources = headerHolder.itemView.getResources();
            LayoutInflater inflater = LayoutInflater.from(headerHolder.itemView.getContext());

            if(!TextUtils.isEmpty(_search)){
                // With a search term, the count goes into search_results_for and the term is shown
                // as a closable quoted chip.
                headerHolder.txtResultsFor.setText(resources.getString(R.string.search_results_for, String.valueOf(_numResults)));
                headerHolder.flexResultsFor.setVisibility(View.VISIBLE);
                int childCount = headerHolder.flexResultsFor.getChildCount();
                // Delete all but the first view; we will inflate it and add it from scratch below.
                if(childCount > 1){
                    // For 4 children this removes indexes 1 to 3, leaving only the first child.
                    headerHolder.flexResultsFor.removeViews(1, childCount-1);
                }

                Chip searchChip = (Chip)inflater.inflate(R.layout.input_chip_closable, headerHolder.flexResultsFor, false);
                searchChip.setText(resources.getString(R.string.quoted_string, _search));
                searchChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        if(_docCardChosenListener != null){
                            _docCardChosenListener.onSearchTermClosed();
                        }
                    }
                });
                headerHolder.flexResultsFor.addView(searchChip);
            }else if((_categories != null && _categories.size() > 0) || !TextUtils.isEmpty(_searchTagLabel)) {
                headerHolder.txtResultsFor.setText(resources.getString(R.string.search_results_for_blank, String.valueOf(_numResults)));
                headerHolder.flexResultsFor.setVisibility(View.VISIBLE);
                int childCount = headerHolder.flexResultsFor.getChildCount();
                // Delete all but the first view.
                if(childCount > 1){
                    headerHolder.flexResultsFor.removeViews(1, childCount-1);
                }
            }else{
                // If there is no search, no categories and no tag, we will hide it.
                headerHolder.flexResultsFor.setVisibility(View.GONE);
            }

            if(_categories != null && _categories.size() > 0){
                headerHolder.flexResultsIn.setVisibility(View.VISIBLE);
                int childCount = headerHolder.flexResultsIn.getChildCount();
                // Delete all but the first view; we will inflate it and add it from scratch below.
                if(childCount > 1){
                    headerHolder.flexResultsIn.removeViews(1, childCount-1);
                }

                // i counts the chips so the last one can be left without the 4dp trailing margin.
                int i = 0;
                for(DocumentCategory eachCategory: _categories){
                    Chip eachChip = (Chip)inflater.inflate(R.layout.input_chip_closable, headerHolder.flexResultsIn, false);
                    eachChip.setText(eachCategory.getTitle());

                    // If this is not the last category, add margin after it.
                    if(i < _categories.size()-1){
                        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, ViewUtility.dpToPx(4, headerHolder.itemView.getContext()), 0);
                        eachChip.setLayoutParams(params);
                    }

                    // The chip removes itself from the row and its category from the shared list
                    // before telling the listener; the header is not rebound here.
                    eachChip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View aSender) {
                            Chip eachChipForClickSet = (Chip)aSender;
                            headerHolder.flexResultsIn.removeView(eachChipForClickSet);
                            _categories.remove(eachCategory);
                            if(_docCardChosenListener != null){
                                _docCardChosenListener.onCategoryRemoved(eachCategory);
                            }
                        }

                    });
                    headerHolder.flexResultsIn.addView(eachChip);

                    i++;
                }
            }else{
                // If there is no categories, we will hide it.
                headerHolder.flexResultsIn.setVisibility(View.GONE);
            }

            // A non-empty tag label gets one closable chip whose close only notifies the listener
            // through onTagRemoved.
            if(!TextUtils.isEmpty(_searchTagLabel)){
                headerHolder.flexResultsWith.setVisibility(View.VISIBLE);
                int childCount = headerHolder.flexResultsWith.getChildCount();
                // Delete all but the first view; we will inflate it and add it from scratch below.
                if(childCount > 1){
                    headerHolder.flexResultsWith.removeViews(1, childCount-1);
                }

                Chip tagChip = (Chip)inflater.inflate(R.layout.input_chip_closable, headerHolder.flexResultsWith, false);
                tagChip.setText(_searchTagLabel);
                tagChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        if(_docCardChosenListener != null){
                            _docCardChosenListener.onTagRemoved();
                        }
                    }
                });
                headerHolder.flexResultsWith.addView(tagChip);
            }else{
                // If there is no tag, we will hide it.
                headerHolder.flexResultsWith.setVisibility(View.GONE);
            }

            // The sort row is rebuilt on every header bind, while the other rows may be hidden.
            // Its chip is disabled, so it only displays the sort choice.
            int childCount = headerHolder.flexResultsBy.getChildCount();
            // Delete all but the first view; we will inflate it and add it from scratch below.
            if(childCount > 1){
                headerHolder.flexResultsBy.removeViews(1, childCount-1);
            }

            Chip sortChip = (Chip)inflater.inflate(R.layout.input_chip, headerHolder.flexResultsBy, false);
            sortChip.setText(_sortBy.display(headerHolder.itemView.getContext()));
            sortChip.setEnabled(false);
            headerHolder.flexResultsBy.addView(sortChip);
        }else if(viewHolder instanceof DocCardViewHolder){
            DocCard itemData;
            // Cards sit one position lower when a header exists, so position 1 maps to list index
            // 0.
            if(hasHeader()){
                itemData = _itemList.get(position-1);
            }else{
                itemData = _itemList.get(position);
            }

            DocCardViewHolder holder = (DocCardViewHolder) viewHolder;
            holder.title.setText(itemData.getTitle());
            // A bundled background takes precedence over a URL; with neither, the placeholder
            // drawable is also loaded through Picasso.
            if(itemData.bgOverride != null){
                holder.bg.setImageResource(itemData.bgOverride);
            }else if(itemData.bgUrl != null){
                Picasso.get()
                        .load(itemData.bgUrl)
                        .placeholder(R.drawable.bg_doc_item)
                        .fit()
                        .centerCrop()
                        .into(holder.bg);
            }else{
                Picasso.get()
                        .load(R.drawable.bg_doc_item)
                        .into(holder.bg);
            }

            // isDownloaded is a boxed Boolean, so null is treated like false.
            if(itemData.isDownloaded != null && itemData.isDownloaded){
                holder.downloadedIcon.setVisibility(View.VISIBLE);
            }else{
                holder.downloadedIcon.setVisibility(View.GONE);
            }

            // Change image icon based on the mediaType
            switch (itemData.mediaTypeKey) {
                // Video and audio share one icon, and any key not listed falls back to the generic
                // category icon.
                case "pdf":
                    holder.mediaIcon.setImageResource(R.drawable.ic_baseline_picture_as_pdf_24);
                    break;
                case "video":
                case "audio":
                    holder.mediaIcon.setImageResource(R.drawable.ic_baseline_video_library_24);
                    break;
                case "link":
                    holder.mediaIcon.setImageResource(R.drawable.ic_baseline_link_24);
                    break;
                case "series":
                    holder.mediaIcon.setImageResource(R.drawable.ic_baseline_folder_24);
                    break;
                case "trending":
                    holder.mediaIcon.setImageResource(R.drawable.ic_baseline_whatshot_24);
                    break;
                default:
                    holder.mediaIcon.setImageResource(R.drawable.ic_baseline_category_24);
                    break;
            }
            holder.media.setText(itemData.mediaTypeDisplay);

            // A null or empty category hides the row and clears its text, so a recycled holder
            // shows no earlier value.
            if(itemData.category == null || TextUtils.isEmpty(itemData.category)){
                holder.categoryContainer.setVisibility(View.GONE);
                holder.category.setText("");
            }else{
                holder.category.setText(itemData.category);
                holder.categoryContainer.setVisibility(View.VISIBLE);
            }

            // Modify how the comments are displayed depending on whether there are any stars.
            if(itemData.numComments == null){
                // A null count hides the comments box; otherwise its value is set as the text.
                holder.commentsContainer.setVisibility(View.GONE);
            }else{
                holder.comments.setText(itemData.numComments);
                holder.commentsContainer.setVisibility(View.VISIBLE);
            }

            // In both branches below, the comments box is laid out to the left of the star box,
            // with a 16dp gap only when stars are shown.
            ViewGroup.LayoutParams starLayoutParams = holder.starContainer.getLayoutParams();
            RelativeLayout.LayoutParams commentsLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            commentsLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.linearStars);
            // With no rating, or one at or below zero, the star box gets zero width and INVISIBLE
            // rather than GONE, and the comments box loses its margin.
            if(itemData.numStars == null || itemData.numStars <= 0){
                // Don't include any stars.
                starLayoutParams.width = 0;
                holder.starContainer.setLayoutParams(starLayoutParams);
                holder.starContainer.setVisibility(View.INVISIBLE);
                commentsLayoutParams.setMargins(0, 0, 0, 0);
                holder.commentsContainer.setLayoutParams(commentsLayoutParams);
            }else{
                // Include stars.
                starLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                holder.starContainer.setLayoutParams(starLayoutParams);
                holder.starContainer.setVisibility(View.VISIBLE);
                commentsLayoutParams.setMargins(0, 0, ViewUtility.dpToPx(16, holder.commentsContainer.getContext()), 0);
                holder.commentsContainer.setLayoutParams(commentsLayoutParams);

                // Each of the five stars is full when the rating reaches its index, half when the
                // rating is up to 0.5 below it, and an outline otherwise. A rating of 4 fills
                // stars 1 to 4 and outlines star 5.
                for(int i = 1; i <= 5; i++){
                    ImageView star;
                    if(i == 1){
                        star = holder.star1;
                    }else if(i == 2){
                        star = holder.star2;
                    }else if(i == 3){
                        star = holder.star3;
                    }else if(i == 4){
                        star = holder.star4;
                    }else{
                        star = holder.star5;
                    }

                    if(itemData.numStars >= i){
                        star.setImageResource(R.drawable.ic_baseline_star_24);
                    }else if(itemData.numStars >= i - 0.5){
                        star.setImageResource(R.drawable.ic_baseline_star_half_24);
                    }else{
                        star.setImageResource(R.drawable.ic_baseline_star_border_24);
                    }
                }
            }
        }
    }

    /**
     * True when there is a search term, a tag, at least one category, or a sort order other than
     * POPULAR or RELEVANCE. With only those two sorts and no filters, the list starts directly
     * with cards.
     */
    public boolean hasHeader(){
        if(!TextUtils.isEmpty(_search)){
            return true;
        }else if(!TextUtils.isEmpty(_searchTagLabel)){
            return true;
        }if(_categories != null && _categories.size() > 0){
            return  true;
        }if(_sortBy != null && !(_sortBy == SortBy.POPULAR || _sortBy == SortBy.RELEVANCE)){
            return true;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        int size = 0;

        if(hasHeader()){
            // 1, for the header.
            ++size;
        }

        if(_itemList != null){
            // The header adds one row, so 10 cards with a header give 11 rows.
            size += _itemList.size();
        }

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only when hasHeader is true.
        if(position == 0 && hasHeader()){
            return TYPE_HEADER;
        }else{
            return TYPE_ITEM;
        }
    }

    @Override
    public void onItemClick(int position) {
        if (_docCardChosenListener == null) {
            return;
        }

        DocCard selected;
        // A tap on the header row is ignored, and card positions are shifted back by one.
        if(hasHeader()){
            if(position == 0){
                // Just return since it was a click on the header, not an item.
                return;
            }

            selected = _itemList.get(position-1);
        }else{
            selected = _itemList.get(position);
        }

        _docCardChosenListener.onDocCardChosen(selected);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
