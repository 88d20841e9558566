/*
 * Keeps a light and a dark color palette and exposes the one chosen by appearance through display.
 * The no-argument constructor installs default palettes and LIGHT; the JSON constructor may then
 * replace one palette.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

public class GameThemeBase() {

    //==============================
    //  Variables
    //==============================
    private var light: Color

    private var dark: Color

    /**
     * Resolved on every read, so changing appearance switches what later callers of display get.
     */
    public val display: Color
        get() {
            return when (this.appearance) {
                Theme.LIGHT -> {
                    this.light
                }

                Theme.DARK -> {
                    this.dark
                }
            }
        }

    public var appearance: Theme
    //==============================
    //  Lifecycle
    //==============================


    init {
        this.light = LightColor()
        this.dark = DarkColor()
        this.appearance = Theme.LIGHT
    }

    /**
     * Only when the element holds an entry under theme.value are appearance and that palette
     * replaced; for DARK with no entry, appearance stays LIGHT and display returns the default
     * light palette.
     */
    public constructor(element: JsonElement, theme: Theme): this() {
        if (element.contains(theme.value)) {
            val themeConfig = element.jsonObject[theme.value]!!
            this.appearance = theme
            when (theme) {
                Theme.LIGHT -> {
                    this.light = LightColor(themeConfig)
                }

                Theme.DARK -> {
                    this.dark = DarkColor(themeConfig)
                }
            }
        }
    }
}
