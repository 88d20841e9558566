package games.damo.gamekit.utils

/**
 * Something one can block on until its asynchronous work is done (a request, a command, a promise).
 */
open class Waitable {

    @Throws(InterruptedException::class)
    open fun await() {
    }
}
