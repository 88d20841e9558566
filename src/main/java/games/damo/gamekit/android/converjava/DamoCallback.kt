/*
 * Java-side callback that PromiseUtil.convertCallback binds to a promise's outcomes.
 */
package games.damo.gamekit.android.converjava

interface DamoCallback<T> {
    fun onSuccess(value: T)
    fun onFailure(e: Throwable?)
    fun eventually()
}
