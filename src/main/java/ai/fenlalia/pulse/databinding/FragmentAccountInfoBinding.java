/*
 * Binds the account-info screen, rooted at a ConstraintLayout. Alongside plain views it holds two
 * nested bindings for included sub-layouts. bind finds the bottom button row, two buttons and a
 * logo by id, then finds each include's root view and passes it to that include's own bind. This
 * yields a two-level tree in which the include's children are reached through the nested binding's
 * fields. A missing view at this level throws with its resource name; failures inside a nested
 * bind come from that class and propagate unchanged.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

/**
 * A view binding class for the layout {@code res/layout/fragment_account_info.xml}
 * Has built-in null safety for view access.
 */
public final class FragmentAccountInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomButtons;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final ImageView imgLogo;

  /**
   * A nested binding rather than a View, built from the view found under R.id.includeEnergy, so
   * the energy card's children are reached through its own fields.
   */
  @NonNull
  public final IncludeEnergyCardBinding includeEnergy;

  /**
   * Built the same way as includeEnergy, from the view found under R.id.includeHeader.
   */
  @NonNull
  public final IncludeAccountHeaderBinding includeHeader;

  /**
   * Not looked up by id: bind casts the root itself here, so root and getRoot always return the
   * same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * Private, so only bind can call it, with both nested bindings already constructed.
   */
  private FragmentAccountInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomButtons, @NonNull MaterialButton btnDelete,
      @NonNull MaterialButton btnLogout, @NonNull ImageView imgLogo,
      @NonNull IncludeEnergyCardBinding includeEnergy,
      @NonNull IncludeAccountHeaderBinding includeHeader, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.bottomButtons = bottomButtons;
    this.btnDelete = btnDelete;
    this.btnLogout = btnLogout;
    this.imgLogo = imgLogo;
    this.includeEnergy = includeEnergy;
    this.includeHeader = includeHeader;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static FragmentAccountInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root, which bind then expects to
    // be a ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_account_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountInfoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order bottomButtons, btnDelete, btnLogout, imgLogo, includeEnergy,
    // includeHeader. The first null breaks out with id naming that view.
    missingId: {
      id = R.id.bottomButtons;
      LinearLayout bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.includeEnergy;
      // Found as a plain View because only its id is needed here; its typed children are resolved
      // by the nested bind call.
      View includeEnergy = ViewBindings.findChildViewById(rootView, id);
      if (includeEnergy == null) {
        break missingId;
      }
      // Runs before includeHeader is looked up, so an error inside the energy card's bind surfaces
      // even when includeHeader is also missing, and no catch here turns it into the missing-id
      // message.
      IncludeEnergyCardBinding binding_includeEnergy = IncludeEnergyCardBinding.bind(includeEnergy);

      id = R.id.includeHeader;
      View includeHeader = ViewBindings.findChildViewById(rootView, id);
      if (includeHeader == null) {
        break missingId;
      }
      // No catch surrounds this call, so whatever the header's bind throws propagates out of this
      // bind unchanged.
      IncludeAccountHeaderBinding binding_includeHeader = IncludeAccountHeaderBinding.bind(includeHeader);

      // If rootView is not a ConstraintLayout, the cast throws ClassCastException; this happens
      // only after every lookup and both nested binds have succeeded.
      ConstraintLayout root = (ConstraintLayout) rootView;

      // rootView and root are the same object, passed twice so that both the private field and the
      // public root field are set.
      return new FragmentAccountInfoBinding((ConstraintLayout) rootView, bottomButtons, btnDelete,
          btnLogout, imgLogo, binding_includeEnergy, binding_includeHeader, root);
    }
    // Reached only through a break; for example, a missing btnLogout leaves id at R.id.btnLogout,
    // and the message ends ":id/btnLogout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
