/*
 * Callback told which bottom-navigation item is current after each destination change.
 */
package com.jalsaza.forchildren.app;

import android.view.MenuItem;

public interface NavListener {
    void onDestinationChanged(MenuItem item);
}
