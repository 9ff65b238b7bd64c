package ai.fenlalia.pulse.model

/**
 * Trade algorithm data class
 * 
 * Represents an AI trading algorithm with its configuration and capabilities.
 * 
 * @property algorithm Algorithm code
 * @property algorithmLabel Display name for the algorithm
 * @property enableOpt Whether this algorithm supports parameter optimization
 * @property description Algorithm description
 * @property paramGroups Parameter groups for this algorithm
 * @property aiPlugins Available AI plugins/models for this algorithm
 */
data class TradeAlgorithm(
    val algorithm: String,
    val algorithmLabel: String,
    var enableOpt: Boolean = false,
    val description: String? = null,
    val paramGroups: List<ParamGroup> = emptyList(),
    val aiPlugins: List<AiPlugin> = emptyList()
)
