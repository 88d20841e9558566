/*
 * Holds font size plus text, placeholder, border and focused-border colors for a bordered text
 * field.
 */
package games.damo.gamekit.entities

data class ThemeBorderTextField(
    var fontSize: Float,
    var textColor: ThemeColor,
    var placeholder: ThemeColor,
    var borderColor: ThemeColor,
    var focusBorderColor: ThemeColor
)
