package games.damo.gamekit.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 客户端信息，去告知我们后台的api
 * 例如
"clientInfo": {
    "game_code": "sample",
    "store_code": "sample",
    "device_id": "sample",
    "package_name": "sample",
    "sdk_version": "sample",
    "os": "sample",
    "os_version": "sample",
    "idfa": "sample",
    "idfv": "sample",
    "device_model": "sample",
    "device_brand": "sample",
    "client_version": "sample",
    "client_build_version": "sample",
    "game_lang": "sample",
    "jailBreak": "sample",
    "adid": "sample",
    "android_id": "sample"
  }
 */
@Serializable
data class ClientInfo(
    @SerialName("game_code") val gameCode: String,
    @SerialName("store_code") val storeCode: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("package_name") val packageName: String,
    @SerialName("sdk_version") val sdkVersion: String,
    val os: String,
    @SerialName("os_version") val osVersion: String,
    var idfa: String,
    val idfv: String,
    @SerialName("device_model") val deviceModel: String,
    @SerialName("device_brand") val deviceBrand: String,
    @SerialName("client_version") val clientVersion: String,
    @SerialName("client_build_version") val clientBuildVersion: String,
    @SerialName("game_lang") var gameLanguage: String,
    val jailBreak: String,
    var adid: String,
    @SerialName("android_id") val androidId: String
) {
    override fun toString(): String {
        // Serialized on every call, so the output reflects the current idfa, adid and gameLanguage
        // even after those vars are reassigned.
        return JSON.stableJSON.stringify(serializer(), this)
    }
}
