/*
 * Binds the item_form_type2 layout, exposing an AppCompatEditText, a ShapeableImageView and an
 * AppCompatTextView under a ConstraintLayout root. Both inflate overloads end in bind, which looks
 * up et, imageView and tvTitle in that order and builds the binding only when all three are
 * present.
 */
package org.jallavex.dynamic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import org.jallavex.dynamic.R;

public final class ItemFormType2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText et;

  @NonNull
  public final ShapeableImageView imageView;

  @NonNull
  public final AppCompatTextView tvTitle;

  private ItemFormType2Binding(@NonNull ConstraintLayout rootView, @NonNull AppCompatEditText et,
      @NonNull ShapeableImageView imageView, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.et = et;
    this.imageView = imageView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormType2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormType2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is handled separately below rather than by the inflater, and needs a non-null
    // parent when requested.
    View root = inflater.inflate(R.layout.item_form_type2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormType2Binding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id it is about to search for, so a break leaves the failing id behind;
    // a layout missing both imageView and tvTitle reports imageView, because it is checked first.
    missingId: {
      id = R.id.et;
      AppCompatEditText et = ViewBindings.findChildViewById(rootView, id);
      if (et == null) {
        break missingId;
      }

      id = R.id.imageView;
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemFormType2Binding((ConstraintLayout) rootView, et, imageView, tvTitle);
    }
    // The numeric id is mapped to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
