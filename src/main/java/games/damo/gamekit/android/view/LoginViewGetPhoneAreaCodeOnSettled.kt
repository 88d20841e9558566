/*
 * A callback with no arguments that does nothing when invoked.
 */
package games.damo.gamekit.android.view

internal object LoginViewGetPhoneAreaCodeOnSettled : () -> Unit {
    override fun invoke() {}
}
