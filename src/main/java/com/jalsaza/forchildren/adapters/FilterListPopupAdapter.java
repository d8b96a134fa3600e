/*
 * Backs a popup list of sort options given as MenuItems. Each option is drawn as a title row, and
 * the row matching the current SortBy is shaded grey. setItems supplies both the menu items and
 * the current choice. isSelected maps menu item ids to SortBy values, and isEnabled uses it so
 * neither a disabled option nor the current one can be picked. getView stores each item's id and
 * enabled flag as tags on the row wrapper.
 */
package com.jalsaza.forchildren.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.SortBy;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.List;

public class FilterListPopupAdapter extends BaseAdapter {
    private static final String TAG = "FilterListPopupAdapter";

    private final LayoutInflater _inflater;
    private List<MenuItem> _itemList;
    private SortBy _selected;

    public FilterListPopupAdapter(Context context) {
        this._inflater = LayoutInflater.from(context);
    }

    /**
     * The current sort comes with the items, so the highlight and enabled states are rebuilt
     * together.
     */
    public void setItems(List<MenuItem> items, SortBy selected) {
        _itemList = items;
        _selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(_itemList == null)
            return 0;
        return _itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Null when no items have been set.
        if(_itemList == null)
            return null;
        return _itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any failure while binding is logged and reported to App Center Crashes instead of
        // crashing the list. The partly bound view is returned, or null if the failure came before
        // inflation.
        try {
            MenuItem item = (MenuItem) getItem(position);
            // A recycled row is reused and only its contents are rebound.
            if (convertView == null)
                convertView = _inflater.inflate(R.layout.cell_menu_item_filter, null);

            View wrapItem = convertView.findViewById(R.id.wrapItem);
            // The menu item id and enabled flag travel on the wrapper view, so code holding only
            // the view can tell which option it is.
            wrapItem.setTag(R.id.TAG_MENU_ITEM_ID, item.getItemId());
            wrapItem.setTag(R.id.TAG_MENU_ITEM_ENABLED, item.isEnabled());

            TextView txtTitle = convertView.findViewById(R.id.txtTitle);
            txtTitle.setText(item.getTitle());

            // Only the selected row is grey; others are reset, since a recycled convertView may
            // have been the selected row.
            if(isSelected(item)) {
                View wrapInner = convertView.findViewById(R.id.wrapInner);
                wrapInner.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.grey_500));
            } else {
                convertView.findViewById(R.id.wrapInner).setBackground(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "getView: ", e);
            Crashes.trackError(e);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The current sort's row is disabled, so picking the option already in effect is not
        // possible.
        MenuItem item = (MenuItem) getItem(position);
        return item.isEnabled() && !isSelected(item);
    }

    /**
     * DEFAULT, POSITION and RELEVANCE all map to the single default row. A null selection, or a
     * sort with no matching id, selects nothing.
     */
    private boolean isSelected(MenuItem item) {
        if(item.getItemId() == R.id.sort_newest && _selected == SortBy.NEWEST)
            return true;
        if(item.getItemId() == R.id.sort_popular && _selected == SortBy.POPULAR)
            return true;
        if(item.getItemId() == R.id.sort_category && _selected == SortBy.CATEGORY)
            return true;
        if(item.getItemId() == R.id.sort_default && (_selected == SortBy.DEFAULT || _selected == SortBy.POSITION || _selected == SortBy.RELEVANCE))
            return true;
        if(item.getItemId() == R.id.sort_alphabetical && _selected == SortBy.ALPHA)
            return true;
        if(item.getItemId() == R.id.sort_newest_activity && _selected == SortBy.NEWEST_ACTIVITY)
            return true;
        if(item.getItemId() == R.id.sort_newest_post && _selected == SortBy.NEWEST_POST)
            return true;
        return false;
    }
}
