/*
 * Binds the views of the activity_main layout to typed fields. inflate builds the layout and hands
 * its root to bind, which finds the container, bottom navigation and side sheet by id and throws a
 * NullPointerException naming the first one missing. The root must be a DrawerLayout, and it
 * serves both as the root and as the drawer field.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  /**
   * The same object that getRoot returns.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final BottomNavigationView navView;

  @NonNull
  public final LinearLayout sideSheet;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull ConstraintLayout container,
      @NonNull DrawerLayout drawer, @NonNull BottomNavigationView navView,
      @NonNull LinearLayout sideSheet) {
    this.rootView = rootView;
    this.container = container;
    this.drawer = drawer;
    this.navView = navView;
    this.sideSheet = sideSheet;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachToParent true with a null parent makes
    // addView throw.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the labelled block with the id of the first missing view
    int id;
    missingId: {
      id = R.id.container;
      ConstraintLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      // The drawer is the root itself, so it is cast rather than looked up; its id is not checked,
      // and a root of another type throws ClassCastException.
      DrawerLayout drawer = (DrawerLayout) rootView;

      // The ids nav_view and side_sheet map to the fields navView and sideSheet.
      id = R.id.nav_view;
      BottomNavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.side_sheet;
      LinearLayout sideSheet = rootView.findViewById(id);
      if (sideSheet == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, container, drawer, navView,
          sideSheet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
