/*
 * Wraps the cell_question layout, a RelativeLayout row, so callers reach its checkbox, title text
 * and separator line as typed fields. inflate builds the tree and passes its root to bind. bind
 * finds three children by id, uses the root itself as questionCell, and throws a
 * NullPointerException naming the first missing id.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class CellQuestionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final RelativeLayout questionCell;

  @NonNull
  public final View separatorLine;

  @NonNull
  public final TextView title;

  private CellQuestionBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkbox,
      @NonNull RelativeLayout questionCell, @NonNull View separatorLine,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.questionCell = questionCell;
    this.separatorLine = separatorLine;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the row itself, not parent. A null parent
    // together with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.cell_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellQuestionBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // The id is set before each lookup, so a break leaves it on the failed one. For example, a
    // missing separator_line reports that id, and title is never searched.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      // questionCell is the root itself rather than a lookup, so it needs no null check, and
      // questionCell and getRoot() return the same object. This cast runs before the later ones
      // and throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout questionCell = (RelativeLayout) rootView;

      id = R.id.separator_line;
      View separatorLine = rootView.findViewById(id);
      if (separatorLine == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new CellQuestionBinding((RelativeLayout) rootView, checkbox, questionCell,
          separatorLine, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
