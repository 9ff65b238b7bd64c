/*
 * Gives typed access to the views of the fragment_task_detail layout, so callers reach each one
 * through a field instead of a repeated id lookup. Both inflate methods create the view tree and
 * pass its root to bind, and a caller that already has the tree can call bind directly. bind
 * resolves thirty required ids beneath that root in a fixed order. Only when every lookup succeeds
 * does it call the private constructor, which stores each reference in a final field. A binding
 * holds no other state, and its references never change after construction.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;

public final class FragmentTaskDetailBinding implements ViewBinding {
  /**
   * The layout's top-level view. It is kept private and handed out only through getRoot, while the
   * child views are public final fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnApplyParams;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnLogs;

  @NonNull
  public final MaterialButton btnRenewal;

  @NonNull
  public final MaterialCardView cardAiPlugins;

  @NonNull
  public final TextView emptyHint;

  @NonNull
  public final LinearLayout groupParams;

  @NonNull
  public final LinearLayout groupPositions;

  @NonNull
  public final LinearLayout groupPulses;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout rowHyperoptLoss;

  @NonNull
  public final RecyclerView rvAiPlugins;

  @NonNull
  public final RecyclerView rvParams;

  @NonNull
  public final RecyclerView rvPositions;

  @NonNull
  public final RecyclerView rvPulses;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final MaterialButton segParams;

  @NonNull
  public final MaterialButton segPositions;

  @NonNull
  public final MaterialButton segPulses;

  @NonNull
  public final MaterialButtonToggleGroup segment;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final TextView tvAiPluginEmpty;

  @NonNull
  public final TextView tvAiPluginTitle;

  @NonNull
  public final TextView tvEnergyCostValue;

  @NonNull
  public final TextView tvHyperoptLossValue;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvStrategyValue;

  @NonNull
  public final TextView tvSymbolValue;

  @NonNull
  public final TextView tvTaskStatusValue;

  @NonNull
  public final TextView tvTaskTypeValue;

  /**
   * Private, so instances only come from bind, which has already checked that each argument is
   * non-null. The constructor only stores references and does no lookups of its own.
   */
  private FragmentTaskDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnApplyParams, @NonNull MaterialButton btnDelete,
      @NonNull MaterialButton btnLogs, @NonNull MaterialButton btnRenewal,
      @NonNull MaterialCardView cardAiPlugins, @NonNull TextView emptyHint,
      @NonNull LinearLayout groupParams, @NonNull LinearLayout groupPositions,
      @NonNull LinearLayout groupPulses, @NonNull FrameLayout loadingOverlay,
      @NonNull LinearLayout rowHyperoptLoss, @NonNull RecyclerView rvAiPlugins,
      @NonNull RecyclerView rvParams, @NonNull RecyclerView rvPositions,
      @NonNull RecyclerView rvPulses, @NonNull ScrollView scroll, @NonNull MaterialButton segParams,
      @NonNull MaterialButton segPositions, @NonNull MaterialButton segPulses,
      @NonNull MaterialButtonToggleGroup segment, @NonNull MaterialToolbar topAppBar,
      @NonNull TextView tvAiPluginEmpty, @NonNull TextView tvAiPluginTitle,
      @NonNull TextView tvEnergyCostValue, @NonNull TextView tvHyperoptLossValue,
      @NonNull TextView tvLastUpdate, @NonNull TextView tvStrategyValue,
      @NonNull TextView tvSymbolValue, @NonNull TextView tvTaskStatusValue,
      @NonNull TextView tvTaskTypeValue) {
    this.rootView = rootView;
    this.btnApplyParams = btnApplyParams;
    this.btnDelete = btnDelete;
    this.btnLogs = btnLogs;
    this.btnRenewal = btnRenewal;
    this.cardAiPlugins = cardAiPlugins;
    this.emptyHint = emptyHint;
    this.groupParams = groupParams;
    this.groupPositions = groupPositions;
    this.groupPulses = groupPulses;
    this.loadingOverlay = loadingOverlay;
    this.rowHyperoptLoss = rowHyperoptLoss;
    this.rvAiPlugins = rvAiPlugins;
    this.rvParams = rvParams;
    this.rvPositions = rvPositions;
    this.rvPulses = rvPulses;
    this.scroll = scroll;
    this.segParams = segParams;
    this.segPositions = segPositions;
    this.segPulses = segPulses;
    this.segment = segment;
    this.topAppBar = topAppBar;
    this.tvAiPluginEmpty = tvAiPluginEmpty;
    this.tvAiPluginTitle = tvAiPluginTitle;
    this.tvEnergyCostValue = tvEnergyCostValue;
    this.tvHyperoptLossValue = tvHyperoptLossValue;
    this.tvLastUpdate = tvLastUpdate;
    this.tvStrategyValue = tvStrategyValue;
    this.tvSymbolValue = tvSymbolValue;
    this.tvTaskStatusValue = tvTaskStatusValue;
    this.tvTaskTypeValue = tvTaskTypeValue;
  }

  /**
   * Returns the same object that was passed to bind, already cast to ConstraintLayout there.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. With a null parent the inflater gets no parent to
   * build layout params for the root from.
   */
  @NonNull
  public static FragmentTaskDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because parent.addView is then called and
   * a null parent throws NullPointerException.
   */
  @NonNull
  public static FragmentTaskDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the call returns the inflated view itself. With attach true it
    // would return parent, which bind would then try to cast to ConstraintLayout. Passing parent
    // still lets the inflater build matching layout params for the root.
    View root = inflater.inflate(R.layout.fragment_task_detail, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps root as the layout's own top-level view, so bind receives
      // that view and not the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first id that is not found, and ClassCastException if
   * rootView is not a ConstraintLayout or a found view has a different type than its field.
   * Otherwise every field of the result is non-null.
   */
  @NonNull
  public static FragmentTaskDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the id that was missing
    // and skips the constructor call entirely.
    missingId: {
      // The order of lookups only decides which id is reported when several are missing. The first
      // missing one in this sequence is the one named.
      id = R.id.btnApplyParams;
      // findChildViewById searches beneath rootView, not rootView itself, and returns null when no
      // descendant has the id.
      MaterialButton btnApplyParams = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyParams == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnLogs;
      MaterialButton btnLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnLogs == null) {
        break missingId;
      }

      id = R.id.btnRenewal;
      MaterialButton btnRenewal = ViewBindings.findChildViewById(rootView, id);
      if (btnRenewal == null) {
        break missingId;
      }

      id = R.id.cardAiPlugins;
      MaterialCardView cardAiPlugins = ViewBindings.findChildViewById(rootView, id);
      if (cardAiPlugins == null) {
        break missingId;
      }

      id = R.id.emptyHint;
      TextView emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }

      id = R.id.groupParams;
      LinearLayout groupParams = ViewBindings.findChildViewById(rootView, id);
      if (groupParams == null) {
        break missingId;
      }

      id = R.id.groupPositions;
      LinearLayout groupPositions = ViewBindings.findChildViewById(rootView, id);
      if (groupPositions == null) {
        break missingId;
      }

      id = R.id.groupPulses;
      LinearLayout groupPulses = ViewBindings.findChildViewById(rootView, id);
      if (groupPulses == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.rowHyperoptLoss;
      LinearLayout rowHyperoptLoss = ViewBindings.findChildViewById(rootView, id);
      if (rowHyperoptLoss == null) {
        break missingId;
      }

      id = R.id.rvAiPlugins;
      RecyclerView rvAiPlugins = ViewBindings.findChildViewById(rootView, id);
      if (rvAiPlugins == null) {
        break missingId;
      }

      id = R.id.rvParams;
      RecyclerView rvParams = ViewBindings.findChildViewById(rootView, id);
      if (rvParams == null) {
        break missingId;
      }

      id = R.id.rvPositions;
      RecyclerView rvPositions = ViewBindings.findChildViewById(rootView, id);
      if (rvPositions == null) {
        break missingId;
      }

      id = R.id.rvPulses;
      RecyclerView rvPulses = ViewBindings.findChildViewById(rootView, id);
      if (rvPulses == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.segParams;
      MaterialButton segParams = ViewBindings.findChildViewById(rootView, id);
      if (segParams == null) {
        break missingId;
      }

      id = R.id.segPositions;
      MaterialButton segPositions = ViewBindings.findChildViewById(rootView, id);
      if (segPositions == null) {
        break missingId;
      }

      id = R.id.segPulses;
      MaterialButton segPulses = ViewBindings.findChildViewById(rootView, id);
      if (segPulses == null) {
        break missingId;
      }

      id = R.id.segment;
      MaterialButtonToggleGroup segment = ViewBindings.findChildViewById(rootView, id);
      if (segment == null) {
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

      id = R.id.tvEnergyCostValue;
      TextView tvEnergyCostValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEnergyCostValue == null) {
        break missingId;
      }

      id = R.id.tvHyperoptLossValue;
      TextView tvHyperoptLossValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHyperoptLossValue == null) {
        break missingId;
      }

      id = R.id.tvLastUpdate;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      id = R.id.tvStrategyValue;
      TextView tvStrategyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStrategyValue == null) {
        break missingId;
      }

      id = R.id.tvSymbolValue;
      TextView tvSymbolValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbolValue == null) {
        break missingId;
      }

      id = R.id.tvTaskStatusValue;
      TextView tvTaskStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskStatusValue == null) {
        break missingId;
      }

      id = R.id.tvTaskTypeValue;
      TextView tvTaskTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskTypeValue == null) {
        break missingId;
      }

      // Reached only when all thirty lookups returned a view. The cast fixes the root type that
      // getRoot later returns.
      return new FragmentTaskDetailBinding((ConstraintLayout) rootView, btnApplyParams, btnDelete,
          btnLogs, btnRenewal, cardAiPlugins, emptyHint, groupParams, groupPositions, groupPulses,
          loadingOverlay, rowHyperoptLoss, rvAiPlugins, rvParams, rvPositions, rvPulses, scroll,
          segParams, segPositions, segPulses, segment, topAppBar, tvAiPluginEmpty, tvAiPluginTitle,
          tvEnergyCostValue, tvHyperoptLossValue, tvLastUpdate, tvStrategyValue, tvSymbolValue,
          tvTaskStatusValue, tvTaskTypeValue);
    }
    // Turns the numeric id into its full resource name. For example, if btnApplyParams and
    // btnDelete are found but btnLogs is not, id still holds R.id.btnLogs and the message ends
    // with a name of the form package:id/btnLogs.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that drops or renames a required id therefore fails here at bind time, not later on
    // first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
