/*
 * Caches API results for the whole process and clears them in groups. Login history and connection
 * info are cleared on connect, tip count and survey list on a language change, and all of them on
 * login.
 */
package games.damo.gamekit.manager

import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.PlatformConnectionInfo
import games.damo.gamekit.entities.SurveyList

/**
 * 接口二级缓存
 */
object CacheDataManager {

    // 提示次数---最新提示公告以此为准
    var tipsNumber: Int = 0

    // 拉取问卷
    var surveyList: SurveyList? = null

    // 登录历史
    var loginHistory = arrayOf<LoginHistory>()

    // 平台连接信息
    var connectionInfo: Array<PlatformConnectionInfo>? = null

    // 重置所有 - 登录成功时调用
    fun resetDataOnLoginSuccess() {
        // Running both resets returns every cached field to its initial value.
        resetDataOnConnectSuccess()
        resetDataOnLanguageChange()
    }

    // 重置连接
    fun resetDataOnConnectSuccess() {
        loginHistory = arrayOf()
        connectionInfo = null
    }

    // 重置语言环境
    fun resetDataOnLanguageChange() {
        tipsNumber = 0
        surveyList = null
    }
}
