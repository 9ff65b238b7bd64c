package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.AutoTaskUpdateResult
import android.widget.Toast

internal fun TaskDetailFragment.handleUpdateResult(result: AutoTaskUpdateResult?) {
    if (_binding == null) return
    showLoading(false)
    // A null result counts as a failure, and both outcomes use the same toast helper.
    if (result?.success == true) {
        showFailedToast(R.string.msg_task_update_ok, Toast.LENGTH_SHORT)
        // The task is read again, so a later update compares against the saved values.
        refreshTaskInfo()
    } else {
        showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
    }
}
