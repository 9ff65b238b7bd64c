/*
 * Describes one task parameter: its declared type, optional bounds, options and info, plus a
 * mutable entered value and enable flag.
 */
package ai.fenlalia.pulse.model

/**
 * Default, bounds and step are nullable strings, so any numeric use must parse them.
 */
data class TaskParam(
    val key: String,
    val name: String,
    val type: String,
    val renderType: String? = null,
    val defaultValue: String? = null,
    val minValue: String? = null,
    val maxValue: String? = null,
    val step: String? = null,
    val otp_init_min: String? = null,
    val otp_init_max: String? = null,
    val optionValues: List<ParamSelectOption>? = null,
    val info: String? = null,
    var inputValue: String? = null,
    var enableOpt: Boolean = false
)
