package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement

/** The light colour scheme; a theme's `light` object (keys as the property names, in snake case) overrides it. */
class LightColor(
    littleTitleColor: String = "#333333",
    highlightLittleTitleColor: String = "#FFFFFF",
    descriptionTitleColor: String = "#999999",
    textFieldBorderColor: String = "#DDDDDD",
    focusTextFieldBorderColor: String = "#FF7A00",
    splitLineBackgroundColor: String = "#EEEEEE"
) : Color(littleTitleColor, highlightLittleTitleColor, descriptionTitleColor, textFieldBorderColor,
    focusTextFieldBorderColor, splitLineBackgroundColor) {

    init {
        backgroundColor = "#FFFFFC"
        contentBackgroundColor = "#FFFFFF"
        highlightBackgroundColor = "#F5F5F5"
        textButtonTitleColor = "#FF7A00"
        titleColor = "#222222"
        buttonBackgroundColor = "#FF7A00"
        buttonHighlightBackgroundColor = "#E06B00"
    }

    constructor(element: JsonElement) : this(
        readColor(element, "little_title_color", "#333333"),
        readColor(element, "highlight_little_title_color", "#FFFFFF"),
        readColor(element, "description_title_color", "#999999"),
        readColor(element, "text_field_border_color", "#DDDDDD"),
        readColor(element, "focus_text_field_border_color", "#FF7A00"),
        readColor(element, "split_line_background_color", "#EEEEEE")
    ) {
        readColors(this, element)
    }
}

/** The dark colour scheme; a theme's `dark` object overrides it. */
class DarkColor(
    littleTitleColor: String = "#E0E0E0",
    highlightLittleTitleColor: String = "#FFFFFF",
    descriptionTitleColor: String = "#8A8A8A",
    textFieldBorderColor: String = "#3A3A3A",
    focusTextFieldBorderColor: String = "#FF7A00",
    splitLineBackgroundColor: String = "#2A2A2A"
) : Color(littleTitleColor, highlightLittleTitleColor, descriptionTitleColor, textFieldBorderColor,
    focusTextFieldBorderColor, splitLineBackgroundColor) {

    init {
        backgroundColor = "#121212"
        contentBackgroundColor = "#1E1E1E"
        highlightBackgroundColor = "#2C2C2C"
        textButtonTitleColor = "#FF7A00"
        titleColor = "#FFFFFF"
        buttonBackgroundColor = "#FF7A00"
        buttonHighlightBackgroundColor = "#E06B00"
    }

    constructor(element: JsonElement) : this(
        readColor(element, "little_title_color", "#E0E0E0"),
        readColor(element, "highlight_little_title_color", "#FFFFFF"),
        readColor(element, "description_title_color", "#8A8A8A"),
        readColor(element, "text_field_border_color", "#3A3A3A"),
        readColor(element, "focus_text_field_border_color", "#FF7A00"),
        readColor(element, "split_line_background_color", "#2A2A2A")
    ) {
        readColors(this, element)
    }
}

private fun readColor(element: JsonElement, key: String, default: String): String =
    element.get<String>(key)?.takeIf { it.isNotEmpty() } ?: default

private fun readColors(color: Color, element: JsonElement) {
    color.backgroundColor = readColor(element, "background_color", color.backgroundColor)
    color.contentBackgroundColor = readColor(element, "content_background_color", color.contentBackgroundColor)
    color.highlightBackgroundColor = readColor(element, "highlight_background_color", color.highlightBackgroundColor)
    color.textButtonTitleColor = readColor(element, "text_button_title_color", color.textButtonTitleColor)
    color.titleColor = readColor(element, "title_color", color.titleColor)
    color.buttonBackgroundColor = readColor(element, "button_background_color", color.buttonBackgroundColor)
    color.buttonHighlightBackgroundColor = readColor(element, "button_highlight_background_color", color.buttonHighlightBackgroundColor)
}
