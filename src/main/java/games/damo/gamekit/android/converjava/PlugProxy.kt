/*
 * Java-facing wrapper over PlugInterface. The show, widget and dismiss calls pass straight through
 * with their arguments. onShow and onDismiss wrap a Listener<Void?> that is always called with
 * null, because those hooks carry no value.
 */
package games.damo.gamekit.android.converjava

import games.damo.gamekit.utils.PlugInterface

class PlugProxy(private val plug: PlugInterface) {
    fun show(isShowWidgetWhenUnloadSdk: Boolean) = plug.show(isShowWidgetWhenUnloadSdk)

    fun showWidget() = plug.showWidget()

    fun dismissWidget() = plug.dismissWidget()

    fun setWidgetStartPosition(isLeft: Boolean, heightPercentage: Int) = plug.setWidgetStartPosition(isLeft, heightPercentage)

    fun dismiss() = plug.dismiss()

    fun onShow(callback: Listener<Void?>) {
        plug.onShow {
            callback.onCallback(null)
        }
    }


    fun onDismiss(callback: Listener<Void?>) {
        plug.onDismiss {
            callback.onCallback(null)
        }
    }
}
