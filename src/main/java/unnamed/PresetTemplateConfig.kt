/*
 * Data class pairing a Long id with a labelType string, compared by both.
 */
package unnamed

data class PresetTemplateConfig(
    val id: Long,
    val labelType: String,
)
