package games.damo.gamekit.android.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a horizontal gallery list: items a little apart, the first and last ones able to scroll to the centre
 * (where the snap helper stops them).
 */
class GalleryItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val space = (8 * view.resources.displayMetrics.density).toInt()
        if (view.measuredWidth == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        val parentWidth = if (parent.width > 0) parent.width else parent.measuredWidth
        val edge = maxOf(space, (parentWidth - view.measuredWidth) / 2)
        outRect.left = if (position == 0) edge else space
        outRect.right = if (position == state.itemCount - 1) edge else space
    }
}
