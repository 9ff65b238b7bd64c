/*
 * Binds a success dialog laid out inside a MaterialCardView, giving typed access to its done
 * button, icon and two MaterialTextView fields. inflate creates the card from the layout resource
 * and hands it to bind. bind checks each of the four children by id before building the binding. A
 * missing child aborts with a NullPointerException naming its id, so any instance that exists has
 * all five references set.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * A view binding class for the layout {@code res/layout/dialog_op_success.xml}
 * Has built-in null safety for view access.
 */
public final class DialogOpSuccessBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the card itself, and it is never found by id.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnDone;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final MaterialTextView tvMessage;

  @NonNull
  public final MaterialTextView tvTitle;

  /**
   * Private, so instances come only from bind, which guarantees non-null arguments.
   */
  private DialogOpSuccessBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton btnDone,
      @NonNull ImageView ivIcon, @NonNull MaterialTextView tvMessage,
      @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.ivIcon = ivIcon;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOpSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent serves two roles: it supplies layout params during inflation, and, only when
   * attachToParent is true, it is the container that receives the card.
   */
  @NonNull
  public static DialogOpSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the card itself; with true, the inflater would
    // return parent instead.
    View root = inflater.inflate(R.layout.dialog_op_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOpSuccessBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order btnDone, ivIcon, tvMessage, tvTitle decides which id is reported when more
    // than one view is missing.
    missingId: {
      id = R.id.btnDone;
      MaterialButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      MaterialTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView throws ClassCastException here, not the missing-view
      // error.
      return new DialogOpSuccessBinding((MaterialCardView) rootView, btnDone, ivIcon, tvMessage,
          tvTitle);
    }
    // Only reached after a break, with id set to the view that was not found, for example
    // R.id.ivIcon giving a message ending ":id/ivIcon".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
