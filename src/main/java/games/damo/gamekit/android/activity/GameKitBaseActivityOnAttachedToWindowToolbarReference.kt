/*
 * Wraps one activity's toolbar property as a bound mutable property reference whose get and set go
 * straight to that activity's field.
 */
package games.damo.gamekit.android.activity

import androidx.appcompat.widget.Toolbar
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to [GameKitBaseActivity.toolbar].
 */
class GameKitBaseActivityOnAttachedToWindowToolbarReference(activity: GameKitBaseActivity) : MutablePropertyReference0(activity) {
    public override fun get(): Any? {
        return (receiver as GameKitBaseActivity).toolbar
    }

    /**
     * Only null or a Toolbar passes the cast; anything else throws ClassCastException.
     */
    public override fun set(value: Any?) {
        (receiver as GameKitBaseActivity).toolbar = value as Toolbar?
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(GameKitBaseActivity::class.java)
    }

    /**
     * Matches the property name that the getter signature below refers to.
     */
    override val name: String
        get() = "toolbar"

    override fun getSignature(): String {
        return "getToolbar()Landroidx/appcompat/widget/Toolbar;"
    }
}
