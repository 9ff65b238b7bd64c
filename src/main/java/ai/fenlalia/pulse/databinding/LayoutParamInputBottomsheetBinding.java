/*
 * Binds the layout_param_input_bottomsheet tree, rooted at a ScrollView, to final fields for five
 * LinearLayouts, an EditText, a SeekBar, a Spinner, a Switch, a RecyclerView, two buttons, three
 * text views and the root itself. inflate builds the tree from the layout and passes its root to
 * bind, and bind can also be called on a tree the caller already holds. bind resolves each id in
 * field order and throws a NullPointerException naming the first id that finds nothing, so
 * construction happens only after every lookup succeeded.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Only bind creates instances; the object holds view references and nothing else.
 */
public final class LayoutParamInputBottomsheetBinding implements ViewBinding {
  /**
   * Same ScrollView object as rootScroll; getRoot returns it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout areaComplex;

  @NonNull
  public final LinearLayout areaNumber;

  @NonNull
  public final LinearLayout areaSelect;

  @NonNull
  public final LinearLayout areaSwitch;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final EditText etNumber;

  /**
   * Not looked up: bind takes it from a cast of the root, so it equals getRoot().
   */
  @NonNull
  public final ScrollView rootScroll;

  /**
   * bind only finds this view and sets no adapter on it; that stays with the caller.
   */
  @NonNull
  public final RecyclerView rvComplexParams;

  @NonNull
  public final SeekBar seekNumber;

  @NonNull
  public final Spinner spinnerOptions;

  @NonNull
  public final Switch switchValue;

  @NonNull
  public final TextView tvParamDesc;

  @NonNull
  public final TextView tvParamName;

  @NonNull
  public final TextView tvSwitchLabel;

  /**
   * Copies the references in as passed; bind has checked every looked-up argument first.
   */
  private LayoutParamInputBottomsheetBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout areaComplex, @NonNull LinearLayout areaNumber,
      @NonNull LinearLayout areaSelect, @NonNull LinearLayout areaSwitch, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull LinearLayout container, @NonNull EditText etNumber,
      @NonNull ScrollView rootScroll, @NonNull RecyclerView rvComplexParams,
      @NonNull SeekBar seekNumber, @NonNull Spinner spinnerOptions, @NonNull Switch switchValue,
      @NonNull TextView tvParamDesc, @NonNull TextView tvParamName, @NonNull TextView tvSwitchLabel) {
    this.rootView = rootView;
    this.areaComplex = areaComplex;
    this.areaNumber = areaNumber;
    this.areaSelect = areaSelect;
    this.areaSwitch = areaSwitch;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.container = container;
    this.etNumber = etNumber;
    this.rootScroll = rootScroll;
    this.rvComplexParams = rvComplexParams;
    this.seekNumber = seekNumber;
    this.spinnerOptions = spinnerOptions;
    this.switchValue = switchValue;
    this.tvParamDesc = tvParamDesc;
    this.tvParamName = tvParamName;
    this.tvSwitchLabel = tvSwitchLabel;
  }

  /**
   * Returns ScrollView rather than View, the type bind cast the root to.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutParamInputBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes do not become LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutParamInputBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, because an attached inflate returns the parent, while
    // bind needs the ScrollView root.
    View root = inflater.inflate(R.layout.layout_param_input_bottomsheet, parent, false);
    // Requires a non-null parent when attachToParent is true; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException at the rootScroll cast if the root is not a ScrollView. That cast
   * comes after eight lookups, so a view missing among areaComplex through etNumber is reported
   * before a wrong root type.
   */
  @NonNull
  public static LayoutParamInputBottomsheetBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    // Order matches the fields: areaComplex through etNumber, then the root cast, then
    // rvComplexParams through tvSwitchLabel.
    missingId: {
      id = R.id.areaComplex;
      LinearLayout areaComplex = ViewBindings.findChildViewById(rootView, id);
      if (areaComplex == null) {
        break missingId;
      }

      id = R.id.areaNumber;
      LinearLayout areaNumber = ViewBindings.findChildViewById(rootView, id);
      if (areaNumber == null) {
        break missingId;
      }

      id = R.id.areaSelect;
      LinearLayout areaSelect = ViewBindings.findChildViewById(rootView, id);
      if (areaSelect == null) {
        break missingId;
      }

      id = R.id.areaSwitch;
      LinearLayout areaSwitch = ViewBindings.findChildViewById(rootView, id);
      if (areaSwitch == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.etNumber;
      EditText etNumber = ViewBindings.findChildViewById(rootView, id);
      if (etNumber == null) {
        break missingId;
      }

      // No id is assigned for this step and it cannot break, so the exception path never names the
      // root.
      ScrollView rootScroll = (ScrollView) rootView;

      id = R.id.rvComplexParams;
      RecyclerView rvComplexParams = ViewBindings.findChildViewById(rootView, id);
      if (rvComplexParams == null) {
        break missingId;
      }

      id = R.id.seekNumber;
      SeekBar seekNumber = ViewBindings.findChildViewById(rootView, id);
      if (seekNumber == null) {
        break missingId;
      }

      id = R.id.spinnerOptions;
      Spinner spinnerOptions = ViewBindings.findChildViewById(rootView, id);
      if (spinnerOptions == null) {
        break missingId;
      }

      id = R.id.switchValue;
      Switch switchValue = ViewBindings.findChildViewById(rootView, id);
      if (switchValue == null) {
        break missingId;
      }

      id = R.id.tvParamDesc;
      TextView tvParamDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvParamDesc == null) {
        break missingId;
      }

      id = R.id.tvParamName;
      TextView tvParamName = ViewBindings.findChildViewById(rootView, id);
      if (tvParamName == null) {
        break missingId;
      }

      id = R.id.tvSwitchLabel;
      TextView tvSwitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchLabel == null) {
        break missingId;
      }

      return new LayoutParamInputBottomsheetBinding((ScrollView) rootView, areaComplex, areaNumber,
          areaSelect, areaSwitch, btnCancel, btnConfirm, container, etNumber, rootScroll,
          rvComplexParams, seekNumber, spinnerOptions, switchValue, tvParamDesc, tvParamName,
          tvSwitchLabel);
    }
    // Resolves the id to its full name, for example "ai.fenlalia.pulse:id/etNumber", appended to
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only reachable via break, with id left at the lookup that returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
