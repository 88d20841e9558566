/*
 * Keeps an image's aspect ratio in portrait by deriving the view's height from its measured width.
 * In landscape, or with no drawable, it measures as a plain image view.
 */
package games.damo.gamekit.android.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

/**
 * A null context throws at construction because of the !! operator.
 */
class ResizableImageView(context: Context?, attrs: AttributeSet?) : AppCompatImageView(context!!, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (drawable != null) {
                // Takes the size from the spec whatever its mode.
                val width = View.MeasureSpec.getSize(widthMeasureSpec)
                // With width 1080 and a 700x500 drawable, this gives 540000 / 700.0 ≈ 771.43, and
                // ceil rounds it up to 772.
                val height = width * drawable.intrinsicHeight / drawable.intrinsicWidth.toDouble()
                setMeasuredDimension(width, Math.ceil(height).toInt())
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
