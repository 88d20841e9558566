package games.damo.gamekit.utils

/**
 * What a `then` callback gets to reject the promise derived from it.
 */
interface Rejectable {
    fun reject(reason: Throwable)
}
