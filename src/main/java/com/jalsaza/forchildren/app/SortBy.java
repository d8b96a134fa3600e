package com.jalsaza.forchildren.app;

import android.content.Context;

import com.jalsaza.forchildren.R;

import java.util.Locale;

/**
 * The sort orders of the lists. Each list offers its own subset through its sort menu.
 */
public enum SortBy {
    DEFAULT(R.string.sort_default),
    /**
     * Shares DEFAULT's label, so both read the same in the header.
     */
    POSITION(R.string.sort_default),
    NEWEST(R.string.sort_newest),
    NEWEST_ACTIVITY(R.string.sort_newest_activity),
    NEWEST_POST(R.string.sort_newest_post),
    ALPHA(R.string.sort_alphabetical),
    POPULAR(R.string.sort_popular),
    RELEVANCE(R.string.sort_relevance),
    CATEGORY(R.string.sort_category);

    private final int _label;

    SortBy(int label) {
        _label = label;
    }

    /**
     * The localized label, as shown in the list header.
     */
    public String display(Context context) {
        return context.getString(_label);
    }

    /**
     * The value sent as "sort" in a document search: "popular", "newest" or "relevance".
     */
    public String convertSortForServer() {
        // Locale.ROOT gives the same result in every device locale; POSITION stays "position"
        // under Turkish. NEWEST_ACTIVITY gives "newest_activity".
        return name().toLowerCase(Locale.ROOT);
    }
}
