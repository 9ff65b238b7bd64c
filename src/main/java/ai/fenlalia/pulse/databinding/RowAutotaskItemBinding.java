/*
 * Binds the row_autotask_item tree, whose root is a ConstraintLayout, to a Guideline, the root
 * itself and eleven text views. inflate builds the tree from the layout and calls bind. bind finds
 * each id in order, stops at the first one that is absent and throws a NullPointerException naming
 * it, so a binding is built only when every view was found.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Built only by bind through the private constructor; its fields are final references into the
 * tree.
 */
public final class RowAutotaskItemBinding implements ViewBinding {
  /**
   * The same ConstraintLayout object as root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineMid;

  /**
   * Not looked up: bind assigns it by casting the root view, so root and getRoot() are one object.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView tvCreatedAt;

  @NonNull
  public final TextView tvLabelLeft;

  /**
   * The fields ending in 2 have their own ids, separate from their unsuffixed peers; bind looks up
   * and requires each one on its own.
   */
  @NonNull
  public final TextView tvLabelLeft2;

  @NonNull
  public final TextView tvLabelRight;

  @NonNull
  public final TextView tvLabelRight2;

  @NonNull
  public final TextView tvLeftValue;

  @NonNull
  public final TextView tvLeftValue2;

  @NonNull
  public final TextView tvRightValue;

  @NonNull
  public final TextView tvRightValue2;

  @NonNull
  public final TextView tvTaskTag;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the references as given; bind has null-checked each looked-up view before calling.
   */
  private RowAutotaskItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineMid, @NonNull ConstraintLayout root,
      @NonNull TextView tvCreatedAt, @NonNull TextView tvLabelLeft, @NonNull TextView tvLabelLeft2,
      @NonNull TextView tvLabelRight, @NonNull TextView tvLabelRight2,
      @NonNull TextView tvLeftValue, @NonNull TextView tvLeftValue2,
      @NonNull TextView tvRightValue, @NonNull TextView tvRightValue2, @NonNull TextView tvTaskTag,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.guidelineMid = guidelineMid;
    this.root = root;
    this.tvCreatedAt = tvCreatedAt;
    this.tvLabelLeft = tvLabelLeft;
    this.tvLabelLeft2 = tvLabelLeft2;
    this.tvLabelRight = tvLabelRight;
    this.tvLabelRight2 = tvLabelRight2;
    this.tvLeftValue = tvLeftValue;
    this.tvLeftValue2 = tvLeftValue2;
    this.tvRightValue = tvRightValue;
    this.tvRightValue2 = tvRightValue2;
    this.tvTaskTag = tvTaskTag;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns ConstraintLayout, the type bind cast the root to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAutotaskItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAutotaskItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the call returns the row itself rather than the parent, while parent still
    // supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.row_autotask_item, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout. guidelineMid is looked up before the cast, so a missing
   * guideline is reported even when the root type is also wrong.
   */
  @NonNull
  public static RowAutotaskItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.guidelineMid;
      Guideline guidelineMid = ViewBindings.findChildViewById(rootView, id);
      if (guidelineMid == null) {
        break missingId;
      }

      // A cast, not a lookup, so no id is assigned and this step can fail only with
      // ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tvCreatedAt;
      TextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      id = R.id.tvLabelLeft;
      TextView tvLabelLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelLeft == null) {
        break missingId;
      }

      id = R.id.tvLabelLeft2;
      TextView tvLabelLeft2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelLeft2 == null) {
        break missingId;
      }

      id = R.id.tvLabelRight;
      TextView tvLabelRight = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelRight == null) {
        break missingId;
      }

      id = R.id.tvLabelRight2;
      TextView tvLabelRight2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelRight2 == null) {
        break missingId;
      }

      id = R.id.tvLeftValue;
      TextView tvLeftValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftValue == null) {
        break missingId;
      }

      id = R.id.tvLeftValue2;
      TextView tvLeftValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftValue2 == null) {
        break missingId;
      }

      id = R.id.tvRightValue;
      TextView tvRightValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRightValue == null) {
        break missingId;
      }

      id = R.id.tvRightValue2;
      TextView tvRightValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRightValue2 == null) {
        break missingId;
      }

      id = R.id.tvTaskTag;
      TextView tvTaskTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskTag == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new RowAutotaskItemBinding((ConstraintLayout) rootView, guidelineMid, root, tvCreatedAt,
          tvLabelLeft, tvLabelLeft2, tvLabelRight, tvLabelRight2, tvLeftValue, tvLeftValue2,
          tvRightValue, tvRightValue2, tvTaskTag, tvTitle);
    }
    // Resolves the id to its full name, for example "ai.fenlalia.pulse:id/tvTaskTag", appended to
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only reached by break; id still holds the lookup that returned null, for example
    // R.id.tvTitle when that view alone is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
