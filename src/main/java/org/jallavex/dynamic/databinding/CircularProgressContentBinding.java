/*
 * Binds the circular_progress_content layout, giving callers the root ConstraintLayout, a
 * CircularProgressIndicator and a MaterialTextView as typed fields. inflate builds the view tree
 * and hands its root to bind, which resolves both children by id in a fixed order before calling
 * the private constructor.
 */
package org.jallavex.dynamic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import org.jallavex.dynamic.R;

public final class CircularProgressContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircularProgressIndicator circularProgress;

  @NonNull
  public final MaterialTextView tvTimeLeft;

  private CircularProgressContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircularProgressIndicator circularProgress,
      @NonNull MaterialTextView tvTimeLeft) {
    this.rootView = rootView;
    this.circularProgress = circularProgress;
    this.tvTimeLeft = tvTimeLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CircularProgressContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CircularProgressContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the root is added by hand below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.circular_progress_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CircularProgressContentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before searching, so on a break the exception reports the first child
    // that was not found; for example a tree with tvTimeLeft but no circularProgress reports
    // circularProgress.
    missingId: {
      id = R.id.circularProgress;
      CircularProgressIndicator circularProgress = ViewBindings.findChildViewById(rootView, id);
      if (circularProgress == null) {
        break missingId;
      }

      id = R.id.tvTimeLeft;
      MaterialTextView tvTimeLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeLeft == null) {
        break missingId;
      }

      // The cast assumes rootView is a ConstraintLayout; any other view type raises
      // ClassCastException.
      return new CircularProgressContentBinding((ConstraintLayout) rootView, circularProgress,
          tvTimeLeft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
