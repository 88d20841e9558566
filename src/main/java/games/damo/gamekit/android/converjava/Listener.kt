/*
 * Single-method callback that Java code implements to receive values from the proxies.
 */
package games.damo.gamekit.android.converjava

interface Listener<T> {
    fun onCallback(value: T)
}
