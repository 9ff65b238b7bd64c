/*
 * Binds the login layout's views to typed fields. inflate builds R.layout.fragment_login and
 * passes its root to bind. bind checks each required child in order and returns a binding with
 * every field non-null, or throws naming the first missing view. loginRoot differs from the other
 * fields: it is not looked up but is the root view itself, so loginRoot and getRoot refer to the
 * same object.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * One field per required view of the login layout; an instance is built only by bind after every
 * lookup succeeded.
 */
public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnApple;

  @NonNull
  public final MaterialButton btnEmail;

  @NonNull
  public final MaterialButton btnGoogle;

  @NonNull
  public final TextInputEditText etServer;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final FrameLayout loginLoadingOverlay;

  /**
   * Same object as rootView, taken from the root cast rather than from a child lookup.
   */
  @NonNull
  public final ConstraintLayout loginRoot;

  @NonNull
  public final TextInputLayout tilServer;

  @NonNull
  public final TextView tvAgreementHint;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvTos;

  @NonNull
  public final TextView tvWelcome;

  /**
   * Private and reached only from bind; it assigns the arguments without checking them.
   */
  private FragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnApple,
      @NonNull MaterialButton btnEmail, @NonNull MaterialButton btnGoogle,
      @NonNull TextInputEditText etServer, @NonNull ImageView imgLogo,
      @NonNull FrameLayout loginLoadingOverlay, @NonNull ConstraintLayout loginRoot,
      @NonNull TextInputLayout tilServer, @NonNull TextView tvAgreementHint,
      @NonNull TextView tvPrivacy, @NonNull TextView tvTos, @NonNull TextView tvWelcome) {
    this.rootView = rootView;
    this.btnApple = btnApple;
    this.btnEmail = btnEmail;
    this.btnGoogle = btnGoogle;
    this.etServer = etServer;
    this.imgLogo = imgLogo;
    this.loginLoadingOverlay = loginLoadingOverlay;
    this.loginRoot = loginRoot;
    this.tilServer = tilServer;
    this.tvAgreementHint = tvAgreementHint;
    this.tvPrivacy = tvPrivacy;
    this.tvTos = tvTos;
    this.tvWelcome = tvWelcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout parameters only; attaching is left to the next step, so bind always
    // receives the inflated root.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnApple;
      MaterialButton btnApple = ViewBindings.findChildViewById(rootView, id);
      if (btnApple == null) {
        break missingId;
      }

      id = R.id.btnEmail;
      MaterialButton btnEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnEmail == null) {
        break missingId;
      }

      id = R.id.btnGoogle;
      MaterialButton btnGoogle = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogle == null) {
        break missingId;
      }

      id = R.id.etServer;
      TextInputEditText etServer = ViewBindings.findChildViewById(rootView, id);
      if (etServer == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      // The layout ID is spelled login_loading_overlay, not like the field, so a search of the
      // layout for this view needs the underscored form.
      id = R.id.login_loading_overlay;
      FrameLayout loginLoadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loginLoadingOverlay == null) {
        break missingId;
      }

      // No lookup and no null check: the root is used directly, and a root that is not a
      // ConstraintLayout throws ClassCastException here, before tilServer is checked.
      ConstraintLayout loginRoot = (ConstraintLayout) rootView;

      id = R.id.tilServer;
      TextInputLayout tilServer = ViewBindings.findChildViewById(rootView, id);
      if (tilServer == null) {
        break missingId;
      }

      id = R.id.tvAgreementHint;
      TextView tvAgreementHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreementHint == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tvTos;
      TextView tvTos = ViewBindings.findChildViewById(rootView, id);
      if (tvTos == null) {
        break missingId;
      }

      id = R.id.tvWelcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      // Casts the root again for the rootView field; this is the same object passed as loginRoot.
      return new FragmentLoginBinding((ConstraintLayout) rootView, btnApple, btnEmail, btnGoogle,
          etServer, imgLogo, loginLoadingOverlay, loginRoot, tilServer, tvAgreementHint, tvPrivacy,
          tvTos, tvWelcome);
    }
    // Converts the ID of the missing view to its package:id/name resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException is unchecked and reaches the caller of bind or inflate unchanged.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
