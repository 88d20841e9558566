/*
 * A singleton that starts a news fetch on the notice service and returns no result.
 */
package games.damo.gamekit

import games.damo.gamekit.manager.ServiceManager

/**
 * 拉取新闻公告的快捷封装
 */
internal object BaseGameKitFetchNewsClosure : Function0<Unit> {

    override fun invoke() {
        ServiceManager.noticeService.fetchNews()
    }
}
