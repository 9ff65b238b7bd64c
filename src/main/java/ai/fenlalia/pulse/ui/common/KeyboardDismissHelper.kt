/*
 * Hides the soft keyboard and drops focus when the user touches the fragment's root view, touches
 * one of the extra views, or presses Done in one of the given fields. install wires the listeners,
 * and every path ends in hideImeAndClearCurrentFocus. The activity is looked up through
 * requireActivity when each event fires, so events must arrive while the fragment is attached.
 */
package ai.fenlalia.pulse.ui.common

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.getSystemService
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

object KeyboardDismissHelper {

    fun install(
        fragment: Fragment,
        rootView: View,
        editTexts: List<TextView> = emptyList(),
        tapToHideViews: List<View> = emptyList()
    ) {
        // A focusable, clickable root can take focus on a tap, which pulls focus out of the text
        // field.
        rootView.isFocusableInTouchMode = true
        rootView.isClickable = true
        rootView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                v.requestFocus()
                hideImeAndClearCurrentFocus(fragment.requireActivity())
            }
            // Returning false leaves the touch unconsumed, so normal touch handling still runs.
            false
        }
        tapToHideViews.forEach { target ->
            target.setOnTouchListener { _, _ ->
                rootView.requestFocus()
                hideImeAndClearCurrentFocus(fragment.requireActivity())
                false
            }
        }
        val imeDoneListener = TextView.OnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus()
                hideImeAndClearCurrentFocus(fragment.requireActivity())
                // Only Done is consumed; other actions return false and keep their default
                // behaviour.
                true
            } else false
        }
        editTexts.forEach { it.setOnEditorActionListener(imeDoneListener) }
    }

    private fun hideImeAndClearCurrentFocus(activity: Activity) {
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available.
        val view = activity.currentFocus ?: activity.window?.decorView
        val imm = activity.getSystemService<InputMethodManager>()
        if (view != null) {
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
            view.clearFocus()
        }
        // Also hides the IME through the insets controller, alongside hideSoftInputFromWindow.
        activity.window?.let { w ->
            w.decorView?.let { dv ->
                ViewCompat.getWindowInsetsController(dv)?.hide(WindowInsetsCompat.Type.ime())
            }
        }
    }
}
