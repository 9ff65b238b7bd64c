/*
 * Binds the row_task_position_card tree, rooted at a MaterialCardView, to four text views plus the
 * card itself. inflate builds the tree and passes it to bind. bind casts the root, looks up
 * tvAvgPrice, tvDate, tvHint and tvQty in that order, and throws a NullPointerException naming the
 * first one that is absent.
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

public final class RowTaskPositionCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Set from the root by a cast, so it is the same object getRoot() returns.
   */
  @NonNull
  public final MaterialCardView cardPosition;

  @NonNull
  public final TextView tvAvgPrice;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvQty;

  private RowTaskPositionCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardPosition, @NonNull TextView tvAvgPrice,
      @NonNull TextView tvDate, @NonNull TextView tvHint, @NonNull TextView tvQty) {
    this.rootView = rootView;
    this.cardPosition = cardPosition;
    this.tvAvgPrice = tvAvgPrice;
    this.tvDate = tvDate;
    this.tvHint = tvHint;
    this.tvQty = tvQty;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTaskPositionCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTaskPositionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated card as the result; when attachToParent is true the card is added
    // to parent by hand below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.row_task_position_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast is the first step, so a root that is not a MaterialCardView throws ClassCastException
   * before any id is checked.
   */
  @NonNull
  public static RowTaskPositionCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      MaterialCardView cardPosition = (MaterialCardView) rootView;

      id = R.id.tvAvgPrice;
      TextView tvAvgPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgPrice == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvQty;
      TextView tvQty = ViewBindings.findChildViewById(rootView, id);
      if (tvQty == null) {
        break missingId;
      }

      return new RowTaskPositionCardBinding((MaterialCardView) rootView, cardPosition, tvAvgPrice,
          tvDate, tvHint, tvQty);
    }
    // Resolves the id to its full name, for example "ai.fenlalia.pulse:id/tvQty", appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only by break from one of the four lookups, so id names tvAvgPrice, tvDate, tvHint
    // or tvQty.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
