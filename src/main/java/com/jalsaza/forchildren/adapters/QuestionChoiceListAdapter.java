/*
 * Supplies rows for a list of text choices, each with a label and a checkbox that is ticked when
 * its position appears in the selected-rows list, and hides the separator under the last row. Each
 * setter stores the given list and asks the list view to redraw. An exception while building a row
 * is logged and reported to App Center Crashes instead of propagating, and whatever view exists at
 * that point is returned.
 */
package com.jalsaza.forchildren.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.List;

public class QuestionChoiceListAdapter extends BaseAdapter {

    private List<String> _choices;
    private List<Integer> _selectedRows;
    private Context _context;

    public QuestionChoiceListAdapter(final Context context) {
        this._context = context;
    }

    public void setChoices(final List<String> choices) {
        this._choices = choices;
        this.notifyDataSetChanged();
    }

    /**
     * Holds the caller's list rather than a copy. Positions are matched by value, so [0, 2] ticks
     * the first and third choices.
     */
    public void setSelectedRows(final List<Integer> rows) {
        this._selectedRows = rows;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (_choices == null) return 0;
        return _choices.size();
    }

    @Override
    public Object getItem(final int position) {
        if (_choices == null) return null;
        return _choices.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        try {
            final String title = (String) getItem(position);
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_question, null);
            }

            final TextView label = convertView.findViewById(R.id.title);
            label.setText(title);

            final CheckBox checkBox = convertView.findViewById(R.id.checkbox);
            if (_selectedRows == null) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(_selectedRows.contains(position));
            }
            // INVISIBLE keeps the separator's space. With three choices only position 2 hides it,
            // and recycled rows need the VISIBLE branch to restore it.
            if (position + 1 == _choices.size()) {
                convertView.findViewById(R.id.separator_line).setVisibility(View.INVISIBLE);
            } else {
                convertView.findViewById(R.id.separator_line).setVisibility(View.VISIBLE);
            }
        } catch (final Exception ex) {
            Log.e("QuestionChoice..Adapter", "getView: ", ex);
            Crashes.trackError(ex);
        }
        return convertView;
    }
}
