/*
 * Holds typed references to the views of the fragment_add_account layout, one public final field
 * per required view plus the root ConstraintLayout. Callers get an instance from inflate, which
 * builds the view tree from the layout and hands it to bind, or from bind directly on a tree that
 * is already inflated. bind looks up each id below the root in a fixed order and throws a
 * NullPointerException naming the first id it cannot find, so a returned binding never holds a
 * null view. All fields are final and set once in the constructor.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentAddAccountBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the view it receives to this type,
   * so the layout's top element must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout anonymousDividerContainer;

  @NonNull
  public final MaterialButton btnAddAnonymous;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final View dividerLeft;

  @NonNull
  public final View dividerRight;

  @NonNull
  public final TextInputEditText etAccessKey;

  @NonNull
  public final TextInputEditText etAccessSecret;

  @NonNull
  public final TextView labelKey;

  @NonNull
  public final TextView labelPlatform;

  @NonNull
  public final TextView labelSecret;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextInputLayout tilAccessKey;

  @NonNull
  public final TextInputLayout tilAccessSecret;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final TextView tvDividerOr;

  @NonNull
  public final TextView tvNotifyBody;

  @NonNull
  public final TextView tvNotifyTitle;

  @NonNull
  public final TextView tvPlatform;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null; the constructor only stores them.
   */
  private FragmentAddAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout anonymousDividerContainer, @NonNull MaterialButton btnAddAnonymous,
      @NonNull MaterialButton btnSave, @NonNull View dividerLeft, @NonNull View dividerRight,
      @NonNull TextInputEditText etAccessKey, @NonNull TextInputEditText etAccessSecret,
      @NonNull TextView labelKey, @NonNull TextView labelPlatform, @NonNull TextView labelSecret,
      @NonNull ProgressBar progress, @NonNull ScrollView scroll,
      @NonNull TextInputLayout tilAccessKey, @NonNull TextInputLayout tilAccessSecret,
      @NonNull MaterialToolbar topAppBar, @NonNull TextView tvDividerOr,
      @NonNull TextView tvNotifyBody, @NonNull TextView tvNotifyTitle,
      @NonNull TextView tvPlatform) {
    this.rootView = rootView;
    this.anonymousDividerContainer = anonymousDividerContainer;
    this.btnAddAnonymous = btnAddAnonymous;
    this.btnSave = btnSave;
    this.dividerLeft = dividerLeft;
    this.dividerRight = dividerRight;
    this.etAccessKey = etAccessKey;
    this.etAccessSecret = etAccessSecret;
    this.labelKey = labelKey;
    this.labelPlatform = labelPlatform;
    this.labelSecret = labelSecret;
    this.progress = progress;
    this.scroll = scroll;
    this.tilAccessKey = tilAccessKey;
    this.tilAccessSecret = tilAccessSecret;
    this.topAppBar = topAppBar;
    this.tvDividerOr = tvDividerOr;
    this.tvNotifyBody = tvNotifyBody;
    this.tvNotifyTitle = tvNotifyTitle;
    this.tvPlatform = tvPlatform;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, no container layout params are applied to the root and the view is left
   * detached.
   */
  @NonNull
  public static FragmentAddAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, even when attachToParent is true, so the inflater still uses
    // parent to build layout params but returns the layout's own root rather than parent, which is
    // the view bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_add_account, parent, false);
    // attachToParent true requires a non-null parent, otherwise parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddAccountBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup breaks out of this labeled block with id still set to the missing view,
    // so the code after the block knows which id to report; reaching the return inside the block
    // means all nineteen lookups succeeded.
    missingId: {
      id = R.id.anonymous_divider_container;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when no view has the id; the result type comes from the variable, so a view of another
      // class under this id fails with a ClassCastException here rather than returning null.
      ConstraintLayout anonymousDividerContainer = ViewBindings.findChildViewById(rootView, id);
      if (anonymousDividerContainer == null) {
        break missingId;
      }

      id = R.id.btnAddAnonymous;
      MaterialButton btnAddAnonymous = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAnonymous == null) {
        break missingId;
      }

      // The lookups run in this fixed order, so the first missing one wins: if btnSave and
      // etAccessKey are both absent, the break happens here with id set to R.id.btnSave and the
      // exception names only btnSave.
      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.divider_left;
      View dividerLeft = ViewBindings.findChildViewById(rootView, id);
      if (dividerLeft == null) {
        break missingId;
      }

      id = R.id.divider_right;
      View dividerRight = ViewBindings.findChildViewById(rootView, id);
      if (dividerRight == null) {
        break missingId;
      }

      id = R.id.etAccessKey;
      TextInputEditText etAccessKey = ViewBindings.findChildViewById(rootView, id);
      if (etAccessKey == null) {
        break missingId;
      }

      id = R.id.etAccessSecret;
      TextInputEditText etAccessSecret = ViewBindings.findChildViewById(rootView, id);
      if (etAccessSecret == null) {
        break missingId;
      }

      id = R.id.labelKey;
      TextView labelKey = ViewBindings.findChildViewById(rootView, id);
      if (labelKey == null) {
        break missingId;
      }

      id = R.id.labelPlatform;
      TextView labelPlatform = ViewBindings.findChildViewById(rootView, id);
      if (labelPlatform == null) {
        break missingId;
      }

      id = R.id.labelSecret;
      TextView labelSecret = ViewBindings.findChildViewById(rootView, id);
      if (labelSecret == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.tilAccessKey;
      TextInputLayout tilAccessKey = ViewBindings.findChildViewById(rootView, id);
      if (tilAccessKey == null) {
        break missingId;
      }

      id = R.id.tilAccessSecret;
      TextInputLayout tilAccessSecret = ViewBindings.findChildViewById(rootView, id);
      if (tilAccessSecret == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      id = R.id.tvDividerOr;
      TextView tvDividerOr = ViewBindings.findChildViewById(rootView, id);
      if (tvDividerOr == null) {
        break missingId;
      }

      id = R.id.tvNotifyBody;
      TextView tvNotifyBody = ViewBindings.findChildViewById(rootView, id);
      if (tvNotifyBody == null) {
        break missingId;
      }

      id = R.id.tvNotifyTitle;
      TextView tvNotifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNotifyTitle == null) {
        break missingId;
      }

      id = R.id.tvPlatform;
      TextView tvPlatform = ViewBindings.findChildViewById(rootView, id);
      if (tvPlatform == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be a ConstraintLayout; any other root type
      // throws a ClassCastException even though every child was found.
      return new FragmentAddAccountBinding((ConstraintLayout) rootView, anonymousDividerContainer,
          btnAddAnonymous, btnSave, dividerLeft, dividerRight, etAccessKey, etAccessSecret,
          labelKey, labelPlatform, labelSecret, progress, scroll, tilAccessKey, tilAccessSecret,
          topAppBar, tvDividerOr, tvNotifyBody, tvNotifyTitle, tvPlatform);
    }
    // Turns the int id into its full resource name, so the message names the view rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate either get a complete
    // binding or an exception, and never need a null check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
