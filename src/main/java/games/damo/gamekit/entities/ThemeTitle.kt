package games.damo.gamekit.entities

/**
 *
 * <pre>
 *      "title": {
 *                 "fontSize": 25.6,
 *                 "textColor": {
 *                     "light": "#000000FF",
 *                     "dark": "#FFFFFFFF"
 *                 },
 *                 "textBold": true
 *             },
 * </pre>
 */
data class ThemeTitle(var fontSize:Float, var textColor:ThemeColor, var bold: Boolean = false)
