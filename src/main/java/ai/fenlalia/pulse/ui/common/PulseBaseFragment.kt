/*
 * Base fragment with shared feedback helpers: toasts, a non-cancelable success bottom sheet, and
 * field-error handling for TextInputLayouts and plain text views. Each validator reads a field's
 * text, sets an error through the matching setter on failure and clears it on success, returning
 * the verdict. attachClearErrorOnChange removes an error as soon as the text changes. The message
 * setters return early when isAdded is false; the clear methods do not check.
 */
package ai.fenlalia.pulse.ui.common

import ai.fenlalia.pulse.R
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView

abstract class PulseBaseFragment : Fragment() {

    /**
     * Resolves the string with getString, which needs an attached fragment, then delegates to the
     * String overload.
     */
    fun showFailedToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_LONG) = showFailedToast(getString(resId), duration)
    fun showFailedToast(message: String, duration: Int = Toast.LENGTH_LONG) {
        Toast.makeText(requireContext(), message, duration).show()
    }

    fun showSuccessSheet(title: String, message: String, onOk: () -> Unit = {}) {
        // When detached, no sheet is shown but the callback still runs at once, so the caller's
        // follow-up step isn't lost.
        if (!isAdded) {
            onOk()
            return
        }
        val dialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.dialog_op_success, null)
        dialog.setContentView(view)
        // Back presses and outside taps can't close the sheet, so onOk only runs through the Done
        // button.
        dialog.setCancelable(false)
        view.findViewById<MaterialTextView>(R.id.tvTitle).text = title
        view.findViewById<MaterialTextView>(R.id.tvMessage).text = message
        view.findViewById<MaterialButton>(R.id.btnDone).setOnClickListener {
            dialog.dismiss()
            onOk()
        }
        dialog.show()
    }

    /**
     * The block runs only when the binding is non-null and the fragment is attached; otherwise
     * nothing happens.
     */
    protected fun <T: Any>withBinding(binding: T?, block: (T) -> Unit) {
        binding?.let {
            if (isAdded) {
                block(it)
            }
        }
    }

    /**
     * Generic field error setter:
     * - TextInputLayout: shows error on TIL
     * - EditText/TextView: sets error directly on the view and requests focus
     * - Other: shows a Toast
     */
    fun setFieldError(target: Any, @StringRes resId: Int) = setFieldErrorAny(target, getString(resId))

    /**
     * A null or blank message turns a TextInputLayout's error area off; for text views it clears
     * the error without moving focus.
     */
    fun setFieldErrorAny(target: Any, message: String?) {
        if (!isAdded) return
        when (target) {
            is TextInputLayout -> {
                target.isErrorEnabled = !message.isNullOrBlank()
                target.error = message
            }

            is EditText -> {
                target.error = message
                if (!message.isNullOrBlank()) target.requestFocus()
            }

            is TextView -> {
                target.error = message
                if (!message.isNullOrBlank()) target.requestFocus()
            }

            else -> {
                // Any other target type only gets a short toast, and only for a non-blank message.
                if (!message.isNullOrBlank()) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Clears field error for the provided target.
     */
    fun clearFieldError(target: Any) {
        // Targets other than these types are ignored.
        when (target) {
            is TextInputLayout -> {
                target.error = null
                target.isErrorEnabled = false
            }

            is EditText -> target.error = null
            is TextView -> target.error = null
        }
    }

    /**
     * Unlike setFieldErrorAny, this takes a CharSequence and never moves focus.
     */
    protected fun setFieldError(til: TextInputLayout, message: CharSequence?) {
        if (!isAdded) return
        til.isErrorEnabled = !message.isNullOrBlank()
        til.error = message
    }

    /**
     * Calls passing a TextInputLayout resolve to this overload rather than the public
     * setFieldError(Any, Int), since Kotlin picks the most specific parameter type.
     */
    protected fun setFieldError(til: TextInputLayout, @StringRes messageResId: Int) {
        setFieldError(til, getString(messageResId))
    }

    protected fun clearFieldError(til: TextInputLayout) {
        til.error = null
        til.isErrorEnabled = false
    }

    protected fun attachClearErrorOnChange(edit: TextInputEditText, til: TextInputLayout) {
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // TextWatcher also fires on programmatic setText, so an error lasts only until the
            // text next changes.
            override fun afterTextChanged(s: Editable?) { clearFieldError(til) }
        })
    }

    // Basic validators for TextInputLayout + TextInputEditText, returns true if valid
    protected fun validateNotBlank(edit: TextInputEditText, til: TextInputLayout, @StringRes errorResId: Int): Boolean {
        // Null text counts as empty through orTrue, and whitespace-only text also fails.
        val isEmpty = edit.text?.toString()?.isBlank().orTrue()
        return if (isEmpty) {
            setFieldError(til, errorResId)
            false
        } else {
            clearFieldError(til)
            true
        }
    }

    protected fun validatePositiveInt(edit: TextInputEditText, til: TextInputLayout, @StringRes errorResId: Int): Boolean {
        // toIntOrNull rejects decimals and values beyond Int range: "3" passes, while "0", "-2",
        // "1.5", "" and "99999999999" fail.
        val num = edit.text?.toString()?.toIntOrNull()
        val ok = num != null && num > 0
        return if (!ok) {
            setFieldError(til, errorResId)
            false
        } else {
            clearFieldError(til)
            true
        }
    }

    protected fun validatePositiveDecimal(edit: TextInputEditText, til: TextInputLayout, @StringRes errorResId: Int): Boolean {
        val num = edit.text?.toString()?.toDoubleOrNull()
        val ok = num != null && num > 0.0
        return if (!ok) {
            setFieldError(til, errorResId)
            false
        } else {
            clearFieldError(til)
            true
        }
    }

    // Overloads for plain EditText/TextView fields
    protected fun validateNotBlank(edit: TextView, @StringRes errorResId: Int): Boolean {
        val isEmpty = edit.text?.toString()?.isBlank().orTrue()
        return if (isEmpty) {
            // With a plain view this goes through setFieldError(Any, Int), so the error shows on
            // the view itself and the view requests focus.
            setFieldError(edit, errorResId)
            false
        } else {
            clearFieldError(edit)
            true
        }
    }

    protected fun validatePositiveInt(edit: TextView, @StringRes errorResId: Int): Boolean {
        val num = edit.text?.toString()?.toIntOrNull()
        val ok = num != null && num > 0
        return if (!ok) {
            setFieldError(edit, errorResId)
            false
        } else {
            clearFieldError(edit)
            true
        }
    }

    protected fun validatePositiveDecimal(edit: TextView, @StringRes errorResId: Int): Boolean {
        val num = edit.text?.toString()?.toDoubleOrNull()
        val ok = num != null && num > 0.0
        return if (!ok) {
            setFieldError(edit, errorResId)
            false
        } else {
            clearFieldError(edit)
            true
        }
    }

    /**
     * Each call adds another watcher, and all of them clear the same view's error.
     */
    protected fun attachClearErrorOnChange(edit: TextView) {
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                clearFieldError(edit)
            }
        })
    }


}

// Small ext for readability
private fun Boolean?.orTrue(): Boolean = this ?: true
