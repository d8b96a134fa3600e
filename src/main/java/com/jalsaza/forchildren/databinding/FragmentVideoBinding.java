/*
 * Collects the views of the video layout under a RelativeLayout root: a WebView, a
 * FragmentContainerView, a circular progress indicator, and an included rating bar wrapped in its
 * own nested binding. bind resolves the four ids in order and throws with the resource name of the
 * first missing one; otherwise it builds the nested rating binding and returns the whole set. Both
 * inflate methods end in bind.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView content;

  /**
   * Only the container view is held; this binding does not look into whatever fragment it hosts.
   */
  @NonNull
  public final FragmentContainerView fragYoutube;

  @NonNull
  public final CircularProgressIndicator loading;

  /**
   * A nested binding built by InputRatingBinding.bind from the view found under the ratingBar id,
   * not the raw view itself.
   */
  @NonNull
  public final InputRatingBinding ratingBar;

  private FragmentVideoBinding(@NonNull RelativeLayout rootView, @NonNull WebView content,
      @NonNull FragmentContainerView fragYoutube, @NonNull CircularProgressIndicator loading,
      @NonNull InputRatingBinding ratingBar) {
    this.rootView = rootView;
    this.content = content;
    this.fragYoutube = fragYoutube;
    this.loading = loading;
    this.ratingBar = ratingBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done below and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run content, fragYoutube, loading, then ratingBar, so when several are missing,
      // the earliest in that order is the one reported.
      id = R.id.content;
      WebView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.fragYoutube;
      FragmentContainerView fragYoutube = rootView.findViewById(id);
      if (fragYoutube == null) {
        break missingId;
      }

      id = R.id.loading;
      CircularProgressIndicator loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      // Taken as a plain View because its children are bound by the nested binding in the next
      // step.
      View ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always gets a view that was
      // found.
      InputRatingBinding binding_ratingBar = InputRatingBinding.bind(ratingBar);

      // The cast assumes the layout root is a RelativeLayout and throws ClassCastException
      // otherwise.
      return new FragmentVideoBinding((RelativeLayout) rootView, content, fragYoutube, loading,
          binding_ratingBar);
    }
    // id still holds the failed lookup, so the message names the missing view by its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
