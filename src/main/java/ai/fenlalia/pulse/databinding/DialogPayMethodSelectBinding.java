/*
 * Binds a payment-method picker whose root is a LinearLayout containing four MaterialButtons, one
 * of them a close button. The inflate overloads create the layout and pass its root to bind. bind
 * finds each button by id and returns a binding only when all four are present. Otherwise it
 * throws with the resource name of the first button it could not find.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

/**
 * A view binding class for the layout {@code res/layout/dialog_pay_method_select.xml}
 * Has built-in null safety for view access.
 */
public final class DialogPayMethodSelectBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is cast from the view given to bind, not looked up.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAlipay;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnPayPal;

  @NonNull
  public final MaterialButton btnStripe;

  /**
   * Reachable only from bind, after all four button lookups have returned non-null.
   */
  private DialogPayMethodSelectBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAlipay, @NonNull MaterialButton btnClose,
      @NonNull MaterialButton btnPayPal, @NonNull MaterialButton btnStripe) {
    this.rootView = rootView;
    this.btnAlipay = btnAlipay;
    this.btnClose = btnClose;
    this.btnPayPal = btnPayPal;
    this.btnStripe = btnStripe;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the returned root is detached and ready to be placed into a dialog
   * by the caller.
   */
  @NonNull
  public static DialogPayMethodSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, since parent.addView is called without a
   * check.
   */
  @NonNull
  public static DialogPayMethodSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout root rather than parent;
    // attaching happens separately below.
    View root = inflater.inflate(R.layout.dialog_pay_method_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPayMethodSelectBinding bind(@NonNull View rootView) {
    int id;
    // Buttons are checked in the order btnAlipay, btnClose, btnPayPal, btnStripe. If only
    // btnStripe is absent, the first three lookups succeed and the break comes on the fourth.
    missingId: {
      id = R.id.btnAlipay;
      MaterialButton btnAlipay = ViewBindings.findChildViewById(rootView, id);
      if (btnAlipay == null) {
        break missingId;
      }

      id = R.id.btnClose;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnPayPal;
      MaterialButton btnPayPal = ViewBindings.findChildViewById(rootView, id);
      if (btnPayPal == null) {
        break missingId;
      }

      id = R.id.btnStripe;
      MaterialButton btnStripe = ViewBindings.findChildViewById(rootView, id);
      if (btnStripe == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if bind receives a view that is not a
      // LinearLayout.
      return new DialogPayMethodSelectBinding((LinearLayout) rootView, btnAlipay, btnClose,
          btnPayPal, btnStripe);
    }
    // id names the button whose lookup returned null; its resource name completes the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
