/*
 * Binds one item_holding_header view tree: eight text views plus a nested HoldingColumnsBinding
 * for the include found under includeColumns, all under a ConstraintLayout root. inflate inflates
 * the layout and passes its root to bind. bind looks up the eight text views first and the include
 * last. Only when the include view is present does it pass that view to HoldingColumnsBinding.bind
 * and build this binding. A missing view ends the block, and the exception names the id that
 * failed.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemHoldingHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView hAvg;

  @NonNull
  public final TextView hLatest;

  @NonNull
  public final TextView hLocked;

  @NonNull
  public final TextView hMktValue;

  @NonNull
  public final TextView hName;

  @NonNull
  public final TextView hPl;

  @NonNull
  public final TextView hQty;

  @NonNull
  public final TextView hSymbol;

  /**
   * Unlike the other fields, this holds a binding object, not a view. It comes from handing the
   * include's root view to HoldingColumnsBinding.bind, so its children are reached through it.
   */
  @NonNull
  public final HoldingColumnsBinding includeColumns;

  private ItemHoldingHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView hAvg,
      @NonNull TextView hLatest, @NonNull TextView hLocked, @NonNull TextView hMktValue,
      @NonNull TextView hName, @NonNull TextView hPl, @NonNull TextView hQty,
      @NonNull TextView hSymbol, @NonNull HoldingColumnsBinding includeColumns) {
    this.rootView = rootView;
    this.hAvg = hAvg;
    this.hLatest = hLatest;
    this.hLocked = hLocked;
    this.hMktValue = hMktValue;
    this.hName = hName;
    this.hPl = hPl;
    this.hQty = hQty;
    this.hSymbol = hSymbol;
    this.includeColumns = includeColumns;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHoldingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHoldingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. The header root is attached by hand afterwards,
    // and that needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_holding_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHoldingHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each of the nine lookups, so after a break it names the first view not
    // found. For example, with h_pl absent, hAvg through hName succeed and the error names h_pl,
    // skipping h_qty, h_symbol and includeColumns.
    missingId: {
      id = R.id.h_avg;
      TextView hAvg = ViewBindings.findChildViewById(rootView, id);
      if (hAvg == null) {
        break missingId;
      }

      id = R.id.h_latest;
      TextView hLatest = ViewBindings.findChildViewById(rootView, id);
      if (hLatest == null) {
        break missingId;
      }

      id = R.id.h_locked;
      TextView hLocked = ViewBindings.findChildViewById(rootView, id);
      if (hLocked == null) {
        break missingId;
      }

      id = R.id.h_mkt_value;
      TextView hMktValue = ViewBindings.findChildViewById(rootView, id);
      if (hMktValue == null) {
        break missingId;
      }

      id = R.id.h_name;
      TextView hName = ViewBindings.findChildViewById(rootView, id);
      if (hName == null) {
        break missingId;
      }

      id = R.id.h_pl;
      TextView hPl = ViewBindings.findChildViewById(rootView, id);
      if (hPl == null) {
        break missingId;
      }

      id = R.id.h_qty;
      TextView hQty = ViewBindings.findChildViewById(rootView, id);
      if (hQty == null) {
        break missingId;
      }

      id = R.id.h_symbol;
      TextView hSymbol = ViewBindings.findChildViewById(rootView, id);
      if (hSymbol == null) {
        break missingId;
      }

      id = R.id.includeColumns;
      // This is looked up as a plain View because only its presence is checked here; its typed
      // children are resolved by the nested binding.
      View includeColumns = ViewBindings.findChildViewById(rootView, id);
      if (includeColumns == null) {
        break missingId;
      }
      // The nested bind runs last, only after all eight text views exist, so a missing header text
      // view is reported before any nested lookup is attempted.
      HoldingColumnsBinding binding_includeColumns = HoldingColumnsBinding.bind(includeColumns);

      // The root is cast to ConstraintLayout only once every lookup and the nested bind have
      // returned.
      return new ItemHoldingHeaderBinding((ConstraintLayout) rootView, hAvg, hLatest, hLocked,
          hMktValue, hName, hPl, hQty, hSymbol, binding_includeColumns);
    }
    // Uses the id left over from the lookup that broke out, turned into its resource name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
