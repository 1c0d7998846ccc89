/*
 * Couples an ASR language with its translated display name; two items match only when both match.
 */
package unnamed

class LanguageItemInfo(
    val language: AsrLanguage,
    val translatedDisplayName: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LanguageItemInfo) return false
        // Languages are compared by identity, so only the same instance counts as equal.
        if (language !== other.language) return false
        if (translatedDisplayName != other.translatedDisplayName) return false
        return true
    }

    override fun hashCode(): Int {
        var result = language.hashCode()
        // Mixes both hashes as 31 * language hash + name hash.
        result = 31 * result + translatedDisplayName.hashCode()
        return result
    }

    override fun toString(): String {
        return "LanguageItemInfo(language=$language, translatedDisplayName=$translatedDisplayName)"
    }
}
