/*
 * Wraps the item_template layout, a tree rooted at a MaterialCardView, in an object whose final
 * fields point at its buttons, text views, guidelines, barrier, divider and bar view. Callers get
 * an instance from either inflate overload, which inflates R.layout.item_template and hands the
 * root to bind. They can also call bind directly on a view tree they already hold. bind looks up
 * each id below the root in a fixed order and throws a NullPointerException naming the first id it
 * cannot find, so the constructor runs only after every lookup returned a view. The object keeps
 * no state beyond these view references.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;

/**
 * Instances come only from bind, since the constructor is private; every field is final, set once
 * there and never reassigned.
 */
public final class ItemTemplateBinding implements ViewBinding {
  /**
   * Holds the same MaterialCardView object as cardRoot, because bind passes the root in for both.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout actionBar;

  /**
   * A ConstraintLayout Barrier that is required like every other field, so a layout without this
   * id makes bind throw.
   */
  @NonNull
  public final Barrier barLeftChipEnd;

  @NonNull
  public final MaterialButton btnAutoTask;

  @NonNull
  public final MaterialButton btnBacktest;

  /**
   * Not looked up: bind sets it by casting the root, so it is identical to what getRoot() returns.
   */
  @NonNull
  public final MaterialCardView cardRoot;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final Guideline gLabelStart;

  @NonNull
  public final Guideline gRightEnd;

  @NonNull
  public final Guideline gRightValueStart;

  @NonNull
  public final Guideline gValueStart;

  @NonNull
  public final TextView tvCagrLabel;

  @NonNull
  public final TextView tvCagrValue;

  @NonNull
  public final TextView tvDrawdownLabel;

  @NonNull
  public final TextView tvDrawdownValue;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvProfitLabel;

  @NonNull
  public final TextView tvProfitValue;

  @NonNull
  public final TextView tvSharpeLabel;

  @NonNull
  public final TextView tvSharpeValue;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTradesLabel;

  @NonNull
  public final TextView tvTradesValue;

  @NonNull
  public final TextView tvWinrateLabel;

  @NonNull
  public final TextView tvWinrateValue;

  /**
   * Typed as plain View, so any view class carrying this id passes bind, and callers get no
   * narrower type.
   */
  @NonNull
  public final View viewQualityBar;

