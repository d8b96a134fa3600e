package com.jalsaza.forchildren.ui.learn;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

/**
 * Bridge object exposed to JavaScript in a module web page.
 */
public class ScormAppInterface {
    CourseModuleFragment fragment;

    /** Instantiate the interface and set the fragment */
    ScormAppInterface(CourseModuleFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void onConcedeControl() {
        // Does nothing once the fragment is detached from its activity. The activity is read once,
        // since this runs on the page's thread and the fragment may detach meanwhile.
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                fragment.loadNextModule();
            }
        });
    }
}
