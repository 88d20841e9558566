package games.damo.gamekit.entities

/**
 * <pre>
            "cell": {
                    "background": {
                        "color": {
                            "light": "#C7C7CCFF",
                            "dark": "#3A3A3CFF"
                        }
                    },
                    "highlight": {
                        "background": {
                            "color": {
                                "light": "#D1D1D6FF",
                                "dark": "#505052FF"
                            }
                        }
                    },
                    "selected":{
                        "background":{
                            "color":{
                                "light": "#A1A1A6FF",
                                "dark": "#2E2E31FF"
                            }
                        }
                    },
                    "title": {
                        "fontSize": 18.5,
                        "textColor": {
                            "light": "#000000FF",
                            "dark": "#FFFFFFFF"
                        },
                        "selected": {
                            "textColor": {
                                "light": "#000000FF",
                                "dark": "#FFFFFFFF"
                            }
                        },
                        "textBold": false,
                        "selectedTextBold": true
                    }
                }
 */
data class ThemeCell(
    var backgroundColor: ThemeColor,
    var highlightBackgroundColor: ThemeColor,
    var selectedBackgroundColor: ThemeColor,
    var titleFontSize: Float,
    var titleTextColor: ThemeColor,
    var selectedTitleTextColor: ThemeColor,
    var titleTextBold: Boolean = false,
    var titleTextSelectedBold: Boolean
)
