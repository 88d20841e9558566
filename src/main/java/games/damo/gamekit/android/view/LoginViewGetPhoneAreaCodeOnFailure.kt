/*
 * Receives a failed PromiseInterface of PhoneAreaItem arrays with its Throwable and ignores both,
 * so the error is dropped.
 */
package games.damo.gamekit.android.view

import games.damo.gamekit.entities.PhoneAreaItem
import games.damo.gamekit.utils.PromiseInterface

internal object LoginViewGetPhoneAreaCodeOnFailure : (PromiseInterface<Array<PhoneAreaItem>>, Throwable) -> Unit {
    override fun invoke(promise: PromiseInterface<Array<PhoneAreaItem>>, error: Throwable) {}
}
