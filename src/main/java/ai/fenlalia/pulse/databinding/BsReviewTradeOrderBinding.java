/*
 * Wraps the inflated order-review sheet, whose root is a LinearLayout, and keeps direct references
 * to its two buttons, progress indicator, barrier, info container and fourteen text views so
 * callers avoid repeated lookups. Callers get an instance either from one of the inflate
 * overloads, which inflate the layout and pass the new root to bind, or by calling bind on a view
 * they already hold. bind resolves each child by id in a fixed order. It then either builds the
 * binding with every reference set or throws an exception that names the first id it could not
 * find. An instance holds no state beyond these final view references, so it needs no setup or
 * teardown.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * A view binding class for the layout {@code res/layout/bs_review_trade_order.xml}
 * Has built-in null safety for view access.
 */
public final class BsReviewTradeOrderBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot so that the ViewBinding contract hands out the layout's
   * top view; this is the same object as reviewRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final Barrier colBarrier;

  @NonNull
  public final ConstraintLayout infoContainer;

  @NonNull
  public final CircularProgressIndicator progress;

  /**
   * Not looked up by id: bind casts the root itself into this field, so reviewRoot and getRoot
   * always return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout reviewRoot;

  @NonNull
  public final TextView tvAmountTitle;

  @NonNull
  public final TextView tvAmountValue;

  @NonNull
  public final TextView tvOrderType;

  @NonNull
  public final TextView tvOrderTypeLabel;

  @NonNull
  public final TextView tvPriceTitle;

  @NonNull
  public final TextView tvPriceValue;

  @NonNull
  public final TextView tvPurchaseTypeTitle;

  @NonNull
  public final TextView tvPurchaseTypeValue;

  @NonNull
  public final TextView tvSide;

  @NonNull
  public final TextView tvSymbol;

  @NonNull
  public final TextView tvTifTitle;

  @NonNull
  public final TextView tvTifValue;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that instances only come from bind, which has already checked that every argument
   * is non-null before calling this.
   */
  private BsReviewTradeOrderBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnConfirm, @NonNull Barrier colBarrier,
      @NonNull ConstraintLayout infoContainer, @NonNull CircularProgressIndicator progress,
      @NonNull LinearLayout reviewRoot, @NonNull TextView tvAmountTitle,
      @NonNull TextView tvAmountValue, @NonNull TextView tvOrderType,
      @NonNull TextView tvOrderTypeLabel, @NonNull TextView tvPriceTitle,
      @NonNull TextView tvPriceValue, @NonNull TextView tvPurchaseTypeTitle,
      @NonNull TextView tvPurchaseTypeValue, @NonNull TextView tvSide, @NonNull TextView tvSymbol,
      @NonNull TextView tvTifTitle, @NonNull TextView tvTifValue, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.colBarrier = colBarrier;
    this.infoContainer = infoContainer;
    this.progress = progress;
    this.reviewRoot = reviewRoot;
    this.tvAmountTitle = tvAmountTitle;
    this.tvAmountValue = tvAmountValue;
    this.tvOrderType = tvOrderType;
    this.tvOrderTypeLabel = tvOrderTypeLabel;
    this.tvPriceTitle = tvPriceTitle;
    this.tvPriceValue = tvPriceValue;
    this.tvPurchaseTypeTitle = tvPurchaseTypeTitle;
    this.tvPurchaseTypeValue = tvPurchaseTypeValue;
    this.tvSide = tvSide;
    this.tvSymbol = tvSymbol;
    this.tvTifTitle = tvTifTitle;
    this.tvTifValue = tvTifValue;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the exact view bind received, cast to LinearLayout, not a copy or a wrapper.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment, so the inflater has no container from which to build
   * layout params and the root comes back detached.
   */
  @NonNull
  public static BsReviewTradeOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly.
   */
  @NonNull
  public static BsReviewTradeOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent together with attachToRoot false lets the inflater build layout params that
    // suit the parent's type, while attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.bs_review_trade_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a child is missing the exception is thrown after the root
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a LinearLayout, and NullPointerException if any
   * required descendant is absent; ViewBindings.findChildViewById searches the root's children and
   * never matches the root itself.
   */
  @NonNull
  public static BsReviewTradeOrderBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break the error message names exactly the
    // view that failed.
    int id;
    // Each failed lookup breaks out of this labeled block. Only a full pass reaches the return
    // inside it, so falling out of the block always means a view was missing.
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.colBarrier;
      Barrier colBarrier = ViewBindings.findChildViewById(rootView, id);
      if (colBarrier == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      ConstraintLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The cast comes after the first five lookups. If btnCancel is missing and the root is the
      // wrong type, the reported error is the missing id, not a cast failure.
      LinearLayout reviewRoot = (LinearLayout) rootView;

      id = R.id.tvAmountTitle;
      TextView tvAmountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountTitle == null) {
        break missingId;
      }

      id = R.id.tvAmountValue;
      TextView tvAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountValue == null) {
        break missingId;
      }

      id = R.id.tvOrderType;
      TextView tvOrderType = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderType == null) {
        break missingId;
      }

      id = R.id.tvOrderTypeLabel;
      TextView tvOrderTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderTypeLabel == null) {
        break missingId;
      }

      id = R.id.tvPriceTitle;
      TextView tvPriceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceTitle == null) {
        break missingId;
      }

      id = R.id.tvPriceValue;
      TextView tvPriceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceValue == null) {
        break missingId;
      }

      id = R.id.tvPurchaseTypeTitle;
      TextView tvPurchaseTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseTypeTitle == null) {
        break missingId;
      }

      id = R.id.tvPurchaseTypeValue;
      TextView tvPurchaseTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseTypeValue == null) {
        break missingId;
      }

      id = R.id.tvSide;
      TextView tvSide = ViewBindings.findChildViewById(rootView, id);
      if (tvSide == null) {
        break missingId;
      }

      id = R.id.tvSymbol;
      TextView tvSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbol == null) {
        break missingId;
      }

      id = R.id.tvTifTitle;
      TextView tvTifTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTifTitle == null) {
        break missingId;
      }

      id = R.id.tvTifValue;
      TextView tvTifValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTifValue == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is passed both as the private root and as reviewRoot, so the two fields are one
      // object.
      return new BsReviewTradeOrderBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          colBarrier, infoContainer, progress, reviewRoot, tvAmountTitle, tvAmountValue,
          tvOrderType, tvOrderTypeLabel, tvPriceTitle, tvPriceValue, tvPurchaseTypeTitle,
          tvPurchaseTypeValue, tvSide, tvSymbol, tvTifTitle, tvTifValue, tvTitle);
    }
    // getResourceName gives the full "package:type/entry" form; for example, a missing tvTitle
    // yields a message ending in ":id/tvTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
