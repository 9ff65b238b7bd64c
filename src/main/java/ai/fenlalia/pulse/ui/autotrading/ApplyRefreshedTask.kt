package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R

internal fun TaskDetailFragment.applyRefreshedTask(fresh: AutoTradingTask?) {
    val binding = _binding ?: return
    // The spinner is hidden before the null check, so a null refresh still ends loading and keeps
    // the current task.
    showLoading(false)
    if (fresh == null) return
    // Assign before re-rendering, since the calls below render from task.
    task = fresh
    // Re-render everything that depends on the task object itself.
    setupTopBarAndHeader()
    setupApplyParamsUi()
    setupTaskTypeUiTweaks()
    initSelectedAlgorithmAndRender()
    updateActionButtons()
    // Re-bind the panel of the currently checked segment tab.
    when (binding.segment.checkedButtonId) {
        R.id.segPositions -> showPositions()
        R.id.segPulses -> showPulses()
        else -> showParams()
    }
}
