/*
 * Binds the fragment_discover layout: a RelativeLayout root with two separate RecyclerViews
 * (category_recycler and recycler), a RelativeLayout with id dropdown_filters, an empty TextView
 * and a circular loading indicator. inflate creates the tree and calls bind, which resolves the
 * five views by id in declaration order and builds the instance, or throws naming the first id it
 * could not find.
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

public final class FragmentDiscoverBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Distinct from recycler; each RecyclerView is looked up by its own id, so both must be present.
   */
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

  private FragmentDiscoverBinding(@NonNull RelativeLayout rootView,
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
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach as false returns the inflated layout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_discover, parent, false);
    // addView on parent requires it to be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscoverBinding bind(@NonNull View rootView) {
    int id;
    // Lookups are ordered category_recycler, dropdown_filters, empty, loading, recycler; for
    // example, with dropdown_filters and loading both absent, the break happens at
    // dropdown_filters and only that id is reported.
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

      // The root must be a RelativeLayout for this cast to succeed.
      return new FragmentDiscoverBinding((RelativeLayout) rootView, categoryRecycler,
          dropdownFilters, empty, loading, recycler);
    }
    // getResourceName turns the saved numeric id into a readable name, such as the entry
    // dropdown_filters.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
