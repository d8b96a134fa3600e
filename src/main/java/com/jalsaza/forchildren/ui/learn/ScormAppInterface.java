package com.jalsaza.forchildren.ui.learn;

import android.webkit.JavascriptInterface;

/**
 * Bridge object exposed to JavaScript in a module web page.
 */
public class ScormAppInterface {
    CourseModuleFragment mContext;

    /** Instantiate the interface and set the context */
    ScormAppInterface(CourseModuleFragment c) {
        mContext = c;
    }

    @JavascriptInterface
    public void onConcedeControl() {
        // Does nothing once the fragment is detached from its activity.
        if (mContext.getActivity() == null) {
            return;
        }

        mContext.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mContext.loadNextModule();
            }
        });
    }
}
