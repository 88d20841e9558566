package games.damo.gamekit.android.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Contexts whose resources speak the SDK language ([GameKitBridge.currentLanguage]). */
object LanguageUtil {
    fun attachBaseContext(base: Context): Context {
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale(GameKitBridge.currentLanguage.lang))
        return base.createConfigurationContext(configuration)
    }

    // The SDK's language codes are ISO codes, but for "tw" (traditional Chinese)
    fun locale(lang: String): Locale = when (lang) {
        "zh" -> Locale.SIMPLIFIED_CHINESE
        "tw" -> Locale.TRADITIONAL_CHINESE
        else -> Locale.forLanguageTag(lang)
    }
}