  /**
   * Stores each argument as given, with no checks of its own; bind is the only caller and has
   * already null-checked every looked-up view.
   */
  private ItemTemplateBinding(@NonNull MaterialCardView rootView, @NonNull LinearLayout actionBar,
      @NonNull Barrier barLeftChipEnd, @NonNull MaterialButton btnAutoTask,
      @NonNull MaterialButton btnBacktest, @NonNull MaterialCardView cardRoot,
      @NonNull MaterialDivider divider, @NonNull Guideline gLabelStart, @NonNull Guideline gRightEnd,
      @NonNull Guideline gRightValueStart, @NonNull Guideline gValueStart,
      @NonNull TextView tvCagrLabel, @NonNull TextView tvCagrValue,
      @NonNull TextView tvDrawdownLabel, @NonNull TextView tvDrawdownValue,
      @NonNull TextView tvMeta, @NonNull TextView tvProfitLabel, @NonNull TextView tvProfitValue,
      @NonNull TextView tvSharpeLabel, @NonNull TextView tvSharpeValue, @NonNull TextView tvTitle,
      @NonNull TextView tvTradesLabel, @NonNull TextView tvTradesValue,
      @NonNull TextView tvWinrateLabel, @NonNull TextView tvWinrateValue,
      @NonNull View viewQualityBar) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.barLeftChipEnd = barLeftChipEnd;
    this.btnAutoTask = btnAutoTask;
    this.btnBacktest = btnBacktest;
    this.cardRoot = cardRoot;
    this.divider = divider;
    this.gLabelStart = gLabelStart;
    this.gRightEnd = gRightEnd;
    this.gRightValueStart = gRightValueStart;
    this.gValueStart = gValueStart;
    this.tvCagrLabel = tvCagrLabel;
    this.tvCagrValue = tvCagrValue;
    this.tvDrawdownLabel = tvDrawdownLabel;
    this.tvDrawdownValue = tvDrawdownValue;
    this.tvMeta = tvMeta;
    this.tvProfitLabel = tvProfitLabel;
    this.tvProfitValue = tvProfitValue;
    this.tvSharpeLabel = tvSharpeLabel;
    this.tvSharpeValue = tvSharpeValue;
    this.tvTitle = tvTitle;
    this.tvTradesLabel = tvTradesLabel;
    this.tvTradesValue = tvTradesValue;
    this.tvWinrateLabel = tvWinrateLabel;
    this.tvWinrateValue = tvWinrateValue;
    this.viewQualityBar = viewQualityBar;
  }

  /**
   * Narrows the ViewBinding return type from View to MaterialCardView, so callers can use card
   * methods without a cast.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's layout_ attributes are not turned into LayoutParams until the
   * view is added somewhere.
   */
  @NonNull
  public static ItemTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, even when attachToParent is true: an attached inflate returns the
    // parent rather than the new view, and bind needs the card itself. Passing parent still lets
    // the root's layout_ attributes become LayoutParams for that parent type.
    View root = inflater.inflate(R.layout.item_template, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing id throws with the card already added to the parent.
    return bind(root);
  }

  /**
   * Accepts any view tree, not only one from inflate; the root must be a MaterialCardView or the
   * cast for cardRoot throws ClassCastException.
   */
  @NonNull
  public static ItemTemplateBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    // Lookups run in field order, which is alphabetical by id name. If tvMeta and tvTitle were
    // both absent, tvMeta is checked first, so the message names tvMeta.
    missingId: {
      id = R.id.actionBar;
      // findChildViewById is generic in its return type, so a view that has this id but is not a
      // LinearLayout fails at this assignment with ClassCastException, not with the missing-view
      // message.
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.barLeftChipEnd;
      Barrier barLeftChipEnd = ViewBindings.findChildViewById(rootView, id);
      if (barLeftChipEnd == null) {
        break missingId;
      }

      id = R.id.btnAutoTask;
      MaterialButton btnAutoTask = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoTask == null) {
        break missingId;
      }

      id = R.id.btnBacktest;
      MaterialButton btnBacktest = ViewBindings.findChildViewById(rootView, id);
      if (btnBacktest == null) {
        break missingId;
      }

      // No lookup and no null check here, and id is not changed: cardRoot is the root cast to
      // MaterialCardView.
      MaterialCardView cardRoot = (MaterialCardView) rootView;

      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.gLabelStart;
      Guideline gLabelStart = ViewBindings.findChildViewById(rootView, id);
      if (gLabelStart == null) {
        break missingId;
      }

      id = R.id.gRightEnd;
      Guideline gRightEnd = ViewBindings.findChildViewById(rootView, id);
      if (gRightEnd == null) {
        break missingId;
      }

      id = R.id.gRightValueStart;
      Guideline gRightValueStart = ViewBindings.findChildViewById(rootView, id);
      if (gRightValueStart == null) {
        break missingId;
      }

      id = R.id.gValueStart;
      Guideline gValueStart = ViewBindings.findChildViewById(rootView, id);
      if (gValueStart == null) {
        break missingId;
      }

      id = R.id.tvCagrLabel;
      TextView tvCagrLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCagrLabel == null) {
        break missingId;
      }

      id = R.id.tvCagrValue;
      TextView tvCagrValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCagrValue == null) {
        break missingId;
      }

      id = R.id.tvDrawdownLabel;
      TextView tvDrawdownLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawdownLabel == null) {
        break missingId;
      }

      id = R.id.tvDrawdownValue;
      TextView tvDrawdownValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawdownValue == null) {
        break missingId;
      }

      id = R.id.tvMeta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tvProfitLabel;
      TextView tvProfitLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvProfitLabel == null) {
        break missingId;
      }

      id = R.id.tvProfitValue;
      TextView tvProfitValue = ViewBindings.findChildViewById(rootView, id);
      if (tvProfitValue == null) {
        break missingId;
      }

      id = R.id.tvSharpeLabel;
      TextView tvSharpeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSharpeLabel == null) {
        break missingId;
      }

      id = R.id.tvSharpeValue;
      TextView tvSharpeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSharpeValue == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTradesLabel;
      TextView tvTradesLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTradesLabel == null) {
        break missingId;
      }

      id = R.id.tvTradesValue;
      TextView tvTradesValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTradesValue == null) {
        break missingId;
      }

      id = R.id.tvWinrateLabel;
      TextView tvWinrateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvWinrateLabel == null) {
        break missingId;
      }

      id = R.id.tvWinrateValue;
      TextView tvWinrateValue = ViewBindings.findChildViewById(rootView, id);
      if (tvWinrateValue == null) {
        break missingId;
      }

      id = R.id.viewQualityBar;
      // The only lookup typed as View, so it accepts whatever view class holds this id.
      View viewQualityBar = ViewBindings.findChildViewById(rootView, id);
      if (viewQualityBar == null) {
        break missingId;
      }

      // The root is cast again for the first argument, so the rootView field and cardRoot receive
      // the same object.
      return new ItemTemplateBinding((MaterialCardView) rootView, actionBar, barLeftChipEnd,
          btnAutoTask, btnBacktest, cardRoot, divider, gLabelStart, gRightEnd, gRightValueStart,
          gValueStart, tvCagrLabel, tvCagrValue, tvDrawdownLabel, tvDrawdownValue, tvMeta,
          tvProfitLabel, tvProfitValue, tvSharpeLabel, tvSharpeValue, tvTitle, tvTradesLabel,
          tvTradesValue, tvWinrateLabel, tvWinrateValue, viewQualityBar);
    }
    // Turns the int id into its full resource name for the message. For example, tvMeta gives
    // "Missing required view with ID: ai.fenlalia.pulse:id/tvMeta".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so id still holds the value set just before the lookup that
    // returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
