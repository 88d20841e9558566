/*
 * Application entry point that installs multidex and then initializes DamoGameKit with this
 * context, false, and simplified Chinese.
 */
package games.damo.gamekit.android

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import games.damo.gamekit.android.DamoGameKit
import games.damo.gamekit.globals.Language

class DamoApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        DamoGameKit.initialize(this, false, Language.CHINESE_SIMPLIFIED)
    }
}
