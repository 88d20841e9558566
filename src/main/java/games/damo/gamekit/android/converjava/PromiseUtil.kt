package games.damo.gamekit.android.converjava

import games.damo.gamekit.utils.PromiseInterface

object PromiseUtil {

    /**
     * 将GameKit中的Promise与Java的DamoCallback做绑定
     * [T] : 说明为 Promise内 resolve 中的参数类型
     */
    fun <T> convertCallback(promise: PromiseInterface<T>, callback: DamoCallback<T>) {
        promise.apply {
            then {
                callback.onSuccess(it)
            }
            // onFailure receives whatever otherwise passes, typed as a nullable Throwable.
            otherwise {
                callback.onFailure(it)
            }


            // eventually is hooked separately from then and otherwise, so a DamoCallback receives
            // it as its own call.
            eventually {
                callback.eventually()
            }
        }
    }
}
