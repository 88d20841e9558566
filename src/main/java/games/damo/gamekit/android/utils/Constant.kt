/*
 * Shared status codes for request outcomes, plus the SDK version string and the tags for
 * production and sandbox.
 */
package games.damo.gamekit.android.utils

class Constant {
    companion object {
        //请求成功
        const val SUCCESS = 200

        //请求失败
        const val FAIL = 201

        //用户取消
        const val CANCEL = 202

        const val SDK_VERSION = "7.0.2"

        const val PRODUCTION_TAG = "Sdk"

        const val SANDBOX_TAG = "Sdk-SandBox"
    }
}
