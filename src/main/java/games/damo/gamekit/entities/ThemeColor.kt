package games.damo.gamekit.entities

/**
 *
 * <pre>
 *           "background": {
 *               "color": {
 *                 "light": "#FFFFFCFF",
 *                 "dark": "#121212FF"
 *             }
 *          },
 * </pre>
 */
data class ThemeColor(var light:String, var dark:String) {
    /**
     * Kept out of the constructor, so equals, hashCode and copy ignore it.
     */
    var appearance:Theme = Theme.LIGHT
}
