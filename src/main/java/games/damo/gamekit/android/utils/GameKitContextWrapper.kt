package games.damo.gamekit.android.utils

import android.content.Context
import android.content.ContextWrapper

/** Applies a language to a context's resources (the application's, when the SDK language changes). */
class GameKitContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        @Suppress("DEPRECATION")
        fun wrap(context: Context, lang: String): ContextWrapper {
            val resources = context.resources
            val configuration = resources.configuration
            configuration.setLocale(LanguageUtil.locale(lang))
            resources.updateConfiguration(configuration, resources.displayMetrics)
            return GameKitContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
