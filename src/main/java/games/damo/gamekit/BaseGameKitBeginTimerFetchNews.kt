package games.damo.gamekit

import games.damo.gamekit.tasking.TimerTask
import games.damo.gamekit.tasking.TimerTaskType

/**
 * 更新新闻公告的定时器
 */
internal class BaseGameKitBeginTimerFetchNews(
        private val kit: BaseGameKit
): Function0<TimerTask> {

    override fun invoke() = TimerTask(TimerTaskType.CYCLE) {
        // 更新新闻公告
        kit.fetchNews()
    }.apply {
        interval = 300
    }
}
