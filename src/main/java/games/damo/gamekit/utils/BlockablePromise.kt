package games.damo.gamekit.utils

/**
 * 允许挂起的 Promise 对象
 * @description 在任务完成、失败或取消之前，await() 会一直阻塞
 *
 */
class BlockablePromise<T>: Promise<T>() {
    private val blockingHelper = BlockingHelper()

    /**
     * 任务已完成
     * @description 完成任务并解除阻塞
     * @param result 任务结果
     */
    override fun resolve(result: T) {
        // The promise is settled before the helper is released, so a thread woken in await sees
        // the settled state.
        super.resolve(result)

        this.blockingHelper.release()
    }

    /**
     * 任务已失败
     * @description 任务失败并解除阻塞
     * @param reason 任务失败原因
     */
    override fun reject(reason: Throwable) {
        super.reject(reason)

        this.blockingHelper.release()
    }

    /**
     * 任务取消
     * @description 取消任务并解除阻塞
     */
    override fun cancel() {
        super.cancel()

        this.blockingHelper.release()
    }

    /**
     * 同步阻塞任务
     * @description 同步阻塞任务，直到任务完成或取消
     */
    override fun await() {
        // This runs the base await first, then blocks until resolve, reject or cancel releases the
        // helper.
        super.await()

        this.blockingHelper.await()
    }
}
