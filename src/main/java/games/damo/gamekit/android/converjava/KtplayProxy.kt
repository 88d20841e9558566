/*
 * Adapts KTPlayInterface hooks to Java Listener objects. The show, dismiss and sound start/stop
 * hooks carry no value, so their Listener<Void?> is always called with null. onStatusChanged
 * forwards its Boolean unchanged, and show passes straight through.
 */
package games.damo.gamekit.android.converjava

import games.damo.gamekit.utils.KTPlayInterface

class KtplayProxy(private val ktplay: KTPlayInterface) {

    fun onShow(callback: Listener<Void?>) {
        ktplay.onShow { callback.onCallback(null) }
    }

    fun onDismiss(callback: Listener<Void?>) {
        ktplay.onDismiss { callback.onCallback(null) }
    }

    fun onStatusChanged(callback: Listener<Boolean>) {
        ktplay.onStatusChanged { callback.onCallback(it) }
    }

    fun onSoundStart(callback: Listener<Void?>) {
        ktplay.onSoundStart { callback.onCallback(null) }
    }

    fun onSoundStop(callback: Listener<Void?>) {
        ktplay.onSoundStop { callback.onCallback(null) }
    }

    fun show() = ktplay.show()


}
