/*
 * Wraps the baseGameKit property of the given GameKitBridge as a mutable property reference. Get
 * and set go straight to that field, and name, owner and signature describe it.
 */
package games.damo.gamekit.android.utils

import games.damo.gamekit.BaseGameKit
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class GameKitBridgeCurrentLanguageGetterBaseGameKitRef(bridge: GameKitBridge) : MutablePropertyReference0(bridge) {
	override fun get(): Any? = (receiver as GameKitBridge).baseGameKit

	/**
	 * The cast throws when the value is null or is not a BaseGameKit.
	 */
	override fun set(value: Any?) {
		(receiver as GameKitBridge).baseGameKit = value as BaseGameKit
	}

	override val name: String
		get() = "baseGameKit"

	override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(GameKitBridge::class.java)

	override fun getSignature(): String = "getBaseGameKit()Lgames/damo/gamekit/BaseGameKit;"
}
