/*
 * Lists CountryUtility.Servers entries by their display text and tints the row whose key matches
 * the current selection. setServers replaces the list and redraws. setSelection only stores the
 * choice, so the tint changes the next time rows are drawn. The Filter returned by getFilter turns
 * a chosen entry back into its display text, and its filtering step hands back the current server
 * list unchanged, whatever the constraint. Row-building errors are logged and reported to App
 * Center Crashes.
 */
package com.jalsaza.forchildren.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.CountryUtility;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.List;

public class ServerListAdapter extends BaseAdapter implements Filterable {

    private static String TAG = "ServerListAdapter";

    private final Context _context;
    private List<CountryUtility.Servers> _serverList;
    /**
     * Entry to highlight; while this is null, no row is tinted.
     */
    private CountryUtility.Servers _selection;

    Filter labelFilter = new Filter() {

        @Override
        public CharSequence convertResultToString(final Object resultValue) {
            return ((CountryUtility.Servers) resultValue).display();
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults filterResults = new FilterResults();
            filterResults.values = _serverList;
            filterResults.count = _serverList.size();

            return filterResults;

        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {

        }

    };

    public ServerListAdapter(final Context context) {
        _context = context;
        _serverList = null;
    }

    public void setServers(final List<CountryUtility.Servers> servers) {
        this._serverList = servers;
        this.notifyDataSetChanged();
    }

    public void setSelection(final CountryUtility.Servers server) {
        this._selection = server;
    }

    @Override
    public int getCount() {
        if (_serverList == null) return 0;
        return _serverList.size();
    }

    @Override
    public Object getItem(final int position) {
        if (_serverList == null) return null;
        return _serverList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        try {
            final CountryUtility.Servers server = (CountryUtility.Servers) getItem(position);
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.input_servers, null);
            }
            final TextView label = convertView.findViewById(R.id.txtLabel);
            label.setText(server.display());
            // The selection is matched by key() rather than by object identity, so an entry with
            // an equal key from a fresh list still highlights. Every other row is reset to
            // transparent because row views are recycled.
            if (_selection != null && server.key().equals(_selection.key())) {
                convertView.setBackgroundColor(_context.getResources().getColor(R.color.grey_100));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (final Exception ex) {
            Log.e(TAG, "getView: ", ex);
            Crashes.trackError(ex);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return labelFilter;
    }

}
