/*
 * Holds optional payment parameters that serialize to JSON; package name and device id are read
 * from Globals.clientInfo when an instance is built.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.entities.JSON
import games.damo.gamekit.globals.Globals
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PaymentOptionalParams() {
	@SerialName("ext")
	var extent: Map<String, Map<String, String>> = mapOf()
	@SerialName("bundle_id")
	val packageName: String = Globals.clientInfo.packageName
	@SerialName("imei")
	val deviceId: String = Globals.clientInfo.deviceId

	/**
	 * Puts the game string under game_ext with key ext and leaves sdk_ext empty; without it, ext
	 * stays empty.
	 */
	constructor(gameExtent: String) : this() {
		extent = mapOf(
			"game_ext" to mapOf("ext" to gameExtent), "sdk_ext" to mapOf()
		)
	}

	fun toJsonString(): String {
		return JSON.stableJSON.stringify(serializer(), this)
	}
}
