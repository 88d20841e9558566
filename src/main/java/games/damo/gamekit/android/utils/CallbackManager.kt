/*
 * Routes activity results with the pay request code to an optional support class through
 * reflection, and ignores all other request codes.
 */
package games.damo.gamekit.android.utils

import android.content.Intent

object CallbackManager {
    //huawei pay request code
    const val HUAWEI_PAY_RESULT_CODE = 60001


    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        println("CallbackManager $requestCode $resultCode $data")
        if (requestCode == HUAWEI_PAY_RESULT_CODE) {
            // Checked first so that, without that class, the call is skipped quietly rather than
            // logged as a missing class.
            if (ClazzUtil.checkClazz("games.damo.gamekit.support.HuaWeiPayUtil")) {
                ClazzUtil.invokeStaticMethod("games.damo.gamekit.support.HuaWeiPayUtil\$Companion", "onActivityResult", arrayOf(requestCode, resultCode, data), arrayOf(Int::class.java, Int::class.java, Intent::class.java))
            }
        }
    }
}
