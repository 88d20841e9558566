/*
 * Exposes the dialog property of a single activity as a bound mutable reference, with reads and
 * writes going directly to that activity.
 */
package games.damo.gamekit.android.activity

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to [GameKitBaseActivity.dialog].
 */
class GameKitBaseActivityShowLoadingOverlayClosure(activity: GameKitBaseActivity) : MutablePropertyReference0(activity) {
    public override fun get(): Any? {
        return (receiver as GameKitBaseActivity).dialog
    }

    /**
     * Passing anything other than null or a Dialog fails the cast with ClassCastException.
     */
    public override fun set(value: Any?) {
        (receiver as GameKitBaseActivity).dialog = value as Dialog?
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(GameKitBaseActivity::class.java)
    }

    override val name: String
        get() = "dialog"

    /**
     * Getter signature that reflection uses to tie this reference to the dialog property.
     */
    override fun getSignature(): String {
        return "getDialog()Landroid/app/Dialog;"
    }
}
