/*
 * Holds final references to the title, description and price text views of one item_buy_energy
 * card, rooted at a MaterialCardView. inflate inflates the layout and forwards its root to bind.
 * bind checks all three children by id, in a fixed order, before building the binding, and throws
 * a NullPointerException with the first absent id.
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

public final class ItemBuyEnergyBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTitle;

  private ItemBuyEnergyBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvDesc,
      @NonNull TextView tvPrice, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvDesc = tvDesc;
    this.tvPrice = tvPrice;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBuyEnergyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBuyEnergyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the card and not the parent. Attaching afterwards
    // with a null parent and attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.item_buy_energy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBuyEnergyBinding bind(@NonNull View rootView) {
    int id;
    // The order is tvDesc, tvPrice, tvTitle. id keeps the last attempted id, so with tvPrice
    // missing the error names tvPrice, and tvTitle is never looked up.
    missingId: {
      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All three views were found; the root is cast to MaterialCardView and throws
      // ClassCastException if it is of another type.
      return new ItemBuyEnergyBinding((MaterialCardView) rootView, tvDesc, tvPrice, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The numeric id is resolved to its resource name only on failure, so a successful bind never
    // touches Resources.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
