package games.damo.gamekit

import games.damo.gamekit.tasking.TimerTask
import games.damo.gamekit.tasking.TimerTaskType

/**
 * 上传活跃记录的定时器
 */
internal object BaseGameKitBeginTimerActiveLog : Function0<TimerTask> {

    override fun invoke() = TimerTask(TimerTaskType.CYCLE) {
        AntiAddictionListener.doLogActive()
    }.apply {
        interval = 300
    }
}
