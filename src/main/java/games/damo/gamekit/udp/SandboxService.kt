package games.damo.gamekit.udp

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.manager.SandboxBaseService
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.utils.mapToJsonStringExtent
import kotlinx.serialization.json.JsonElement

/**
 * 日志事件服务。
 */
class SandboxService(engine: GameKitEngineInterface) : SandboxBaseService(engine) {
    /**
     * 记录一条普通日志事件。
     *
     * @param content 日志内容。
     */
    fun reportLog(content: String): PromiseInterface<JsonElement> =
        requestApi("/event/log", mapOf("content" to content))

    /**
     * 记录第三方平台日志事件。
     *
     * @param name 事件名称。
     * @param params 事件参数。
     */
    fun reportThirdPartyPlatformLog(platform: String, name: String, params: Map<String, Any?>?): PromiseInterface<JsonElement> =
        requestApi(
            "/event/platform-event-log",
            mapOf(
                "platform" to platform,
                "event_name" to name,
                "time_shift" to "0",
                "body" to if (params.isNullOrEmpty()) "{}" else mapToJsonStringExtent(params),
            )
        )
}
