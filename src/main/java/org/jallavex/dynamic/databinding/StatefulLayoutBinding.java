/*
 * Binds the stateful_layout tree: a FrameLayout root holding separate panels for the empty, error
 * and loading states, plus a retry image and an empty-state text. inflate creates the tree and
 * delegates to bind. bind looks up each required child by id and constructs the binding only when
 * all five are found. The root is exposed twice, through getRoot and through the statefulLayout
 * field.
 */
package org.jallavex.dynamic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import org.jallavex.dynamic.R;

public final class StatefulLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout emptyStatePanel;

  @NonNull
  public final MaterialTextView emptyStateText;

  @NonNull
  public final LinearLayoutCompat errorStatePanel;

  @NonNull
  public final FrameLayout loadingStatePanel;

  @NonNull
  public final AppCompatImageView retry;

  @NonNull
  public final FrameLayout statefulLayout;

  private StatefulLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout emptyStatePanel, @NonNull MaterialTextView emptyStateText,
      @NonNull LinearLayoutCompat errorStatePanel, @NonNull FrameLayout loadingStatePanel,
      @NonNull AppCompatImageView retry, @NonNull FrameLayout statefulLayout) {
    this.rootView = rootView;
    this.emptyStatePanel = emptyStatePanel;
    this.emptyStateText = emptyStateText;
    this.errorStatePanel = errorStatePanel;
    this.loadingStatePanel = loadingStatePanel;
    this.retry = retry;
    this.statefulLayout = statefulLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatefulLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatefulLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stateful_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatefulLayoutBinding bind(@NonNull View rootView) {
    // id is set before every lookup. When a lookup fails and breaks out of the labelled block, id
    // still names the missing view for the error message.
    int id;
    missingId: {
      id = R.id.empty_state_panel;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself. The
      // checks run in a fixed order, so when several views are missing only the first one is
      // reported.
      FrameLayout emptyStatePanel = ViewBindings.findChildViewById(rootView, id);
      if (emptyStatePanel == null) {
        break missingId;
      }

      id = R.id.empty_state_text;
      MaterialTextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.error_state_panel;
      LinearLayoutCompat errorStatePanel = ViewBindings.findChildViewById(rootView, id);
      if (errorStatePanel == null) {
        break missingId;
      }

      id = R.id.loading_state_panel;
      FrameLayout loadingStatePanel = ViewBindings.findChildViewById(rootView, id);
      if (loadingStatePanel == null) {
        break missingId;
      }

      id = R.id.retry;
      AppCompatImageView retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      // The root doubles as the statefulLayout field. A root that is not a FrameLayout fails here
      // with ClassCastException.
      FrameLayout statefulLayout = (FrameLayout) rootView;

      return new StatefulLayoutBinding((FrameLayout) rootView, emptyStatePanel, emptyStateText,
          errorStatePanel, loadingStatePanel, retry, statefulLayout);
    }
    // Reached only by a break. The numeric id becomes its resource name in the package:id/entry
    // form, so a missing retry view yields a message ending in id/retry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
