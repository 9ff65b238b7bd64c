/*
 * Binds the home layout's views to typed fields so callers can reach each control without repeated
 * lookups. Callers get an instance in one of two ways. inflate builds the layout from
 * R.layout.fragment_home and hands its root to bind, or bind is called directly on a view tree
 * that already exists. bind finds every required view under the root, wraps the included header in
 * its own IncludeAccountHeaderBinding, and only then calls the private constructor, so every field
 * of a returned object is non-null. All fields are final and point into the same view tree that
 * getRoot returns.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds one reference per required view of the home layout plus the root; an instance exists only
 * after bind has found all of them.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final MaterialButton btnSell;

  @NonNull
  public final TextView cashTitle;

  @NonNull
  public final TextView cashValue;

  @NonNull
  public final MaterialButton enterFullTradeButton;

  @NonNull
  public final RecyclerView holdingList;

  @NonNull
  public final NestedScrollView homeScroll;

  /**
   * Holds a nested binding rather than a view, because the header comes from an included layout
   * with its own binding class.
   */
  @NonNull
  public final IncludeAccountHeaderBinding includeHeader;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextInputEditText qtyInput;

  @NonNull
  public final MaterialButton quickTradeButton;

  @NonNull
  public final ImageButton refreshButton;

  @NonNull
  public final MaterialButtonToggleGroup sideToggle;

  @NonNull
  public final TextView stockTitle;

  @NonNull
  public final TextView stockValue;

  @NonNull
  public final ImageButton switchHideStatusButton;

  @NonNull
  public final TextInputEditText symbolInput;

  @NonNull
  public final TextInputLayout tilQty;

  @NonNull
  public final TextInputLayout tilSymbol;

  @NonNull
  public final TextView totalAssetsTitle;

  @NonNull
  public final TextView totalAssetsValue;

  /**
   * Private, so bind is the only path to an instance; it stores each argument as given and does no
   * checks of its own, relying on bind having rejected missing views.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnBuy,
      @NonNull MaterialButton btnSell, @NonNull TextView cashTitle, @NonNull TextView cashValue,
      @NonNull MaterialButton enterFullTradeButton, @NonNull RecyclerView holdingList,
      @NonNull NestedScrollView homeScroll, @NonNull IncludeAccountHeaderBinding includeHeader,
      @NonNull ProgressBar progress, @NonNull TextInputEditText qtyInput,
      @NonNull MaterialButton quickTradeButton, @NonNull ImageButton refreshButton,
      @NonNull MaterialButtonToggleGroup sideToggle, @NonNull TextView stockTitle,
      @NonNull TextView stockValue, @NonNull ImageButton switchHideStatusButton,
      @NonNull TextInputEditText symbolInput, @NonNull TextInputLayout tilQty,
      @NonNull TextInputLayout tilSymbol, @NonNull TextView totalAssetsTitle,
      @NonNull TextView totalAssetsValue) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.btnSell = btnSell;
    this.cashTitle = cashTitle;
    this.cashValue = cashValue;
    this.enterFullTradeButton = enterFullTradeButton;
    this.holdingList = holdingList;
    this.homeScroll = homeScroll;
    this.includeHeader = includeHeader;
    this.progress = progress;
    this.qtyInput = qtyInput;
    this.quickTradeButton = quickTradeButton;
    this.refreshButton = refreshButton;
    this.sideToggle = sideToggle;
    this.stockTitle = stockTitle;
    this.stockValue = stockValue;
    this.switchHideStatusButton = switchHideStatusButton;
    this.symbolInput = symbolInput;
    this.tilQty = tilQty;
    this.tilSymbol = tilSymbol;
    this.totalAssetsTitle = totalAssetsTitle;
    this.totalAssetsValue = totalAssetsValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the root's layout parameters are resolved against it, but always with false
    // for attaching; attaching happens on the next step, so bind receives the inflated root in
    // both cases.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this labeled block to the exception code below, while a full
    // success returns from inside it and never reaches that code.
    missingId: {
      id = R.id.btnBuy;
      // findChildViewById searches the children of rootView for the ID and gives null when none
      // matches, which is the only failure this method checks for.
      MaterialButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.btnSell;
      MaterialButton btnSell = ViewBindings.findChildViewById(rootView, id);
      if (btnSell == null) {
        break missingId;
      }

      id = R.id.cashTitle;
      TextView cashTitle = ViewBindings.findChildViewById(rootView, id);
      if (cashTitle == null) {
        break missingId;
      }

      id = R.id.cashValue;
      TextView cashValue = ViewBindings.findChildViewById(rootView, id);
      if (cashValue == null) {
        break missingId;
      }

      id = R.id.enterFullTradeButton;
      MaterialButton enterFullTradeButton = ViewBindings.findChildViewById(rootView, id);
      if (enterFullTradeButton == null) {
        break missingId;
      }

      id = R.id.holdingList;
      RecyclerView holdingList = ViewBindings.findChildViewById(rootView, id);
      if (holdingList == null) {
        break missingId;
      }

      id = R.id.homeScroll;
      NestedScrollView homeScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeScroll == null) {
        break missingId;
      }

      id = R.id.includeHeader;
      // Typed as a plain View because only the included layout's root is needed here; its inner
      // views are resolved by IncludeAccountHeaderBinding.bind on the next step.
      View includeHeader = ViewBindings.findChildViewById(rootView, id);
      if (includeHeader == null) {
        break missingId;
      }
      // Runs as soon as the header root is found, before the remaining lookups of this layout, so
      // its result is ready when the constructor is called.
      IncludeAccountHeaderBinding binding_includeHeader = IncludeAccountHeaderBinding.bind(includeHeader);

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.qtyInput;
      TextInputEditText qtyInput = ViewBindings.findChildViewById(rootView, id);
      if (qtyInput == null) {
        break missingId;
      }

      id = R.id.quickTradeButton;
      MaterialButton quickTradeButton = ViewBindings.findChildViewById(rootView, id);
      if (quickTradeButton == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.sideToggle;
      MaterialButtonToggleGroup sideToggle = ViewBindings.findChildViewById(rootView, id);
      if (sideToggle == null) {
        break missingId;
      }

      id = R.id.stockTitle;
      TextView stockTitle = ViewBindings.findChildViewById(rootView, id);
      if (stockTitle == null) {
        break missingId;
      }

      id = R.id.stockValue;
      TextView stockValue = ViewBindings.findChildViewById(rootView, id);
      if (stockValue == null) {
        break missingId;
      }

      id = R.id.switchHideStatusButton;
      ImageButton switchHideStatusButton = ViewBindings.findChildViewById(rootView, id);
      if (switchHideStatusButton == null) {
        break missingId;
      }

      id = R.id.symbolInput;
      TextInputEditText symbolInput = ViewBindings.findChildViewById(rootView, id);
      if (symbolInput == null) {
        break missingId;
      }

      id = R.id.tilQty;
      TextInputLayout tilQty = ViewBindings.findChildViewById(rootView, id);
      if (tilQty == null) {
        break missingId;
      }

      id = R.id.tilSymbol;
      TextInputLayout tilSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tilSymbol == null) {
        break missingId;
      }

      id = R.id.totalAssetsTitle;
      TextView totalAssetsTitle = ViewBindings.findChildViewById(rootView, id);
      if (totalAssetsTitle == null) {
        break missingId;
      }

      id = R.id.totalAssetsValue;
      TextView totalAssetsValue = ViewBindings.findChildViewById(rootView, id);
      if (totalAssetsValue == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout; a root of another type makes this cast throw
      // ClassCastException, even though all lookups have passed.
      return new FragmentHomeBinding((ConstraintLayout) rootView, btnBuy, btnSell, cashTitle,
          cashValue, enterFullTradeButton, holdingList, homeScroll, binding_includeHeader, progress,
          qtyInput, quickTradeButton, refreshButton, sideToggle, stockTitle, stockValue,
          switchHideStatusButton, symbolInput, tilQty, tilSymbol, totalAssetsTitle,
          totalAssetsValue);
    }
    // Turns the ID left in id into its resource name in the package:id/name form. For example, a
    // layout without refreshButton yields a message ending in id/refreshButton, which shows which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches this exception, so the caller of bind or inflate receives it for any
    // layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
