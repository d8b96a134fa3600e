/*
 * Static helpers for sizing views. They convert dp to pixels, scale an ImageView's matrix to cover
 * the screen, give a ListView the full height of its rows, and build an anchored popup list from a
 * menu resource sized to its widest row.
 */
package com.jalsaza.forchildren.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.PopupMenu;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.FilterListPopupAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewUtility {
    public static int dpToPx(int dp, Context context) {
        return dpToPx((float)dp, context);
    }

    /**
     * Adding 0.5 before truncating rounds to nearest for positive values. For example, 10dp at
     * density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26, and 2dp at 1.75 gives 3.5 +
     * 0.5 = 4.
     */
    public static int dpToPx(float dp, Context context){
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }

    /**
     * Scales uniformly to fill the screen height in portrait or the screen width in landscape,
     * then shifts left by half the horizontal overflow. The vertical shift stays 0, so the image
     * is top-aligned. For example, a 1000x1000 image on a 1080x1920 screen scales by 1.92 to 1920
     * wide and shifts by -(1920 - 1080) / 2 = -420.
     */
    public static void setCenteredBackground(final ImageView imageView, Context context) {
        Matrix screenMatrix = imageView.getImageMatrix();
        float imageWidth = imageView.getDrawable().getIntrinsicWidth();
        float imageHeight = imageView.getDrawable().getIntrinsicHeight();

        Resources res = context.getResources();
        int screenWidth = res.getDisplayMetrics().widthPixels;
        int screenHeight = res.getDisplayMetrics().heightPixels;

        float scale = screenHeight/imageHeight;
        if(screenWidth > screenHeight) {
            scale = screenWidth/imageWidth;
        }
        screenMatrix.postScale(scale, scale);

        float shiftx = (imageWidth * scale) - screenWidth;
        shiftx = shiftx/2f;
        shiftx = -1f * shiftx;
        float shifty = 0f;

        screenMatrix.postTranslate(shiftx, shifty);

        imageView.setImageMatrix(screenMatrix);
    }

    /**
     * Sums the measured height of every row plus padding and dividers, and sets that as the list's
     * layout height, so every row fits without scrolling. With no adapter, only focus is turned
     * off.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        listView.setFocusable(false);
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            if (listItem != null) {
                // Freshly created rows have no parent, so they get WRAP_CONTENT params for measure
                // to read.
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                // A height spec of 0 equals UNSPECIFIED with size 0, letting each row take its
                // natural height, while width is capped at the list's current width.
                listItem.measure(widthMeasureSpec, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows, so 3 rows add 2 dividers and none add none.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Inflates the menu resource only to collect its items, which FilterListPopupAdapter shows
     * with the given sort order. The window is modal, anchored, sized by measureContentWidth and
     * wraps its height. It is returned unshown.
     */
    public static ListPopupWindow createListPopUpWindow(Context context, int menuRes,
                                            View anchorView, SortBy sortBy) {
        List<MenuItem> items = new ArrayList<>();
        PopupMenu popup = new PopupMenu(context, anchorView);
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        FilterListPopupAdapter adapter = new FilterListPopupAdapter(context);
        adapter.setItems(items, sortBy);
        ListPopupWindow popupWindow = new ListPopupWindow(context);
        popupWindow.setAdapter(adapter);

        int contentWidth = measureContentWidth(context, adapter);
        popupWindow.setWidth(contentWidth);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setModal(true);
        popupWindow.setAnchorView(anchorView);
        return popupWindow;
    }

    /**
     * Measures each row with no constraint and returns the widest, raised to
     * list_menu_item_min_width if smaller; an empty adapter returns that minimum.
     */
    private static int measureContentWidth(Context context, ListAdapter adapter) {
        ViewGroup measureParent = new FrameLayout(context);

        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        Resources resources = context.getResources();
        int minWidth = resources.getDimensionPixelSize(
                R.dimen.list_menu_item_min_width);

        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A recycled view must match its view type, so the reused row is dropped whenever the
            // type changes between positions.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            itemView = adapter.getView(i, itemView, measureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        if (maxWidth < minWidth) {
            maxWidth = minWidth;
        }

        return maxWidth;
    }
}
