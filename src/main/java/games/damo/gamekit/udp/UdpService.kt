/*
 * Calls server endpoints through the inherited requestApi to fetch phone area codes for the
 * current language, report client activity, submit real-name identification and send
 * anti-addiction offline events. Area codes are cached in phoneAreaCode, and each call filters
 * them by lowercase substring of identifierKey. The anti-addiction calls send
 * AntiAddiction.toString() as the payload. Where a reply is read, its "result" field is parsed
 * into a new AntiAddiction, and InvalidResponseReason is thrown when that field is missing.
 */
package games.damo.gamekit.udp

import games.damo.gamekit.AntiAddictionListener
import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.ActionType
import games.damo.gamekit.entities.AntiAddiction
import games.damo.gamekit.entities.InChargeBy
import games.damo.gamekit.entities.PhoneAreaItem
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.manager.UdpBaseService
import games.damo.gamekit.reasons.InvalidResponseReason
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains
import games.damo.gamekit.entities.getArray

/**
 * UDP 服务类
 * @description 负责处理与UDP服务器的请求；1. 返回全国国家手机号码区域
 */
class UdpService (engine: GameKitEngineInterface): UdpBaseService(engine) {
    // 手机号区域码列表
    private var phoneAreaCode: Array<PhoneAreaItem> = emptyArray()

    /**
     * 获取手机号区域码列表
     * @description 从UDP获取手机号区域码列表并过滤请求的手机区号
     * @param forceUpdate 是否强制更新
     * @param filterText 过滤文本
     * @return Promise 返回过滤后的支持手机区域码列表
     */
    fun fetchPhoneAreaCode(forceUpdate: Boolean = false, filterText: String = ""): PromiseInterface<Array<PhoneAreaItem>> {
        // An empty cache counts as not loaded, so a reply with no results leads to a new request
        // on every call.
        if(phoneAreaCode.isNotEmpty() && forceUpdate.not()) {
            return Promise.resolvedPromise(this.getFilteredPhoneAreaCodeList(filterText))
        }

        // The cache is not keyed by language, so after a language change the old list is returned
        // unless forceUpdate is true.
        return this.requestApi("/phone-area-codes/${Globals.currentLanguage.lang}", reqMethod = HttpMethod.GET)
            .then {
                val phoneAreaCodeList = mutableListOf<PhoneAreaItem>()

                // When "result" is absent the list stays empty, and that empty list still replaces
                // the cache below.
                if(it.jsonObject.contains("result")) {
                    it.jsonObject.getArray("result").forEach { item ->
                        phoneAreaCodeList.add(PhoneAreaItem(item))
                    }
                }

                // Replaces the whole cache, so later non-forced calls filter this array without a
                // request.
                this@UdpService.phoneAreaCode = phoneAreaCodeList.toTypedArray()

                return@then this@UdpService.getFilteredPhoneAreaCodeList(filterText)
            }
    }

    /**
     * 获取过滤后的手机号区域码列表
     * @description 根据过滤文本过滤手机号区域码列表
     * @param filterText 过滤文本
     * @return Array<PhoneAreaItem> 返回过滤后的手机区号列表
     */
    private fun getFilteredPhoneAreaCodeList(filterText: String): Array<PhoneAreaItem> {
        // Returns the cached array itself rather than a copy.
        if(filterText.isEmpty()) {
            return this.phoneAreaCode
        }

        val filteredPhoneAreaCodeList = mutableListOf<PhoneAreaItem>()
        // Only the filter is lowercased; for example "CN" becomes "cn" and keeps items whose
        // identifierKey contains "cn".
        val filterTextLower = filterText.lowercase()
        this.phoneAreaCode.forEach {
            if(it.identifierKey.contains(filterTextLower)) {
                filteredPhoneAreaCodeList.add(it)
            }
        }

        return filteredPhoneAreaCodeList.toTypedArray()
    }

    /**
     * 向后台上报客户端活跃日志
     * @param antiAddiction 反沉迷数据
     */
    fun logClientActive(antiAddiction: AntiAddiction): PromiseInterface<AntiAddiction> {
        return this.requestApi("/player/client-active-log", mapOf(
            "anti_addiction_data" to antiAddiction.toString()
        ), HttpMethod.POST).then {
            // A reply without "result" throws InvalidResponseReason instead of producing an
            // AntiAddiction.
            if(it.contains("result")) {
                AntiAddiction(it.jsonObject["result"]!!)
            } else throw InvalidResponseReason()
        }
    }

    /**
     * 认证真实姓名
     * @param realName 真实姓名
     * @param socialNumber 社会保障号
     * @return PromiseInterface<AntiAddiction>
     */
    fun authenticationRealName(realName: String, socialNumber: String): PromiseInterface<AntiAddiction> {
        val requestBody = mutableMapOf(
            "real_name" to realName,
            "social_number" to socialNumber,
        )
        // anti_addiction_data is sent only when a current player exists; otherwise only the name
        // and number go out.
        Globals.currentPlayer?.let {
            requestBody["anti_addiction_data"] = it.antiAddiction.toString()
        }

        return this.requestApi("/player/social-identify", requestBody, HttpMethod.POST)
            .then {
                if(it.contains("result").not()) {
                    throw InvalidResponseReason()
                }

                // The server's data is passed to AntiAddictionListener.resetData before being
                // returned to the caller.
                return@then AntiAddiction(it.jsonObject["result"]!!).also { antiAddiction ->
                    AntiAddictionListener.resetData(antiAddiction)
                }
            }
    }

    /**
     * 反沉迷系统警告相关离线上报服务
     * @param actionType 反沉迷系统警告行为类型
     * @param inChargeBy 反沉迷提醒行为的发起者
     */
    fun reportAntiAddictionOfflineEvent(actionType: ActionType, inChargeBy: InChargeBy)  {
        // Sends nothing when there is no player or no anti-addiction data, and the request's
        // promise is not returned.
        val player = Globals.currentPlayer
        player?.antiAddiction?.let { antiAddiction ->
            this.requestApi("/player/anti-addiction-offline-event", mapOf(
                "anti_addiction_data" to antiAddiction.toString(),
                "content" to "${if(antiAddiction.isSocialIdentified) "认证用户" else "未认证用户"},${if(actionType == ActionType.IMMEDIATELY) "立即下线提示。" else "即将下线提示。"}",
                "rule_type" to antiAddiction.restrictionRuleType.value,
                "action_type" to actionType.value,
                "in_charge_by" to inChargeBy.value,
            ), HttpMethod.POST)
        }
    }
}
