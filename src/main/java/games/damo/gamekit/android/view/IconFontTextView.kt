package games.damo.gamekit.android.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view drawing its text (the close/back glyphs) with the SDK's icon font, when the app ships it. */
class IconFontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        iconFont(context)?.let { typeface = it }
    }

    companion object {
        const val FONT_ASSET = "gamekit_iconfont.ttf"
        private var font: Typeface? = null

        private fun iconFont(context: Context): Typeface? {
            if (font == null && context.assets.list("")?.contains(FONT_ASSET) == true) {
                font = Typeface.createFromAsset(context.assets, FONT_ASSET)
            }
            return font
        }
    }
}
