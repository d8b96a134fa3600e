/*
 * Gives typed access to the views of the learn screen layout. The inflate methods build the view
 * tree and pass its root to bind, which looks up the five required child views by id and wraps
 * them, with the root, in one instance. A caller then reads the public fields, or calls getRoot to
 * place the tree. Instances are made only through bind, so every field is non-null once an
 * instance exists.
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

/**
 * Holds the views of R.layout.fragment_learn, which has two separate RecyclerViews,
 * categoryRecycler and recycler, both required by bind().
 */
public final class FragmentLearnBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView categoryRecycler;

  @NonNull
  public final RelativeLayout dropdownFilters;

  @NonNull
  public final TextView empty;

  @NonNull
  public final CircularProgressIndicator loading;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private FragmentLearnBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView categoryRecycler, @NonNull RelativeLayout dropdownFilters,
      @NonNull TextView empty, @NonNull CircularProgressIndicator loading,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.categoryRecycler = categoryRecycler;
    this.dropdownFilters = dropdownFilters;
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
  public static FragmentLearnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLearnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout parameters for it. Attaching is left to the
    // addView below: with attach set here, inflate would return the parent instead of the root
    // that has to be bound.
    View root = inflater.inflate(R.layout.fragment_learn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLearnBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so when a view is absent the break leaves id naming
    // the first missing one. If loading is absent, for example, the recycler lookup never runs and
    // the message names loading.
    missingId: {
      id = R.id.category_recycler;
      RecyclerView categoryRecycler = rootView.findViewById(id);
      if (categoryRecycler == null) {
        break missingId;
      }

      id = R.id.dropdown_filters;
      RelativeLayout dropdownFilters = rootView.findViewById(id);
      if (dropdownFilters == null) {
        break missingId;
      }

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

      // The root itself must be a RelativeLayout; the cast fails for any other root view type.
      return new FragmentLearnBinding((RelativeLayout) rootView, categoryRecycler,
          dropdownFilters, empty, loading, recycler);
    }
    // Turns the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
