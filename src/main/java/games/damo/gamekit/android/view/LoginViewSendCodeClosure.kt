/*
 * Sets the LoginView's code button to WAIT on the main dispatcher, so any thread can invoke it.
 */
package games.damo.gamekit.android.view

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class LoginViewSendCodeClosure(private val loginView: LoginView) : () -> Unit {
    override fun invoke() {
        GlobalScope.launch(Dispatchers.Main) {
            loginView.updateCodeButton(LoginView.SendButtonStatus.WAIT)
        }
    }
}
