/*
 * Gives typed access to the input_chip_closable layout, whose only view is its Chip root. inflate
 * builds the view and passes it to bind, which rejects null and casts the root to Chip. A root
 * that is not a Chip fails there with ClassCastException.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.chip.Chip;

public final class InputChipClosableBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  private InputChipClosableBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static InputChipClosableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputChipClosableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.input_chip_closable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputChipClosableBinding bind(@NonNull View rootView) {
    // The check is needed because casting null to Chip succeeds in Java. Without it, a null root
    // would be stored silently instead of failing with a NullPointerException that names rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new InputChipClosableBinding((Chip) rootView);
  }
}
