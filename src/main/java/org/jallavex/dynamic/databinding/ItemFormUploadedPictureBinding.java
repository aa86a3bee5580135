/*
 * Binds the item_form_uploaded_picture layout, which holds a MaterialTextView, three
 * ShapeableImageViews and an AppCompatTextView under a ConstraintLayout root. inflate creates the
 * view tree and hands its root to bind; bind resolves the five children by id in field order and
 * only then calls the private constructor, so every public field of a returned binding is set. The
 * first child not found ends binding with a NullPointerException carrying its resource name.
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
import com.google.android.material.textview.MaterialTextView;

import org.jallavex.dynamic.R;

public final class ItemFormUploadedPictureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView badgeNew;

  @NonNull
  public final ShapeableImageView btnAttachment;

  @NonNull
  public final ShapeableImageView btnDelete;

  @NonNull
  public final ShapeableImageView imageView;

  @NonNull
  public final AppCompatTextView mediaTypeTV;

  private ItemFormUploadedPictureBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView badgeNew, @NonNull ShapeableImageView btnAttachment,
      @NonNull ShapeableImageView btnDelete, @NonNull ShapeableImageView imageView,
      @NonNull AppCompatTextView mediaTypeTV) {
    this.rootView = rootView;
    this.badgeNew = badgeNew;
    this.btnAttachment = btnAttachment;
    this.btnDelete = btnDelete;
    this.imageView = imageView;
    this.mediaTypeTV = mediaTypeTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormUploadedPictureBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent, not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormUploadedPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added to parent by hand below, so a true attachToParent
    // with a null parent is not allowed.
    View root = inflater.inflate(R.layout.item_form_uploaded_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormUploadedPictureBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run badgeNew, btnAttachment, btnDelete, imageView, mediaTypeTV; with id reassigned
    // before each, a layout lacking btnDelete but having the rest reports btnDelete.
    missingId: {
      id = R.id.badgeNew;
      MaterialTextView badgeNew = ViewBindings.findChildViewById(rootView, id);
      if (badgeNew == null) {
        break missingId;
      }

      id = R.id.btnAttachment;
      ShapeableImageView btnAttachment = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachment == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      ShapeableImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.imageView;
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.mediaTypeTV;
      AppCompatTextView mediaTypeTV = ViewBindings.findChildViewById(rootView, id);
      if (mediaTypeTV == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout.
      return new ItemFormUploadedPictureBinding((ConstraintLayout) rootView, badgeNew, btnAttachment,
          btnDelete, imageView, mediaTypeTV);
    }
    // Only reached by a break out of the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
