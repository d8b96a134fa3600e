/*
 * Binds the cell_menu_item_filter layout to a title text view, an inner FrameLayout and the root
 * ConstraintLayout. Unlike the other views, wrapItem is not looked up: it is the root itself, so
 * wrapItem and getRoot return the same object.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class CellMenuItemFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final FrameLayout wrapInner;

  /**
   * Same object as rootView, so changing it changes the root.
   */
  @NonNull
  public final ConstraintLayout wrapItem;

  private CellMenuItemFilterBinding(@NonNull ConstraintLayout rootView, @NonNull TextView txtTitle,
      @NonNull FrameLayout wrapInner, @NonNull ConstraintLayout wrapItem) {
    this.rootView = rootView;
    this.txtTitle = txtTitle;
    this.wrapInner = wrapInner;
    this.wrapItem = wrapItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellMenuItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellMenuItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false goes to the inflater so LayoutParams match the parent type. addView
    // attaches afterwards, and it needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.cell_menu_item_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellMenuItemFilterBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Only txtTitle and wrapInner can fail. If wrapInner is absent, id is left at wrapInner and
    // the exception names it.
    missingId: {
      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.wrapInner;
      FrameLayout wrapInner = rootView.findViewById(id);
      if (wrapInner == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout, before the
      // constructor call repeats the same cast.
      ConstraintLayout wrapItem = (ConstraintLayout) rootView;

      return new CellMenuItemFilterBinding((ConstraintLayout) rootView, txtTitle, wrapInner,
          wrapItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
