/*
 * Responds to successful login and account connection by sending tracking events, then resetting
 * cached data through CacheDataManager. A login logs one login event tagged "login". A connect
 * logs a connect event and then a login event tagged "connect". reloadData is separate: it asks
 * the account, login and notice services to fetch fresh platforms, history and news.
 */
package games.damo.gamekit.tracking

import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.Player
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.manager.CacheDataManager
import games.damo.gamekit.manager.ServiceManager

object AccountUpdateListener {

    /**
     * 当登录成功执行操作
     */
    fun onLoginSuccess(player: Player, platform: Platform) {
        logLoginEvent(player, platform, "login")
        resetDataOnLoginSuccess()
    }

    fun onConnectSuccess(player: Player, platform: Platform) {
        logConnectEvent(player, platform)
        logLoginEvent(player, platform, "connect")
        resetDataOnConnectSuccess()
    }

    /**
     *重置数据
     */
    private fun resetDataOnLoginSuccess() {
        CacheDataManager.resetDataOnLoginSuccess()
    }

    private fun resetDataOnConnectSuccess() {
        CacheDataManager.resetDataOnConnectSuccess()
    }


    /**
     * 登录成功后重新加载数据
     */
    fun reloadData() {
        ServiceManager.accountService.getConnectedPlatforms()
        ServiceManager.loginService.fetchLoginHistory()
        ServiceManager.noticeService.fetchNews()
    }

    private fun logConnectEvent(player: Player, platform: Platform) {

        // player.platform is the account's own platform, while the platform argument is the method
        // just used, so the two can differ.
        Globals.trackingKit.logEvent(
            "sdk_connect", mapOf(
                "platform" to player.platform.platform,
                "login_method" to platform.platform,
                "platform_uuid" to player.uuid,
                "platform_user_data" to ""
            ),
            1
        )
    }

    /**
     * 当用户登录成功，需要上报的数据
     */
    private fun logLoginEvent(player: Player, platform: Platform, action: String) {
        val map = mutableMapOf<String, String>()
        map["login_platform"] = player.platform.platform
        map["login_method"] = platform.platform
        map["action"] = action
        map["uuid"] = player.uuid
        // The boolean is stored as the text "true" or "false", because the map holds only strings.
        map["is_social_identified"] = player.antiAddiction.isSocialIdentified.toString()
        // A registration sends two extra events, sdk_new_user and af_complete_registration, before
        // the usual sdk_login and af_login events.
        if (platform == Platform.REGISTRATION) { //判断是否为注册的用户
            Globals.trackingKit.logEvent(
                "sdk_new_user", mapOf(
                    "login_platform" to player.platform.platform,
                    "username" to player.email,
                    "uuid" to player.uuid
                ),
                1
            )
            Globals.trackingKit.logEvent(
                "af_complete_registration", mapOf("af_registration_method" to "email"),
                8
            )
        }
        Globals.trackingKit.logEvent(
            "sdk_login", map,
            1
        )
        // Sent with no parameter map, whatever the login method was.
        Globals.trackingKit.logEvent(
            "af_login", null, 8
        )
    }


}
