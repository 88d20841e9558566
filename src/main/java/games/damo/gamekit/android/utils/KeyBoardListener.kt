package games.damo.gamekit.android.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * Keeps a full-screen page's content above the soft keyboard: full-screen windows are not resized for it,
 * so the content's height follows the visible part of the window.
 */
class KeyBoardListener {
    private lateinit var content: View
    private var usableHeightPrevious = 0

    fun init(activity: Activity) {
        val frame = activity.findViewById<FrameLayout>(android.R.id.content)
        content = frame.getChildAt(0) ?: return
        content.viewTreeObserver.addOnGlobalLayoutListener { resizeContent() }
    }

    private fun resizeContent() {
        val visible = Rect().also { content.getWindowVisibleDisplayFrame(it) }
        val usableHeight = visible.bottom - visible.top
        if (usableHeight == usableHeightPrevious) return
        val fullHeight = content.rootView.height
        val keyboardHeight = fullHeight - usableHeight
        // The keyboard takes more than a quarter of the screen: shrink to the visible part, else take it all
        content.layoutParams.height = if (keyboardHeight > fullHeight / 4) usableHeight else fullHeight
        content.requestLayout()
        usableHeightPrevious = usableHeight
    }
}
