package games.damo.gamekit.android.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

/** An input field wrapper with a button that clears what was typed. */
class ClearInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputLayout(context, attrs) {

    init {
        endIconMode = END_ICON_CLEAR_TEXT
    }
}
