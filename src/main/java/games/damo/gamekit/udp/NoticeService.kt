/*
 * Fetches customer-support unread counts and survey lists with GET requests and writes them into
 * CacheDataManager. When the response's player_id matches the current player, the response value
 * is stored; otherwise the cache is reset. Each fetch returns the cached value. fetchNews starts
 * both fetches only while the current player's token is present and not expired, and each fetch
 * also needs its remote-config flag.
 */
package games.damo.gamekit.udp

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.SurveyList
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.manager.CacheDataManager
import games.damo.gamekit.manager.UdpBaseService
import games.damo.gamekit.utils.PromiseInterface
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.intOrNull
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains

/**
 * 游戏通知服务。
 */
class NoticeService(engine: GameKitEngineInterface) : UdpBaseService(engine) {
    fun fetchNews() {
        // A missing player, token data or token counts as expired, so nothing is fetched; a null
        // remote config also skips both requests.
        if (!(Globals.currentPlayer?.tokenData?.playerToken?.isExpired ?: true)) Globals.remoteGameConfig?.let {
            if (it.supportAllowed) fetchCustomerNews()
            if (it.isSurveyAllowed) fetchSurveys()
        }
    }
    fun fetchCustomerNews(): PromiseInterface<Int> = requestApi("/notice/customer-support", reqMethod = HttpMethod.GET).then<Int> { refreshTips(it) }

    fun fetchSurveys(): PromiseInterface<SurveyList?> = requestApi("/notice/surveys", reqMethod = HttpMethod.GET).then<SurveyList?> { refreshSurveys(it) }


    private fun refreshTips(element: JsonElement): Int {
        // Without result or player_id, the cache is left as it was and the previous tipsNumber is
        // returned.
        if (element.jsonObject.contains("result")) {

            val result = element.jsonObject["result"]!!

            if (result.contains("player_id")) {

                // If the player matches and unread_message_count is 3, the cache stores 3. A
                // missing or non-integer count, or another player's id, stores 0.
                val playerId = result.jsonObject["player_id"]!!.contentOrNull!!

                // 返回的数据不属于当前玩家时清零
                CacheDataManager.tipsNumber =
                    if (playerId == Globals.currentPlayerId) {
                        (if (result.contains("unread_message_count")) result.jsonObject["unread_message_count"]!!.intOrNull else null)
                            ?: 0
                    } else 0

            }

        }

        return CacheDataManager.tipsNumber
    }

    private fun refreshSurveys(element: JsonElement): SurveyList? {
        if (element.jsonObject.contains("result")) {

            val result = element.jsonObject["result"]!!

            if (result.contains("player_id")) {

                val playerId = result.jsonObject["player_id"]!!.contentOrNull!!

                // 返回的数据不属于当前玩家时清空
                CacheDataManager.surveyList =
                    if (playerId == Globals.currentPlayerId) {
                        // The whole response element, not only result, is handed to SurveyList.
                        SurveyList(element)
                    } else null

            }

        }

        return CacheDataManager.surveyList
    }

}
