/*
 * Binds the item_order_card layout: a MaterialCardView root with four text views and a view named
 * vBar, all kept as final fields. inflate creates the tree without attaching it, optionally adds
 * it to the parent, then calls bind. bind checks the ids from tvDate through vBar in order and
 * builds the binding only after all five resolve. A missing id ends the checks at once and raises
 * an error carrying that id's resource name.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

public final class ItemOrderCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvMetrics;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vBar;

  private ItemOrderCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvDate,
      @NonNull TextView tvMetrics, @NonNull TextView tvStatus, @NonNull TextView tvTitle,
      @NonNull View vBar) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvMetrics = tvMetrics;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
    this.vBar = vBar;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderCardBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form uses no parent, so the root's layout_* attributes are not applied at
    // inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false whatever the caller asked for. This way the value handed to
    // bind is always the card itself, not the parent.
    View root = inflater.inflate(R.layout.item_order_card, parent, false);
    // A true attachToParent with a null parent fails in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderCardBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that failed to resolve.
    int id;
    missingId: {
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvMetrics;
      TextView tvMetrics = ViewBindings.findChildViewById(rootView, id);
      if (tvMetrics == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // vBar is looked up as a plain View, so any widget type carrying this id satisfies the
      // check; the other four must be TextViews for the assignment to hold.
      id = R.id.vBar;
      View vBar = ViewBindings.findChildViewById(rootView, id);
      if (vBar == null) {
        break missingId;
      }

      // The root must actually be a MaterialCardView, or this cast throws ClassCastException.
      return new ItemOrderCardBinding((MaterialCardView) rootView, tvDate, tvMetrics, tvStatus,
          tvTitle, vBar);
    }
    // getResourceName turns the numeric id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
