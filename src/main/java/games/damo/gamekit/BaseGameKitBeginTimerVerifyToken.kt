package games.damo.gamekit

import games.damo.gamekit.tasking.TimerTask
import games.damo.gamekit.tasking.TimerTaskType

/**
 * 验证登录态情况的定时器
 */
internal class BaseGameKitBeginTimerVerifyToken(
        private val kit: BaseGameKit
): Function0<TimerTask> {
    override fun invoke() = TimerTask(TimerTaskType.CYCLE) {
        // 检查登入情况
        kit.verifyToken()
    }
}
