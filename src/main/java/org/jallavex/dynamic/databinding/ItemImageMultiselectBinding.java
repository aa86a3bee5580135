/*
 * Binds the item_image_multiselect layout, exposing two ShapeableImageViews, checkbox and
 * imageView, and a plain TextView tvTitle under a ConstraintLayout root. inflate builds the tree
 * and calls bind, which checks checkbox, imageView and tvTitle in that order and throws a
 * NullPointerException naming the first id it cannot find.
 */
package org.jallavex.dynamic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import org.jallavex.dynamic.R;

public final class ItemImageMultiselectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView checkbox;

  @NonNull
  public final ShapeableImageView imageView;

  @NonNull
  public final TextView tvTitle;

  private ItemImageMultiselectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView checkbox, @NonNull ShapeableImageView imageView,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.imageView = imageView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageMultiselectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageMultiselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only uses parent for layout params; addView below does the attaching and needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.item_image_multiselect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageMultiselectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Setting id before the lookup lets the code after the block report exactly this view if it
      // is missing.
      id = R.id.checkbox;
      ShapeableImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.imageView;
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All three lookups succeeded by this point; the cast needs rootView to be a
      // ConstraintLayout.
      return new ItemImageMultiselectBinding((ConstraintLayout) rootView, checkbox, imageView,
          tvTitle);
    }
    // Resolves the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
