/*
 * Holds the view tree of the fragment_web_view layout and gives typed access to its WebView and
 * ProgressBar. Both inflate methods end in bind, and a caller with an existing root can call bind
 * directly. bind finds each child by ID under the root and throws on the first one it cannot find.
 * It also casts the root to RelativeLayout.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class FragmentWebViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView content;

  @NonNull
  public final ProgressBar loading;

  private FragmentWebViewBinding(@NonNull RelativeLayout rootView, @NonNull WebView content,
      @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.content = content;
    this.loading = loading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters. The
    // view is added by hand below, which means attachToParent may be true only with a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebViewBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the ID it was looking
    // for, so the code after the block can name it in the error.
    missingId: {
      id = R.id.content;
      WebView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      return new FragmentWebViewBinding((RelativeLayout) rootView, content, loading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
