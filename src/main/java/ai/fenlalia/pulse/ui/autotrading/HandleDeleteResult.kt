/*
 * Reacts to a task deletion result: success shows a dialog whose confirm button pops the back
 * stack, while failure or a null result shows an error toast.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.AutoTaskDeleteResult
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal fun TaskDetailFragment.handleDeleteResult(result: AutoTaskDeleteResult?) {
    // Skips all UI work when _binding is null.
    if (_binding == null) return
    showLoading(false)
    if (result?.success == true) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.success)
            .setMessage(R.string.alert_task_delete_success)
            .setPositiveButton(R.string.label_confirm, DeleteCompleteListener(this))
            .show()
    } else {
        showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
    }
}
