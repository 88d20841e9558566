package games.damo.gamekit.entities

/**
 * <pre>
 * "line": {
                "background": {
                    "color": {
                        "light": "#C7C7CCFF",
                        "dark": "#49494BFF"
                    }
                },
                "width": 1.0
            }
 */
data class ThemeLine(var backgroundColor:ThemeColor, var width:Float)
