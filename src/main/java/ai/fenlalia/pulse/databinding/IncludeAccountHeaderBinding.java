/*
 * Holds typed references to the views of the include_account_header layout so callers need not
 * look them up by id again. inflate builds the view tree from that layout and hands its root to
 * bind. bind finds each required child by id, then either builds the binding through the private
 * constructor or throws, naming the first id it could not find. All fields are final and set once,
 * so one binding always describes one view tree.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IncludeAccountHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView: bind casts the root and passes it for both arguments, so
   * accountHeader and getRoot() return one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout accountHeader;

  @NonNull
  public final TextView accountNumberLabel;

  @NonNull
  public final TextView accountSummaryLabel;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageButton switchAccountButton;

  private IncludeAccountHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout accountHeader, @NonNull TextView accountNumberLabel,
      @NonNull TextView accountSummaryLabel, @NonNull ImageView avatar,
      @NonNull ImageButton switchAccountButton) {
    this.rootView = rootView;
    this.accountHeader = accountHeader;
    this.accountNumberLabel = accountNumberLabel;
    this.accountSummaryLabel = accountSummaryLabel;
    this.avatar = avatar;
    this.switchAccountButton = switchAccountButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeAccountHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with false means addView is never reached, and the root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeAccountHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can make layout params that fit it. Attaching is
    // done by hand afterwards, so root is always the layout's own root and never the parent when
    // bind runs.
    View root = inflater.inflate(R.layout.include_account_header, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeAccountHeaderBinding bind(@NonNull View rootView) {
    // If rootView is not a ConstraintLayout, this throws a ClassCastException before any child
    // lookup.
    ConstraintLayout accountHeader = (ConstraintLayout) rootView;

    int id;
    // id is set before each lookup, so when a lookup returns null and the block is left, id still
    // holds the failing id. For example, if avatar is absent, the two label lookups succeed and
    // the message names avatar's id.
    missingId: {
      id = R.id.accountNumberLabel;
      TextView accountNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (accountNumberLabel == null) {
        break missingId;
      }

      id = R.id.accountSummaryLabel;
      TextView accountSummaryLabel = ViewBindings.findChildViewById(rootView, id);
      if (accountSummaryLabel == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.switchAccountButton;
      ImageButton switchAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (switchAccountButton == null) {
        break missingId;
      }

      return new IncludeAccountHeaderBinding((ConstraintLayout) rootView, accountHeader,
          accountNumberLabel, accountSummaryLabel, avatar, switchAccountButton);
    }
    // Reached only by a break. getResourceName turns the integer id into a readable
    // "package:type/name" string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
