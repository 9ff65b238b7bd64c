/*
 * Gives typed access to one item_algorithm card: an info button, a Chip and two text views under a
 * CardView root. inflate creates the card from the layout and passes it to bind. bind resolves
 * each child by id and returns a binding only when all four are present; otherwise it throws and
 * names the first one missing.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;

public final class ItemAlgorithmBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton btnInfo;

  @NonNull
  public final Chip chipHyperOpt;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  private ItemAlgorithmBinding(@NonNull CardView rootView, @NonNull ImageButton btnInfo,
      @NonNull Chip chipHyperOpt, @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnInfo = btnInfo;
    this.chipHyperOpt = chipHyperOpt;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlgorithmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlgorithmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params. Attaching happens separately, so
    // bind sees the card root. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_algorithm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlgorithmBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it holds the id that failed. If
    // chipHyperOpt is absent, btnInfo has already been found and the error names chipHyperOpt.
    missingId: {
      id = R.id.btnInfo;
      ImageButton btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      id = R.id.chipHyperOpt;
      // findChildViewById returns the found view as the declared type. A view with this id that is
      // not a Chip fails with ClassCastException here, not with the missing-id error.
      Chip chipHyperOpt = ViewBindings.findChildViewById(rootView, id);
      if (chipHyperOpt == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to CardView only after every child is found.
      return new ItemAlgorithmBinding((CardView) rootView, btnInfo, chipHyperOpt, tvDesc, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is built from the id that broke out of the block, resolved to its resource name
    // through the root's Resources.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
