/*
 * Binds fragment_course_section_modules, whose RelativeLayout root must hold a TextView with id
 * empty and a RecyclerView with id recycler. Its structure matches FragmentCourseSectionsBinding
 * field for field, but it inflates a different layout resource.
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

public final class FragmentCourseSectionModulesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView recycler;

  private FragmentCourseSectionModulesBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView empty, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.empty = empty;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCourseSectionModulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCourseSectionModulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, inflate returns the layout root; attaching, if requested, follows
    // with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_course_section_modules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCourseSectionModulesBinding bind(@NonNull View rootView) {
    int id;
    // empty is checked before recycler, so a tree lacking both reports empty.
    missingId: {
      id = R.id.empty;
      TextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      // Reached only when both views exist; the cast assumes a RelativeLayout root.
      return new FragmentCourseSectionModulesBinding((RelativeLayout) rootView, empty, recycler);
    }
    // Resolves the saved id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
