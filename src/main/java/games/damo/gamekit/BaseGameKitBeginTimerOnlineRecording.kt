package games.damo.gamekit

import games.damo.gamekit.tasking.TimerTask
import games.damo.gamekit.tasking.TimerTaskType

/**
 * 防沉迷在线记录的定时器
 */
internal object BaseGameKitBeginTimerOnlineRecording : Function0<TimerTask> {

    override fun invoke() = TimerTask(TimerTaskType.CYCLE) {
        AntiAddictionListener.doRecording(10)
    }
}
