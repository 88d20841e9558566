package games.damo.gamekit

import games.damo.gamekit.tasking.TimerTask
import games.damo.gamekit.tasking.TimerTaskType

/**
 * 周期性执行事件记录的定时器
 */
internal class BaseGameKitBeginTimerEventRecording(
        private val kit: BaseGameKit
): Function0<TimerTask> {

    override fun invoke() = TimerTask(TimerTaskType.CYCLE) {
        // 执行事件记录
        kit.trackingHelper.doRecording()
    }.apply {
        interval = 30
    }
}
