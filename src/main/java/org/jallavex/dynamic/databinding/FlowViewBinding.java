/*
 * Binds the flow_view layout, exposing an AppCompatTextView and two ShapeableImageViews under a
 * ConstraintLayout root. inflate creates the tree and delegates to bind, which checks mainBox,
 * smallBoxBottom and smallBoxTop in that order and throws a NullPointerException for the first one
 * it cannot find.
 */
package org.jallavex.dynamic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import org.jallavex.dynamic.R;

public final class FlowViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView mainBox;

  @NonNull
  public final ShapeableImageView smallBoxBottom;

  @NonNull
  public final ShapeableImageView smallBoxTop;

  private FlowViewBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView mainBox,
      @NonNull ShapeableImageView smallBoxBottom, @NonNull ShapeableImageView smallBoxTop) {
    this.rootView = rootView;
    this.mainBox = mainBox;
    this.smallBoxBottom = smallBoxBottom;
    this.smallBoxTop = smallBoxTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlowViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to size the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the root is added to parent below only when
    // requested, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.flow_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlowViewBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so after a break it names the view that failed: a
    // tree missing only smallBoxTop reaches the throw with id equal to R.id.smallBoxTop.
    missingId: {
      id = R.id.mainBox;
      AppCompatTextView mainBox = ViewBindings.findChildViewById(rootView, id);
      if (mainBox == null) {
        break missingId;
      }

      id = R.id.smallBoxBottom;
      ShapeableImageView smallBoxBottom = ViewBindings.findChildViewById(rootView, id);
      if (smallBoxBottom == null) {
        break missingId;
      }

      id = R.id.smallBoxTop;
      ShapeableImageView smallBoxTop = ViewBindings.findChildViewById(rootView, id);
      if (smallBoxTop == null) {
        break missingId;
      }

      return new FlowViewBinding((ConstraintLayout) rootView, mainBox, smallBoxBottom, smallBoxTop);
    }
    // Turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
