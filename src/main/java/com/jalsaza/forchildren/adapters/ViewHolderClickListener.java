/*
 * Row-position callback; the adapters here hand themselves to their view holders as one.
 */
package com.jalsaza.forchildren.adapters;

public interface ViewHolderClickListener {
    void onItemClick(int position);
}
