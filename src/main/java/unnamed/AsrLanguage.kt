package unnamed

import android.content.Context
import java.util.Locale

/** The languages that speech recognition is asked for, by language tag. */
enum class AsrLanguage(val langTag: String) {
    English("en-US"),
    Chinese("zh-CN"),
    Japanese("ja-JP"),
    Korean("ko-KR"),
    Spanish("es-ES"),
    French("fr-FR"),
    German("de-DE"),
    Portuguese("pt-BR"),
    Italian("it-IT"),
    Russian("ru-RU");

    /** The language's name in the app's language. */
    val displayName: String
        get() = Locale.forLanguageTag(langTag).getDisplayName(displayLocale)

    companion object {
        private var displayLocale: Locale = Locale.getDefault()

        /** Takes the display language from the app's configuration. */
        fun initialize(context: Context) {
            displayLocale = context.resources.configuration.locales[0]
        }
    }
}
