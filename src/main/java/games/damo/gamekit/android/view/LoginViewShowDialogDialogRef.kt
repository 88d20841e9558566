/*
 * Lets callers read and write one LoginView's dialog through a mutable property reference: get and
 * set cast the receiver to LoginView, and name, owner and signature describe it.
 */
package games.damo.gamekit.android.view

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Property reference to LoginView.dialog
internal class LoginViewShowDialogDialogRef(view: LoginView) : MutablePropertyReference0(view) {
    override fun get(): Any? {
        return (receiver as LoginView).dialog
    }

    /**
     * A null or non-Dialog value makes this cast throw.
     */
    override fun set(value: Any?) {
        (receiver as LoginView).dialog = value as Dialog
    }

    override val name: String
        get() = "dialog"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(LoginView::class.java)
    }

    override fun getSignature(): String {
        return "getDialog()Landroid/app/Dialog;"
    }
}
