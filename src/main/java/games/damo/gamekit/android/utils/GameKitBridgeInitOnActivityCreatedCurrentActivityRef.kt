/*
 * Wraps the currentActivity property of the given GameKitBridge as a mutable property reference.
 * Get and set read and write that field, and name and signature describe it.
 */
package games.damo.gamekit.android.utils

import android.app.Activity
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class GameKitBridgeInitOnActivityCreatedCurrentActivityRef(bridge: GameKitBridge) : MutablePropertyReference0(bridge) {
	override fun get(): Any? = (receiver as GameKitBridge).currentActivity

	/**
	 * The cast throws on null or on a value that is not an Activity.
	 */
	override fun set(value: Any?) {
		(receiver as GameKitBridge).currentActivity = value as Activity
	}

	override val name: String
		get() = "currentActivity"

	override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(GameKitBridge::class.java)

	override fun getSignature(): String = "getCurrentActivity()Landroid/app/Activity;"
}
