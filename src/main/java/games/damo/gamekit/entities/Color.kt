package games.damo.gamekit.entities

/**
 * Base Color Scheme.
 */
open class Color(
    val littleTitleColor: String,
    val highlightLittleTitleColor: String,
    val descriptionTitleColor: String,
    val textFieldBorderColor: String,
    val focusTextFieldBorderColor: String,
    val splitLineBackgroundColor: String) {

    /**
     * These start empty. trimBlank turns such unset values into null.
     */
    var backgroundColor: String = ""
    var contentBackgroundColor: String = ""
    var highlightBackgroundColor: String = ""
    var textButtonTitleColor: String = ""
    var titleColor: String = ""
    var buttonBackgroundColor: String = ""
    var buttonHighlightBackgroundColor: String = ""

    /**
     * Returns null for a null or empty string, otherwise the string itself.
     *
     * - Parameter string: The string to be checked.
     */
    fun trimBlank(string: String?): String? {
        // Only null and "" become null. A whitespace-only string like " " is returned unchanged.
        return if (string.isNullOrEmpty()) null
        else string
    }
}
