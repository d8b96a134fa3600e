/*
 * Wraps the input_search layout, whose root is the AppCompat SearchView, so there are no child
 * fields. inflate builds the view and hands it to bind, which checks for null and casts the root.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class InputSearchBinding implements ViewBinding {
  @NonNull
  private final SearchView rootView;

  private InputSearchBinding(@NonNull SearchView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SearchView getRoot() {
    return rootView;
  }

  @NonNull
  public static InputSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.input_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputSearchBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast is to androidx.appcompat.widget.SearchView. A root that is the framework
    // android.widget.SearchView is a different class and would throw ClassCastException.
    return new InputSearchBinding((SearchView) rootView);
  }
}
