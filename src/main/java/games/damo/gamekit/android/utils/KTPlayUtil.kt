package games.damo.gamekit.android.utils

import games.damo.gamekit.utils.KTPlayInterface

/** KTPlay community, handed on to the optional support module (games.damo.gamekit.support.KTPlayUtil) when present. */
class KTPlayUtil : KTPlayInterface {
    override fun onStatusChanged(callback: (status: Boolean) -> Unit) =
        invoke("onStatusChanged", callback, Function1::class.java)

    override fun onShow(callback: () -> Unit) = invoke("onShow", callback, Function0::class.java)

    override fun onDismiss(callback: () -> Unit) = invoke("onDismiss", callback, Function0::class.java)

    override fun onSoundStart(callback: () -> Unit) = invoke("onSoundStart", callback, Function0::class.java)

    override fun onSoundStop(callback: () -> Unit) = invoke("onSoundStop", callback, Function0::class.java)

    override fun show() {
        ClazzUtil.invokeStaticMethod("games.damo.gamekit.support.KTPlayUtil\$Companion", "show", arrayOf(), arrayOf())
    }

    private fun invoke(method: String, callback: Any, type: Class<*>) {
        ClazzUtil.invokeStaticMethod(
            "games.damo.gamekit.support.KTPlayUtil\$Companion",
            method,
            arrayOf(callback),
            arrayOf(type)
        )
    }
}
