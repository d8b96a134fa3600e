// Stand-in for TouchImageView (com.ortiz.touchview), a zoomable ImageView that no package registry
// serves. It has only the member that the app calls, setMaxZoom; it shows the image like an
// ImageView and does not zoom.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    private float _maxZoom = 3;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * How many times its fitted size the image may be zoomed to.
     */
    public void setMaxZoom(float max) {
        // Nothing reads this, since the stub never zooms.
        _maxZoom = max;
    }
}
