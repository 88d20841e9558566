/*
 * Callback that passes the tapped row view and that row's item of type T.
 */
package games.damo.gamekit.android.adapter

import android.view.View

interface OnItemClickListener<T> {
    fun onItemClick(v: View, t: T)
}
