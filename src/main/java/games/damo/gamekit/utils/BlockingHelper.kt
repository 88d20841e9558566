/*
 * Blocks a caller in await until another thread calls release; the constructor takes the only
 * permit.
 */
package games.damo.gamekit.utils

import java.util.concurrent.Semaphore

class BlockingHelper: Waitable() {
    private val sem: Semaphore = Semaphore(1)

    init {
        this.sem.acquire()
    }

    override fun await() {
        this.sem.acquire()
    }

    fun release() {
        this.sem.release()
    }
}
