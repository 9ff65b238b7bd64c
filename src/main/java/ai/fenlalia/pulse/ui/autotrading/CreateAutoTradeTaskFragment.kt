package ai.fenlalia.pulse.ui.autotrading

/**
 * File-private, so only code in this file can use this key.
 */
private const val REQ_KEY_TASK_TYPE = "req_task_type"
