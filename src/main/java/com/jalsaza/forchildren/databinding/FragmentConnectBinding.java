/*
 * Wraps the fragment_connect layout, whose RelativeLayout root must contain the empty TextView,
 * the loading indicator and the recycler list. inflate builds the tree and defers to bind, which
 * either returns all three references or throws, naming the first view that is absent.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentConnectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final CircularProgressIndicator loading;

  @NonNull
  public final RecyclerView recycler;

  private FragmentConnectBinding(@NonNull RelativeLayout rootView, @NonNull TextView empty,
      @NonNull CircularProgressIndicator loading, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.empty = empty;
    this.loading = loading;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; passing attach as false keeps the returned view
    // the layout root instead of the parent.
    View root = inflater.inflate(R.layout.fragment_connect, parent, false);
    if (attachToParent) {
      // A true flag needs a non-null parent, because addView is called on it without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConnectBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order (empty, loading, recycler) and the first null stops the search,
    // so a tree missing both loading and recycler reports only loading.
    missingId: {
      id = R.id.empty;
      TextView empty = rootView.findViewById(id);
      if (empty == null) {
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

      // Requires the root to be a RelativeLayout; otherwise a ClassCastException is thrown.
      return new FragmentConnectBinding((RelativeLayout) rootView, empty, loading, recycler);
    }
    // Converts the numeric id kept from the failed lookup into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
