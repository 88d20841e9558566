/*
 * Forwards each PlugInterface call by reflection to the companion of
 * games.damo.gamekit.support.PlugUtil through ClazzUtil.invokeStaticMethod, passing a method name,
 * the arguments and their parameter types. Most calls hand over the current activity from
 * ActivityUtil. show needs a current game role: with one it logs a sandbox event and starts home,
 * and without one it shows a localized not-logged-in toast.
 */
package games.damo.gamekit.android.utils

import android.app.Activity
import com.velvanor.sdk.R
import games.damo.gamekit.utils.PlugInterface
import kotlin.jvm.functions.Function0

class PlugUtil : PlugInterface {
    /**
     * A Kotlin () -> Unit is a Function0, so that class is given as the callback's parameter type.
     */
    override fun onDismiss(callback: () -> Unit) {
        ClazzUtil.invokeStaticMethod(
            "games.damo.gamekit.support.PlugUtil\$Companion",
            "onDismiss",
            arrayOf(callback),
            arrayOf(Function0::class.java)
        )
    }

    override fun onShow(callback: () -> Unit) {
        ClazzUtil.invokeStaticMethod(
            "games.damo.gamekit.support.PlugUtil\$Companion",
            "onShow",
            arrayOf(callback),
            arrayOf(Function0::class.java)
        )
    }

    /**
     * Types are given as primitive boolean and int to match unboxed parameters on the target; the
     * type array must keep the same order as the argument array.
     */
    override fun setWidgetStartPosition(isLeft: Boolean, heightPercentage: Int) {
        ClazzUtil.invokeStaticMethod(
            "games.damo.gamekit.support.PlugUtil\$Companion",
            "setWidgetStartPosition",
            arrayOf(ActivityUtil.getCurrentActivity(), isLeft, heightPercentage),
            arrayOf(Activity::class.java, java.lang.Boolean.TYPE, Integer.TYPE)
        )
    }

    /**
     * Interface names differ from target names: dismiss calls stopHome, showWidget calls
     * startWidget and dismissWidget calls stopWidget.
     */
    override fun dismiss() {
        ClazzUtil.invokeStaticMethod(
            "games.damo.gamekit.support.PlugUtil\$Companion",
            "stopHome",
            arrayOf(ActivityUtil.getCurrentActivity()),
            arrayOf(Activity::class.java)
        )
    }

    override fun showWidget() {
        ClazzUtil.invokeStaticMethod(
            "games.damo.gamekit.support.PlugUtil\$Companion",
            "startWidget",
            arrayOf(ActivityUtil.getCurrentActivity()),
            arrayOf(Activity::class.java)
        )
    }

    override fun dismissWidget() {
        ClazzUtil.invokeStaticMethod(
            "games.damo.gamekit.support.PlugUtil\$Companion",
            "stopWidget",
            arrayOf(ActivityUtil.getCurrentActivity()),
            arrayOf(Activity::class.java)
        )
    }

    override fun show(isShowWidgetWhenUnloadSdk: Boolean) {
        if (GameKitBridge.currentGameRole != null) {
            GameKitBridge.trackingKit.logSandboxEvent(
                "show_plug",
                mapOf("isShowWidgetWhenUnloadSdk" to isShowWidgetWhenUnloadSdk)
            )
            ClazzUtil.invokeStaticMethod(
                "games.damo.gamekit.support.PlugUtil\$Companion",
                "startHome",
                arrayOf(ActivityUtil.getCurrentActivity(), isShowWidgetWhenUnloadSdk),
                arrayOf(Activity::class.java, java.lang.Boolean.TYPE)
            )
        } else {
            // The string is read through LanguageUtil.attachBaseContext wrapped around the current
            // activity's base context.
            ToastUtil.showL(
                LanguageUtil.attachBaseContext(ActivityUtil.getCurrentActivity()
                    .getBaseContext()).getString(R.string.gamekit_bbs_not_login_game)
            )
        }
    }
}
