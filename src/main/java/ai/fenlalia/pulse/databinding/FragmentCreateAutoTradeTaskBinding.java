/*
 * Holds typed references to the views of the fragment_create_auto_trade_task layout that bind
 * looks up, so callers read fields instead of repeating findViewById. Both inflate overloads end
 * in bind, which looks up each required child of the root in a fixed order and, at the first one
 * absent, throws a NullPointerException naming that ID. All fields are final and set once in the
 * private constructor, so a binding stays tied to the one view tree it was built from.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot; instances come only
 * from the static factories because the constructor is private.
 */
public final class FragmentCreateAutoTradeTaskBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind fills it by casting the view it was given, so
   * it is the same object the caller supplied.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAddAiPlugin;

  @NonNull
  public final Button btnCreate;

  @NonNull
  public final ImageButton btnPickAlgorithm;

  @NonNull
  public final ImageButton btnPickHyperLoss;

  @NonNull
  public final ImageButton btnPickTaskType;

  @NonNull
  public final MaterialCardView cardAiPlugins;

  @NonNull
  public final EditText etAlgorithm;

  @NonNull
  public final EditText etHyperLoss;

  @NonNull
  public final EditText etSymbol;

  @NonNull
  public final EditText etTaskType;

  @NonNull
  public final LinearLayout groupHyperOpt;

  /**
   * Holds a nested binding for the included energy card rather than a View, so that card's
   * children are reached through includeEnergy's own fields.
   */
  @NonNull
  public final IncludeEnergyCardBinding includeEnergy;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final CircularProgressIndicator progressCircle;

  @NonNull
  public final RecyclerView rvAiPlugins;

  @NonNull
  public final RecyclerView rvOptParams;

  @NonNull
  public final RecyclerView rvParams;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final SeekBar seekDuration;

  @NonNull
  public final SeekBar seekEpochs;

  @NonNull
  public final SeekBar seekTrades;

  @NonNull
  public final SeekBar seekWorkers;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final TextView tvAiPluginEmpty;

  @NonNull
  public final TextView tvAiPluginTitle;

  @NonNull
  public final TextView tvDurationDesc;

  @NonNull
  public final TextView tvDurationTitle;

  @NonNull
  public final TextView tvEnergyEst;

  @NonNull
  public final TextView tvEpochsDesc;

  @NonNull
  public final TextView tvOptParamHeader;

  @NonNull
  public final TextView tvTradesDesc;

  @NonNull
  public final TextView tvWorkersDesc;

  /**
   * Private so that instances are made only by bind after every lookup has succeeded, which is
   * what lets each field be marked NonNull.
   */
  private FragmentCreateAutoTradeTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAddAiPlugin, @NonNull Button btnCreate,
      @NonNull ImageButton btnPickAlgorithm, @NonNull ImageButton btnPickHyperLoss,
      @NonNull ImageButton btnPickTaskType, @NonNull MaterialCardView cardAiPlugins,
      @NonNull EditText etAlgorithm, @NonNull EditText etHyperLoss, @NonNull EditText etSymbol,
      @NonNull EditText etTaskType, @NonNull LinearLayout groupHyperOpt,
      @NonNull IncludeEnergyCardBinding includeEnergy, @NonNull FrameLayout loadingOverlay,
      @NonNull CircularProgressIndicator progressCircle, @NonNull RecyclerView rvAiPlugins,
      @NonNull RecyclerView rvOptParams, @NonNull RecyclerView rvParams,
      @NonNull NestedScrollView scrollContent, @NonNull SeekBar seekDuration,
      @NonNull SeekBar seekEpochs, @NonNull SeekBar seekTrades, @NonNull SeekBar seekWorkers,
      @NonNull MaterialToolbar topAppBar, @NonNull TextView tvAiPluginEmpty,
      @NonNull TextView tvAiPluginTitle, @NonNull TextView tvDurationDesc,
      @NonNull TextView tvDurationTitle, @NonNull TextView tvEnergyEst,
      @NonNull TextView tvEpochsDesc, @NonNull TextView tvOptParamHeader,
      @NonNull TextView tvTradesDesc, @NonNull TextView tvWorkersDesc) {
    this.rootView = rootView;
    this.btnAddAiPlugin = btnAddAiPlugin;
    this.btnCreate = btnCreate;
    this.btnPickAlgorithm = btnPickAlgorithm;
    this.btnPickHyperLoss = btnPickHyperLoss;
    this.btnPickTaskType = btnPickTaskType;
    this.cardAiPlugins = cardAiPlugins;
    this.etAlgorithm = etAlgorithm;
    this.etHyperLoss = etHyperLoss;
    this.etSymbol = etSymbol;
    this.etTaskType = etTaskType;
    this.groupHyperOpt = groupHyperOpt;
    this.includeEnergy = includeEnergy;
    this.loadingOverlay = loadingOverlay;
    this.progressCircle = progressCircle;
    this.rvAiPlugins = rvAiPlugins;
    this.rvOptParams = rvOptParams;
    this.rvParams = rvParams;
    this.scrollContent = scrollContent;
    this.seekDuration = seekDuration;
    this.seekEpochs = seekEpochs;
    this.seekTrades = seekTrades;
    this.seekWorkers = seekWorkers;
    this.topAppBar = topAppBar;
    this.tvAiPluginEmpty = tvAiPluginEmpty;
    this.tvAiPluginTitle = tvAiPluginTitle;
    this.tvDurationDesc = tvDurationDesc;
    this.tvDurationTitle = tvDurationTitle;
    this.tvEnergyEst = tvEnergyEst;
    this.tvEpochsDesc = tvEpochsDesc;
    this.tvOptParamHeader = tvOptParamHeader;
    this.tvTradesDesc = tvTradesDesc;
    this.tvWorkersDesc = tvWorkersDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that was passed to bind, the top of the bound tree.
    return rootView;
  }

  @NonNull
  public static FragmentCreateAutoTradeTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build LayoutParams from, so the root's layout
    // width and height attributes are not applied until the view is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateAutoTradeTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the call returns the new root rather than the
    // parent; a non-null parent still supplies the LayoutParams, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_create_auto_trade_task, parent, false);
    // attachToParent true requires a non-null parent, otherwise addView is called on null and
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, so a missing view fails here after the root
    // may already sit inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentCreateAutoTradeTaskBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed.
    int id;
    // Each lookup sets id before searching; the first null result breaks out of this block and
    // skips the constructor call. Example: if etSymbol is absent, id equals R.id.etSymbol when
    // control reaches the error path, and the lookups after it never run.
    missingId: {
      id = R.id.btnAddAiPlugin;
      // findChildViewById searches below rootView rather than matching rootView itself and returns
      // null when no view has that ID; the result is assigned to the declared type with no check,
      // so a view of another type throws ClassCastException here.
      MaterialButton btnAddAiPlugin = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAiPlugin == null) {
        break missingId;
      }

      id = R.id.btnCreate;
      Button btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.btnPickAlgorithm;
      ImageButton btnPickAlgorithm = ViewBindings.findChildViewById(rootView, id);
      if (btnPickAlgorithm == null) {
        break missingId;
      }

      id = R.id.btnPickHyperLoss;
      ImageButton btnPickHyperLoss = ViewBindings.findChildViewById(rootView, id);
      if (btnPickHyperLoss == null) {
        break missingId;
      }

      id = R.id.btnPickTaskType;
      ImageButton btnPickTaskType = ViewBindings.findChildViewById(rootView, id);
      if (btnPickTaskType == null) {
        break missingId;
      }

      id = R.id.cardAiPlugins;
      MaterialCardView cardAiPlugins = ViewBindings.findChildViewById(rootView, id);
      if (cardAiPlugins == null) {
        break missingId;
      }

      id = R.id.etAlgorithm;
      EditText etAlgorithm = ViewBindings.findChildViewById(rootView, id);
      if (etAlgorithm == null) {
        break missingId;
      }

      id = R.id.etHyperLoss;
      EditText etHyperLoss = ViewBindings.findChildViewById(rootView, id);
      if (etHyperLoss == null) {
        break missingId;
      }

      id = R.id.etSymbol;
      EditText etSymbol = ViewBindings.findChildViewById(rootView, id);
      if (etSymbol == null) {
        break missingId;
      }

      id = R.id.etTaskType;
      EditText etTaskType = ViewBindings.findChildViewById(rootView, id);
      if (etTaskType == null) {
        break missingId;
      }

      id = R.id.groupHyperOpt;
      LinearLayout groupHyperOpt = ViewBindings.findChildViewById(rootView, id);
      if (groupHyperOpt == null) {
        break missingId;
      }

      id = R.id.includeEnergy;
      // Looked up as a plain View because its structure is handled by IncludeEnergyCardBinding
      // rather than by this class.
      View includeEnergy = ViewBindings.findChildViewById(rootView, id);
      if (includeEnergy == null) {
        break missingId;
      }
      // Runs only once the include is found, so the card's own children are resolved by
      // IncludeEnergyCardBinding.bind instead of by the lookups in this block.
      IncludeEnergyCardBinding binding_includeEnergy = IncludeEnergyCardBinding.bind(includeEnergy);

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.progressCircle;
      CircularProgressIndicator progressCircle = ViewBindings.findChildViewById(rootView, id);
      if (progressCircle == null) {
        break missingId;
      }

      id = R.id.rvAiPlugins;
      RecyclerView rvAiPlugins = ViewBindings.findChildViewById(rootView, id);
      if (rvAiPlugins == null) {
        break missingId;
      }

      id = R.id.rvOptParams;
      RecyclerView rvOptParams = ViewBindings.findChildViewById(rootView, id);
      if (rvOptParams == null) {
        break missingId;
      }

      id = R.id.rvParams;
      RecyclerView rvParams = ViewBindings.findChildViewById(rootView, id);
      if (rvParams == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.seekDuration;
      SeekBar seekDuration = ViewBindings.findChildViewById(rootView, id);
      if (seekDuration == null) {
        break missingId;
      }

      id = R.id.seekEpochs;
      SeekBar seekEpochs = ViewBindings.findChildViewById(rootView, id);
      if (seekEpochs == null) {
        break missingId;
      }

      id = R.id.seekTrades;
      SeekBar seekTrades = ViewBindings.findChildViewById(rootView, id);
      if (seekTrades == null) {
        break missingId;
      }

      id = R.id.seekWorkers;
      SeekBar seekWorkers = ViewBindings.findChildViewById(rootView, id);
      if (seekWorkers == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      id = R.id.tvAiPluginEmpty;
      TextView tvAiPluginEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvAiPluginEmpty == null) {
        break missingId;
      }

      id = R.id.tvAiPluginTitle;
      TextView tvAiPluginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAiPluginTitle == null) {
        break missingId;
      }

      id = R.id.tvDurationDesc;
      TextView tvDurationDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationDesc == null) {
        break missingId;
      }

      id = R.id.tvDurationTitle;
      TextView tvDurationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationTitle == null) {
        break missingId;
      }

      id = R.id.tvEnergyEst;
      TextView tvEnergyEst = ViewBindings.findChildViewById(rootView, id);
      if (tvEnergyEst == null) {
        break missingId;
      }

      id = R.id.tvEpochsDesc;
      TextView tvEpochsDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEpochsDesc == null) {
        break missingId;
      }

      id = R.id.tvOptParamHeader;
      TextView tvOptParamHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvOptParamHeader == null) {
        break missingId;
      }

      id = R.id.tvTradesDesc;
      TextView tvTradesDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvTradesDesc == null) {
        break missingId;
      }

      id = R.id.tvWorkersDesc;
      TextView tvWorkersDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkersDesc == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after every lookup succeeds, so a root of
      // another type throws ClassCastException here rather than the missing-view error.
      return new FragmentCreateAutoTradeTaskBinding((ConstraintLayout) rootView, btnAddAiPlugin,
          btnCreate, btnPickAlgorithm, btnPickHyperLoss, btnPickTaskType, cardAiPlugins,
          etAlgorithm, etHyperLoss, etSymbol, etTaskType, groupHyperOpt, binding_includeEnergy,
          loadingOverlay, progressCircle, rvAiPlugins, rvOptParams, rvParams, scrollContent,
          seekDuration, seekEpochs, seekTrades, seekWorkers, topAppBar, tvAiPluginEmpty,
          tvAiPluginTitle, tvDurationDesc, tvDurationTitle, tvEnergyEst, tvEpochsDesc,
          tvOptParamHeader, tvTradesDesc, tvWorkersDesc);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name, so the message ends in id/btnCreate when that button is the one
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means bind never yields a binding with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
