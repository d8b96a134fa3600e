/*
 * Binds the image screen's layout to typed fields, one of them a nested binding. inflate inflates
 * the layout unattached, adds it to the parent on request, and calls bind on the root. bind
 * requires both child views, wraps the included rating view in its own binding, and throws a
 * NullPointerException naming the first ID not found.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.ortiz.touchview.TouchImageView;

/**
 * Holds the views of R.layout.fragment_image: the zoomable image and the rating bar below it.
 */
public final class FragmentImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TouchImageView content;

  /**
   * A nested binding for the included rating layout, so its inner views are reached through this
   * field.
   */
  @NonNull
  public final InputRatingBinding ratingBar;

  private FragmentImageBinding(@NonNull RelativeLayout rootView, @NonNull TouchImageView content,
      @NonNull InputRatingBinding ratingBar) {
    this.rootView = rootView;
    this.content = content;
    this.ratingBar = ratingBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout's root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content;
      TouchImageView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      // Looked up as a plain View, since it is only handed on to InputRatingBinding.bind.
      View ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }
      InputRatingBinding binding_ratingBar = InputRatingBinding.bind(ratingBar);

      // The cast expects the layout's root to be a RelativeLayout.
      return new FragmentImageBinding((RelativeLayout) rootView, content, binding_ratingBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
