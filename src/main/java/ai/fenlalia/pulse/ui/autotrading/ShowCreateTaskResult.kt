/*
 * Ends a create request: turns the button back on and hides the overlay, then for a non-null
 * successful result shows a success sheet that closes the form, else a long failure toast. Skipped
 * once the view is gone.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.AutoTaskCreateResult
import android.widget.Toast
import androidx.navigation.fragment.findNavController

fun CreateAutoTradeTaskFragment.showCreateTaskResult(result: AutoTaskCreateResult?) {
    _binding?.let {
        it.btnCreate.isEnabled = true
        showLoading(false)

        if (null != result && result.success) {
            showSuccessSheet(getString(R.string.success), getString(R.string.create_task_err_200)) {
                findNavController().popBackStack()
            }
        } else {
            showFailedToast(R.string.task_create_failed, Toast.LENGTH_LONG)
        }
    }
}
