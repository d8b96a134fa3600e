/*
 * Binds the forum screen's layout to typed fields. inflate inflates the layout without attaching
 * it, adds it to the parent when asked, and calls bind on the root. bind looks up the five child
 * views in field order; the first one not found ends the lookup with a NullPointerException
 * carrying its resource name.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Holds the views of R.layout.fragment_forum; every child view is checked for presence before
 * construction, so none is ever null.
 */
public final class FragmentForumBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ExtendedFloatingActionButton fabNewTopic;

  @NonNull
  public final CircularProgressIndicator loading;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Private, so the only way to get an instance is through bind or inflate.
   */
  private FragmentForumBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout content,
      @NonNull TextView empty, @NonNull ExtendedFloatingActionButton fabNewTopic,
      @NonNull CircularProgressIndicator loading, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.content = content;
    this.empty = empty;
    this.fabNewTopic = fabNewTopic;
    this.loading = loading;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept false so the returned view is the layout's root, which bind needs; the
    // optional attach happens next.
    View root = inflater.inflate(R.layout.fragment_forum, parent, false);
    // When attachToParent is true the parent must not be null, as it is used here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForumBinding bind(@NonNull View rootView) {
    // Set before each lookup so the throw can name the view that failed.
    int id;
    missingId: {
      id = R.id.content;
      FrameLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.fabNewTopic;
      ExtendedFloatingActionButton fabNewTopic = rootView.findViewById(id);
      if (fabNewTopic == null) {
        break missingId;
      }

      id = R.id.loading;
      CircularProgressIndicator loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      // The cast expects the forum layout's root to be a RelativeLayout; another root type throws
      // ClassCastException.
      return new FragmentForumBinding((RelativeLayout) rootView, content, empty, fabNewTopic,
          loading, recycler);
    }
    // Only a break reaches this point; the full resource name of the last ID tried goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
