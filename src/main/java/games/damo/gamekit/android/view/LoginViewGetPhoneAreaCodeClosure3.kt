package games.damo.gamekit.android.view

internal object LoginViewGetPhoneAreaCodeClosure3 : () -> Unit {
    override fun invoke() {}
}
