package games.damo.gamekit.entities

/**
 * Theme button configs
 */
data class ThemeButton(
    var fontSize: Float,
    var bold: Boolean,
    var textColor: ThemeColor,
    var backgroundColor: ThemeColor,
    var highlightBackgroundColor: ThemeColor
)
