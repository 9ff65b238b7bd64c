/*
 * Gives typed access to one item_holding_row: nine text views and a nested HoldingColumnsBinding
 * for the include at includeColumns, under a ConstraintLayout root. inflate inflates the layout
 * and hands its root to bind. bind first finds the include view and passes it to
 * HoldingColumnsBinding.bind, then looks up each text view by id. Any absent view ends the labeled
 * block with a NullPointerException naming it. Every field is final, so the binding stays tied to
 * the tree it was built from.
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

public final class ItemHoldingRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This holds a nested binding, not a view. Its children are reached through it, not through this
   * class.
   */
  @NonNull
  public final HoldingColumnsBinding includeColumns;

  @NonNull
  public final TextView tvAvg;

  @NonNull
  public final TextView tvFlag;

  @NonNull
  public final TextView tvLatest;

  @NonNull
  public final TextView tvLocked;

  @NonNull
  public final TextView tvMktValue;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPL;

  @NonNull
  public final TextView tvQty;

  @NonNull
  public final TextView tvSymbol;

  private ItemHoldingRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull HoldingColumnsBinding includeColumns, @NonNull TextView tvAvg,
      @NonNull TextView tvFlag, @NonNull TextView tvLatest, @NonNull TextView tvLocked,
      @NonNull TextView tvMktValue, @NonNull TextView tvName, @NonNull TextView tvPL,
      @NonNull TextView tvQty, @NonNull TextView tvSymbol) {
    this.rootView = rootView;
    this.includeColumns = includeColumns;
    this.tvAvg = tvAvg;
    this.tvFlag = tvFlag;
    this.tvLatest = tvLatest;
    this.tvLocked = tvLocked;
    this.tvMktValue = tvMktValue;
    this.tvName = tvName;
    this.tvPL = tvPL;
    this.tvQty = tvQty;
    this.tvSymbol = tvSymbol;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHoldingRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHoldingRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the row root, not the parent. The row is
    // attached afterwards only if attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_holding_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHoldingRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Here the include is resolved first, unlike the header binding where it comes last. So the
      // nested bind runs before any text view is checked, and its work is already done if a later
      // view such as tvSymbol turns out to be missing.
      id = R.id.includeColumns;
      View includeColumns = ViewBindings.findChildViewById(rootView, id);
      if (includeColumns == null) {
        break missingId;
      }
      // HoldingColumnsBinding.bind receives the include's own root view, so its lookups are
      // relative to that subtree.
      HoldingColumnsBinding binding_includeColumns = HoldingColumnsBinding.bind(includeColumns);

      // The remaining lookups run in the order tvAvg, tvFlag, tvLatest, tvLocked, tvMktValue,
      // tvName, tvPL, tvQty, tvSymbol. Each sets id first, so the error reports the earliest of
      // these that is absent.
      id = R.id.tvAvg;
      TextView tvAvg = ViewBindings.findChildViewById(rootView, id);
      if (tvAvg == null) {
        break missingId;
      }

      id = R.id.tvFlag;
      TextView tvFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvFlag == null) {
        break missingId;
      }

      id = R.id.tvLatest;
      TextView tvLatest = ViewBindings.findChildViewById(rootView, id);
      if (tvLatest == null) {
        break missingId;
      }

      id = R.id.tvLocked;
      TextView tvLocked = ViewBindings.findChildViewById(rootView, id);
      if (tvLocked == null) {
        break missingId;
      }

      id = R.id.tvMktValue;
      TextView tvMktValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMktValue == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPL;
      TextView tvPL = ViewBindings.findChildViewById(rootView, id);
      if (tvPL == null) {
        break missingId;
      }

      id = R.id.tvQty;
      TextView tvQty = ViewBindings.findChildViewById(rootView, id);
      if (tvQty == null) {
        break missingId;
      }

      id = R.id.tvSymbol;
      TextView tvSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbol == null) {
        break missingId;
      }

      // Reached only when the include and all nine text views were found. The root is then cast
      // and throws ClassCastException if it is not a ConstraintLayout.
      return new ItemHoldingRowBinding((ConstraintLayout) rootView, binding_includeColumns, tvAvg,
          tvFlag, tvLatest, tvLocked, tvMktValue, tvName, tvPL, tvQty, tvSymbol);
    }
    // id is whatever lookup broke out of the block. If the include itself is missing, the message
    // names includeColumns and no text view was looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
