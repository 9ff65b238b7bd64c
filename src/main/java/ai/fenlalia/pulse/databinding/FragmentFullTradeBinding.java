/*
 * Holds typed references to the views that bind looks up in the fragment_full_trade layout: the
 * order-entry fields and their input layouts, the buy and sell buttons, the buying-power and
 * estimated-cost labels, the holdings list and the toolbar. Callers start with one of the inflate
 * overloads or call bind on a view they already have, and both routes end in bind. bind finds each
 * id under the root and hands the results to the private constructor, which only stores them. So
 * every field is non-null once a binding exists, and the NestedScrollView returned by getRoot is
 * the same object as the scroll field.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * All fields are final and set once, so a binding always refers to the view tree it was built
 * from; inflating again yields a new binding with new view objects.
 */
public final class FragmentFullTradeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the view passed to bind, cast to
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AutoCompleteTextView actOrderType;

  @NonNull
  public final AutoCompleteTextView actPurchaseType;

  @NonNull
  public final AutoCompleteTextView actTif;

  @NonNull
  public final AutoCompleteTextView actTrailType;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final MaterialButton btnSell;

  @NonNull
  public final MaterialDivider dividerAfterBuyingPower;

  @NonNull
  public final MaterialDivider dividerBeforeBuyingPower;

  @NonNull
  public final TextInputEditText etAmount;

  @NonNull
  public final TextInputEditText etLimitPrice;

  @NonNull
  public final TextInputEditText etLimitPrice2;

  @NonNull
  public final TextInputEditText etStopPrice;

  @NonNull
  public final TextInputEditText etStopPrice2;

  @NonNull
  public final TextInputEditText etSymbol;

  @NonNull
  public final TextInputEditText etTrailValue;

  @NonNull
  public final LinearLayout groupStopLimit;

  /**
   * A LinearLayout whose id is root, found under the scroll view; it is not the object getRoot
   * returns, so code using this field gets the inner layout.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final RecyclerView rvHoldings;

  /**
   * Same instance as rootView, because the layout's root view carries this id and bind takes it by
   * casting rather than by lookup.
   */
  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextInputLayout tilAmount;

  @NonNull
  public final TextInputLayout tilLimitPrice;

  @NonNull
  public final TextInputLayout tilLimitPrice2;

  @NonNull
  public final TextInputLayout tilOrderType;

  @NonNull
  public final TextInputLayout tilPurchaseType;

  @NonNull
  public final TextInputLayout tilStopPrice;

  @NonNull
  public final TextInputLayout tilStopPrice2;

  @NonNull
  public final TextInputLayout tilSymbol;

  @NonNull
  public final TextInputLayout tilTif;

  @NonNull
  public final TextInputLayout tilTrailType;

  @NonNull
  public final TextInputLayout tilTrailValue;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final TextView tvBuyingPowerTitle;

  @NonNull
  public final TextView tvBuyingPowerValue;

  @NonNull
  public final TextView tvEstCostTitle;

  @NonNull
  public final TextView tvEstCostValue;

  /**
   * Private, so a binding can only come from bind, which passes views already checked for null in
   * the same order as these parameters.
   */
  private FragmentFullTradeBinding(@NonNull NestedScrollView rootView,
      @NonNull AutoCompleteTextView actOrderType, @NonNull AutoCompleteTextView actPurchaseType,
      @NonNull AutoCompleteTextView actTif, @NonNull AutoCompleteTextView actTrailType,
      @NonNull MaterialButton btnBuy, @NonNull MaterialButton btnSell,
      @NonNull MaterialDivider dividerAfterBuyingPower,
      @NonNull MaterialDivider dividerBeforeBuyingPower, @NonNull TextInputEditText etAmount,
      @NonNull TextInputEditText etLimitPrice, @NonNull TextInputEditText etLimitPrice2,
      @NonNull TextInputEditText etStopPrice, @NonNull TextInputEditText etStopPrice2,
      @NonNull TextInputEditText etSymbol, @NonNull TextInputEditText etTrailValue,
      @NonNull LinearLayout groupStopLimit, @NonNull LinearLayout root,
      @NonNull RecyclerView rvHoldings, @NonNull NestedScrollView scroll,
      @NonNull TextInputLayout tilAmount, @NonNull TextInputLayout tilLimitPrice,
      @NonNull TextInputLayout tilLimitPrice2, @NonNull TextInputLayout tilOrderType,
      @NonNull TextInputLayout tilPurchaseType, @NonNull TextInputLayout tilStopPrice,
      @NonNull TextInputLayout tilStopPrice2, @NonNull TextInputLayout tilSymbol,
      @NonNull TextInputLayout tilTif, @NonNull TextInputLayout tilTrailType,
      @NonNull TextInputLayout tilTrailValue, @NonNull MaterialToolbar topAppBar,
      @NonNull TextView tvBuyingPowerTitle, @NonNull TextView tvBuyingPowerValue,
      @NonNull TextView tvEstCostTitle, @NonNull TextView tvEstCostValue) {
    this.rootView = rootView;
    this.actOrderType = actOrderType;
    this.actPurchaseType = actPurchaseType;
    this.actTif = actTif;
    this.actTrailType = actTrailType;
    this.btnBuy = btnBuy;
    this.btnSell = btnSell;
    this.dividerAfterBuyingPower = dividerAfterBuyingPower;
    this.dividerBeforeBuyingPower = dividerBeforeBuyingPower;
    this.etAmount = etAmount;
    this.etLimitPrice = etLimitPrice;
    this.etLimitPrice2 = etLimitPrice2;
    this.etStopPrice = etStopPrice;
    this.etStopPrice2 = etStopPrice2;
    this.etSymbol = etSymbol;
    this.etTrailValue = etTrailValue;
    this.groupStopLimit = groupStopLimit;
    this.root = root;
    this.rvHoldings = rvHoldings;
    this.scroll = scroll;
    this.tilAmount = tilAmount;
    this.tilLimitPrice = tilLimitPrice;
    this.tilLimitPrice2 = tilLimitPrice2;
    this.tilOrderType = tilOrderType;
    this.tilPurchaseType = tilPurchaseType;
    this.tilStopPrice = tilStopPrice;
    this.tilStopPrice2 = tilStopPrice2;
    this.tilSymbol = tilSymbol;
    this.tilTif = tilTif;
    this.tilTrailType = tilTrailType;
    this.tilTrailValue = tilTrailValue;
    this.topAppBar = topAppBar;
    this.tvBuyingPowerTitle = tvBuyingPowerTitle;
    this.tvBuyingPowerValue = tvBuyingPowerValue;
    this.tvEstCostTitle = tvEstCostTitle;
    this.tvEstCostValue = tvEstCostValue;
  }

  /**
   * Narrows the ViewBinding return type to NestedScrollView so callers can use scrolling methods
   * without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFullTradeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params for, so layout
    // attributes on the root view are not turned into params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFullTradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // from the root's attributes without adding the view; adding is done by hand below so bind
    // runs on the inflated root in both cases.
    View root = inflater.inflate(R.layout.fragment_full_trade, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view inflated from this layout. The view must be a NestedScrollView; otherwise
   * the cast for scroll throws ClassCastException once the lookups before it have succeeded.
   */
  @NonNull
  public static FragmentFullTradeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first absent view, so only one missing view is
    // ever reported: with both etSymbol and tilAmount absent, the break happens at etSymbol and
    // tilAmount is never searched.
    missingId: {
      id = R.id.actOrderType;
      // findChildViewById searches below rootView, not rootView itself, and returns null when no
      // view matches. Its result type is inferred from the variable, so a view of another class
      // with this id fails with ClassCastException instead of reaching the break.
      AutoCompleteTextView actOrderType = ViewBindings.findChildViewById(rootView, id);
      if (actOrderType == null) {
        break missingId;
      }

      id = R.id.actPurchaseType;
      AutoCompleteTextView actPurchaseType = ViewBindings.findChildViewById(rootView, id);
      if (actPurchaseType == null) {
        break missingId;
      }

      id = R.id.actTif;
      AutoCompleteTextView actTif = ViewBindings.findChildViewById(rootView, id);
      if (actTif == null) {
        break missingId;
      }

      id = R.id.actTrailType;
      AutoCompleteTextView actTrailType = ViewBindings.findChildViewById(rootView, id);
      if (actTrailType == null) {
        break missingId;
      }

      id = R.id.btnBuy;
      MaterialButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.btnSell;
      MaterialButton btnSell = ViewBindings.findChildViewById(rootView, id);
      if (btnSell == null) {
        break missingId;
      }

      // These two layout ids use underscores while the fields are camelCase, so a missing divider
      // is reported in the underscore form, for example
      // ai.fenlalia.pulse:id/divider_after_buying_power.
      id = R.id.divider_after_buying_power;
      MaterialDivider dividerAfterBuyingPower = ViewBindings.findChildViewById(rootView, id);
      if (dividerAfterBuyingPower == null) {
        break missingId;
      }

      id = R.id.divider_before_buying_power;
      MaterialDivider dividerBeforeBuyingPower = ViewBindings.findChildViewById(rootView, id);
      if (dividerBeforeBuyingPower == null) {
        break missingId;
      }

      id = R.id.etAmount;
      TextInputEditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.etLimitPrice;
      TextInputEditText etLimitPrice = ViewBindings.findChildViewById(rootView, id);
      if (etLimitPrice == null) {
        break missingId;
      }

      id = R.id.etLimitPrice2;
      TextInputEditText etLimitPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (etLimitPrice2 == null) {
        break missingId;
      }

      id = R.id.etStopPrice;
      TextInputEditText etStopPrice = ViewBindings.findChildViewById(rootView, id);
      if (etStopPrice == null) {
        break missingId;
      }

      id = R.id.etStopPrice2;
      TextInputEditText etStopPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (etStopPrice2 == null) {
        break missingId;
      }

      id = R.id.etSymbol;
      TextInputEditText etSymbol = ViewBindings.findChildViewById(rootView, id);
      if (etSymbol == null) {
        break missingId;
      }

      id = R.id.etTrailValue;
      TextInputEditText etTrailValue = ViewBindings.findChildViewById(rootView, id);
      if (etTrailValue == null) {
        break missingId;
      }

      id = R.id.groupStopLimit;
      LinearLayout groupStopLimit = ViewBindings.findChildViewById(rootView, id);
      if (groupStopLimit == null) {
        break missingId;
      }

      // Because rootView itself is never searched, this lookup can only return a descendant with
      // the id root, never the scroll view.
      id = R.id.root;
      LinearLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.rvHoldings;
      RecyclerView rvHoldings = ViewBindings.findChildViewById(rootView, id);
      if (rvHoldings == null) {
        break missingId;
      }

      // No lookup or null check is needed here, since the root view is the scroll view itself.
      NestedScrollView scroll = (NestedScrollView) rootView;

      id = R.id.tilAmount;
      TextInputLayout tilAmount = ViewBindings.findChildViewById(rootView, id);
      if (tilAmount == null) {
        break missingId;
      }

      id = R.id.tilLimitPrice;
      TextInputLayout tilLimitPrice = ViewBindings.findChildViewById(rootView, id);
      if (tilLimitPrice == null) {
        break missingId;
      }

      id = R.id.tilLimitPrice2;
      TextInputLayout tilLimitPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (tilLimitPrice2 == null) {
        break missingId;
      }

      id = R.id.tilOrderType;
      TextInputLayout tilOrderType = ViewBindings.findChildViewById(rootView, id);
      if (tilOrderType == null) {
        break missingId;
      }

      id = R.id.tilPurchaseType;
      TextInputLayout tilPurchaseType = ViewBindings.findChildViewById(rootView, id);
      if (tilPurchaseType == null) {
        break missingId;
      }

      id = R.id.tilStopPrice;
      TextInputLayout tilStopPrice = ViewBindings.findChildViewById(rootView, id);
      if (tilStopPrice == null) {
        break missingId;
      }

      id = R.id.tilStopPrice2;
      TextInputLayout tilStopPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (tilStopPrice2 == null) {
        break missingId;
      }

      id = R.id.tilSymbol;
      TextInputLayout tilSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tilSymbol == null) {
        break missingId;
      }

      id = R.id.tilTif;
      TextInputLayout tilTif = ViewBindings.findChildViewById(rootView, id);
      if (tilTif == null) {
        break missingId;
      }

      id = R.id.tilTrailType;
      TextInputLayout tilTrailType = ViewBindings.findChildViewById(rootView, id);
      if (tilTrailType == null) {
        break missingId;
      }

      id = R.id.tilTrailValue;
      TextInputLayout tilTrailValue = ViewBindings.findChildViewById(rootView, id);
      if (tilTrailValue == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      id = R.id.tvBuyingPowerTitle;
      TextView tvBuyingPowerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyingPowerTitle == null) {
        break missingId;
      }

      id = R.id.tvBuyingPowerValue;
      TextView tvBuyingPowerValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyingPowerValue == null) {
        break missingId;
      }

      id = R.id.tvEstCostTitle;
      TextView tvEstCostTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEstCostTitle == null) {
        break missingId;
      }

      id = R.id.tvEstCostValue;
      TextView tvEstCostValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEstCostValue == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded; the same rootView object is passed both as
      // the private root and as scroll.
      return new FragmentFullTradeBinding((NestedScrollView) rootView, actOrderType,
          actPurchaseType, actTif, actTrailType, btnBuy, btnSell, dividerAfterBuyingPower,
          dividerBeforeBuyingPower, etAmount, etLimitPrice, etLimitPrice2, etStopPrice,
          etStopPrice2, etSymbol, etTrailValue, groupStopLimit, root, rvHoldings, scroll, tilAmount,
          tilLimitPrice, tilLimitPrice2, tilOrderType, tilPurchaseType, tilStopPrice, tilStopPrice2,
          tilSymbol, tilTif, tilTrailType, tilTrailValue, topAppBar, tvBuyingPowerTitle,
          tvBuyingPowerValue, tvEstCostTitle, tvEstCostValue);
    }
    // getResourceName turns the int id into a readable name such as
    // "ai.fenlalia.pulse:id/etAmount", so the message points at the layout entry rather than a raw
    // number. This line is reached only through a break above.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException although no null was dereferenced. The message,
    // for example "Missing required view with ID: ai.fenlalia.pulse:id/tvEstCostValue" when only
    // the last lookup fails, is what tells the views apart.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
