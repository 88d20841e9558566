/*
 * Builds the payload sent with an AdMob custom reward request, holding the app, player, role,
 * server, channel and build details. Each value is read from Globals, platform and SdkReleaseInfo
 * when the object is constructed, so later changes to the current role do not show up in an
 * existing instance. A missing role, or a missing role field, becomes an empty string.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import games.damo.gamekit.mp.platform
import games.damo.gamekit.mp.RunningPlatform
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * AdMob 广告奖励 请求 的 数据结构, 按需修改
 *
 */
@Serializable
class ADMobCustomReward(@SerialName("ext") val extent: ADMobExtent) {

    @SerialName("package_name")
    val packageName: String = Globals.clientInfo.packageName
    @SerialName("game_code")
    val gameCode: String = Globals.clientInfo.gameCode
    @SerialName("user_id")
    val userId: String = Globals.currentPlayerId
    @SerialName("user_level")
    val userLevel: String = Globals.currentGameRole?.level?.toString() ?: ""
    @SerialName("user_role_id")
    val userRoleId: String = Globals.currentRoleId
    @SerialName("user_role_name")
    val userRoleName: String = Globals.currentGameRole?.roleName ?: ""
    @SerialName("server_id")
    val serverId: String = Globals.currentGameRole?.serverID ?: ""
    @SerialName("server_type")
    val serverType: String = Globals.currentGameRole?.serverType?.platform ?: ""
    @SerialName("channel_sub_code")
    var channelSubCode: String = when (platform) {
        RunningPlatform.NATIVE -> "ios"
        RunningPlatform.JVM -> "google"
    } // 渠道号的指定

    @SerialName("is_sandbox")
    val isSandbox: Boolean = Globals.isSandBox()
    @SerialName("sdk_version")
    val sdkVersion: String = SdkReleaseInfo.version
    @SerialName("client_version")
    val clientVersion: String = Globals.clientInfo.clientVersion


    /**
     * toString returns the serialized JSON from JSON.stableJSON under the SerialName keys, not a
     * debug string.
     */
    override fun toString(): String = JSON.stableJSON.stringify(serializer(), this)
}
