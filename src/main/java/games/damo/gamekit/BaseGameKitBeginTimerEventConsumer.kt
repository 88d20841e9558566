package games.damo.gamekit

import games.damo.gamekit.tasking.TimerTask
import games.damo.gamekit.tasking.TimerTaskType

/**
 * 消耗事件记录队列的定时器
 */
internal class BaseGameKitBeginTimerEventConsumer(
        private val kit: BaseGameKit
): Function0<TimerTask> {
    override fun invoke() = TimerTask(TimerTaskType.CYCLE) {
        // 消耗事件记录队列
        kit.trackingHelper.doEventConsumer()
    }
}
