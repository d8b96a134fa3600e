/*
 * Binds the fragment_course_module layout: a RelativeLayout root that holds two buttons, a
 * WebView, a LinearLayout and a nested RelativeLayout. Several layout ids use underscores while
 * the fields use camel case, so R.id.button_next backs buttonNext, R.id.content_wrapper backs
 * contentWrapper, and so on. inflate feeds bind, which produces the instance or throws for the
 * first absent id.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class FragmentCourseModuleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonNext;

  @NonNull
  public final Button buttonPrevious;

  @NonNull
  public final WebView content;

  @NonNull
  public final LinearLayout contentWrapper;

  /**
   * Same type as the root, but resolved separately through R.id.module_nav.
   */
  @NonNull
  public final RelativeLayout moduleNav;

  private FragmentCourseModuleBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonNext, @NonNull Button buttonPrevious, @NonNull WebView content,
      @NonNull LinearLayout contentWrapper, @NonNull RelativeLayout moduleNav) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.buttonPrevious = buttonPrevious;
    this.content = content;
    this.contentWrapper = contentWrapper;
    this.moduleNav = moduleNav;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCourseModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCourseModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root itself; the optional parent only informs layout
    // params.
    View root = inflater.inflate(R.layout.fragment_course_module, parent, false);
    // Needs a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCourseModuleBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order (button_next, button_previous, content, content_wrapper, module_nav)
    // decides which id is reported when several are missing.
    missingId: {
      id = R.id.button_next;
      Button buttonNext = rootView.findViewById(id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.button_previous;
      Button buttonPrevious = rootView.findViewById(id);
      if (buttonPrevious == null) {
        break missingId;
      }

      id = R.id.content;
      WebView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_wrapper;
      LinearLayout contentWrapper = rootView.findViewById(id);
      if (contentWrapper == null) {
        break missingId;
      }

      id = R.id.module_nav;
      RelativeLayout moduleNav = rootView.findViewById(id);
      if (moduleNav == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a RelativeLayout.
      return new FragmentCourseModuleBinding((RelativeLayout) rootView, buttonNext, buttonPrevious,
          content, contentWrapper, moduleNav);
    }
    // getResourceName yields the underscored resource entry, for example button_previous, not the
    // field name buttonPrevious.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
