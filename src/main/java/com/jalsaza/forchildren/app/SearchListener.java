/*
 * Callback for a search field's focus changes, submitted queries and closing.
 */
package com.jalsaza.forchildren.app;

public interface SearchListener {
    void onFocusChange(boolean gainFocus);
    void onSearch(String query);
    void onCloseSearch();
}
