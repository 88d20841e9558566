/*
 * Lets callers read and write the item property of one LoginView through a mutable property
 * reference: get and set cast the held receiver to LoginView, and name, owner and signature
 * describe that property for reflection.
 */
package games.damo.gamekit.android.view

import games.damo.gamekit.entities.PhoneAreaItem
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Property reference to LoginView.item
internal class LoginViewGetPhoneAreaCodeItemRef(view: LoginView) : MutablePropertyReference0(view) {
    override fun get(): Any? {
        return (receiver as LoginView).item
    }

    /**
     * A null or non-PhoneAreaItem value makes this cast throw.
     */
    override fun set(value: Any?) {
        (receiver as LoginView).item = value as PhoneAreaItem
    }

    override val name: String
        get() = "item"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(LoginView::class.java)
    }

    override fun getSignature(): String {
        return "getItem()Lgames/damo/gamekit/entities/PhoneAreaItem;"
    }
}
