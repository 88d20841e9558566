/*
 * Exposes PhoneNumberView.item as a mutable property reference bound to one view instance. get and
 * set cast the stored receiver back to PhoneNumberView and then read or write item. name, owner
 * and signature describe that property to Kotlin reflection, and the signature names the JVM
 * getter.
 */
package games.damo.gamekit.android.view

import games.damo.gamekit.entities.PhoneAreaItem

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to PhoneNumberView.item
internal class PhoneNumberViewGetPhoneAreaCodeItemRef(view: PhoneNumberView) : MutablePropertyReference0(view) {
    override fun get(): Any? {
        return (receiver as PhoneNumberView).item
    }

    /**
     * A null value, or any value that is not a PhoneAreaItem, throws on this cast.
     */
    override fun set(value: Any?) {
        (receiver as PhoneNumberView).item = value as PhoneAreaItem
    }

    override val name: String
        get() = "item"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(PhoneNumberView::class.java)
    }

    override fun getSignature(): String {
        return "getItem()Lgames/damo/gamekit/entities/PhoneAreaItem;"
    }
}
