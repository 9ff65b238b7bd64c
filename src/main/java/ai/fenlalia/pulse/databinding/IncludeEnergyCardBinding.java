/*
 * Binds the include_energy_card layout, whose root is a MaterialCardView, to final fields for a
 * buy button and an energy text view. inflate builds the tree and calls bind. bind looks up both
 * children by id in a fixed order, then either constructs the binding or throws a
 * NullPointerException naming the missing id.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class IncludeEnergyCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnBuyEnergy;

  @NonNull
  public final TextView tvEnergyValue;

  private IncludeEnergyCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnBuyEnergy, @NonNull TextView tvEnergyValue) {
    this.rootView = rootView;
    this.btnBuyEnergy = btnBuyEnergy;
    this.tvEnergyValue = tvEnergyValue;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeEnergyCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeEnergyCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params. The root is added by hand, so bind always receives
    // the card itself. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.include_energy_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeEnergyCardBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the exception after the labeled block names it.
    // btnBuyEnergy is checked first, so if both views are missing, only its id is reported.
    int id;
    missingId: {
      id = R.id.btnBuyEnergy;
      MaterialButton btnBuyEnergy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyEnergy == null) {
        break missingId;
      }

      id = R.id.tvEnergyValue;
      TextView tvEnergyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEnergyValue == null) {
        break missingId;
      }

      // The root is cast only after both children are found. A root of another type therefore
      // gives a ClassCastException rather than the missing-id error.
      return new IncludeEnergyCardBinding((MaterialCardView) rootView, btnBuyEnergy, tvEnergyValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
