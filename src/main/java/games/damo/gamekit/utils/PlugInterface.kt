/*
 * Declares the show, dismiss and widget-position operations a plug UI exposes, plus callbacks that
 * fire on show and on dismiss.
 */
package games.damo.gamekit.utils

interface PlugInterface {
    fun show(isShowWidgetWhenUnloadSdk: Boolean)
    fun dismiss()
    fun dismissWidget()
    fun showWidget()
    fun setWidgetStartPosition(isLeft: Boolean, heightPercentage: Int)
    fun onShow(callback: () -> Unit)
    fun onDismiss(callback: () -> Unit)
}
