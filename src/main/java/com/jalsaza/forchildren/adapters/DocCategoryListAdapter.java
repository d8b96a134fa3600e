/*
 * Shows a flat list of document categories as checkbox rows in a RecyclerView, indenting each
 * title by the category's level. The checked categories live in the public selected list. setItems
 * replaces the rows, and setSelections maps incoming selections by id onto the row objects, so the
 * stored entries are the instances the rows bind. Each row's checkbox listener then adds to or
 * removes from that list, and getSelectedServerIds turns it into server ids.
 */
package com.jalsaza.forchildren.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.models.DocumentCategory;
import com.jalsaza.forchildren.ui.discover.DocCategoryFilterViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DocCategoryListAdapter extends RecyclerView.Adapter {
    private static String TAG = "DocCategoryListAdapter";

    private final Context _context;
    private List<DocumentCategory> _itemList;


    public List<DocumentCategory> selected;

    public DocCategoryListAdapter(Context context) {
        _context = context;
        selected = new ArrayList<>();
    }

    public void setItems(List<DocumentCategory> items) {
        _itemList = items;
        notifyDataSetChanged();
    }

    /**
     * Before setItems the given list is stored as is, with no id matching, and setItems does not
     * re-match it later. After setItems, each selected id adds every item carrying that id, so an
     * id repeated in selectedItems adds its item twice.
     */
    public void setSelections(List<DocumentCategory> selectedItems) {
        if (_itemList == null) {
            selected = selectedItems;
            return;
        }
        selected = new ArrayList<>();
        for (DocumentCategory selectedItem : selectedItems) {
            for (DocumentCategory item : _itemList) {
                if (selectedItem.getId().equals(item.getId())) {
                    selected.add(item);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.cell_doc_category_filter, parent, false);
        return new DocCategoryFilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final DocumentCategory item = _itemList.get(position);

        final DocCategoryFilterViewHolder vh = (DocCategoryFilterViewHolder) holder;
        Resources resources = vh.itemView.getResources();

        //set title
        vh.title.setText(item.getTitle());

        //set checkbox logic
        vh.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
               // The contains check stops a second copy of an item being added when the listener
               // fires for one already selected; unchecking removes one matching entry by equals.
               if(isChecked && !selected.contains(item))
                   selected.add(item);
               else if(!isChecked)
                   selected.remove(item);
            }
        });
        // The listener is replaced before setChecked, so a recycled holder cannot update the
        // previous row's item. setChecked only fires this item's listener on a real state change,
        // and that change then matches the list already.
        vh.checkbox.setChecked(selected.contains(item));

        //item indents per level
        int indentWidth = Math.round(resources.getDimension(R.dimen.tree_list_indent) * item.getLevel());
        // Indent scales with level, e.g. level 2 with a 10dp dimension gives 20dp; getDimension
        // already gives pixels, so only the fixed 3 and 12 margins go through dpToPx.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) vh.title.getLayoutParams();
        params.setMargins(indentWidth, ViewUtility.dpToPx(3, vh.itemView.getContext()),
                ViewUtility.dpToPx(12, vh.itemView.getContext()), 0);
        vh.title.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        // Zero rows until setItems has been called.
        if(_itemList == null)
            return 0;
        return _itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean hasSelected() {
        // selected is null only when setSelections received null before any setItems call.
        return selected != null && selected.size() > 0;
    }

    /**
     * Ids come out in the order of the selected list, that is, the order of check events or of
     * setSelections matching.
     */
    public List<String> getSelectedServerIds(){
        List<String> selectedIdPath = new ArrayList<>();
        for(DocumentCategory category : selected){
            selectedIdPath.add(category.getIdOnServer());
        }
        return selectedIdPath;
    }
}
