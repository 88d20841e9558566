/*
 * Builds a full set of widget styles from one GameThemeBase, giving each title, button, text
 * field, line, background and cell a fixed size plus colors read from gameThemeBase.display.
 * Everything is computed once in init, so a GameTheme keeps the palette its base selected at
 * construction time, and a later appearance change on the base needs a new GameTheme to take
 * effect. Every ThemeColor here receives the same display color for both of its arguments. The
 * properties are vars, so callers may swap single styles afterwards.
 */
package games.damo.gamekit.entities

public class GameTheme(gameThemeBase: GameThemeBase) {

    //==============================
    //  Variables
    //==============================

    /**
     * 标头标题；最大
     */
    public var headline: ThemeTitle

    /**
     * 标题；较大；
     */
    public var title: ThemeTitle

    /**
     * 次标题；中等；
     */
    public var littleTitle: ThemeTitle

    /**
     * 描述标题；中等；
     */
    public var descriptionTitle: ThemeTitle

    /**
     * 次描述标题；小；
     */
    public var littleDescriptionTitle: ThemeTitle

    /**
     * 文本按钮；中等；
     */
    public var textButton: ThemeTitle

    /**
     * 按钮；中等；
     */
    public var button: ThemeButton


    /**
     * 占位符文本框；中等；
     */
    public var borderTextField: ThemeBorderTextField

    /**
     * 分割线
     */
    public var splitLine: ThemeLine

    /**
     * 主视图背景颜色
     */
    public var mainViewBackgroundColor: ThemeColor

    /**
     * 内容视图背景颜色
     */
    public var contentViewBackgroundColor: ThemeColor

    /**
     * 内容视图透明度
     */
    public var contentViewAlpha: Float

    /**
     * cell
     */
    public var cell: ThemeCell

    //==============================
    //  Lifecycle
    //==============================

    init {
        // The headline takes textButtonTitleColor rather than titleColor, so it shares
        // textButton's color but at size 18 instead of 14, and passes true as the third argument
        // like title and textButton.
        this.headline = ThemeTitle(
            18F,
            ThemeColor(gameThemeBase.display.textButtonTitleColor, gameThemeBase.display.textButtonTitleColor),
            true
        )
        // Same size and third argument as headline; only the color source, titleColor, differs.
        this.title = ThemeTitle(
            18F,
            ThemeColor(gameThemeBase.display.titleColor, gameThemeBase.display.titleColor),
            true
        )
        // Omits the third argument, unlike headline and title.
        this.littleTitle = ThemeTitle(
            16F,
            ThemeColor(gameThemeBase.display.littleTitleColor, gameThemeBase.display.littleTitleColor)
        )
        // descriptionTitle and littleDescriptionTitle share descriptionTitleColor and differ only
        // in size, 14 versus 12.
        this.descriptionTitle = ThemeTitle(
            14F,
            ThemeColor(
                gameThemeBase.display.descriptionTitleColor,
                gameThemeBase.display.descriptionTitleColor
            )
        )

        this.littleDescriptionTitle = ThemeTitle(
            12F,
            ThemeColor(
                gameThemeBase.display.descriptionTitleColor,
                gameThemeBase.display.descriptionTitleColor
            )
        )

        // Same color source and third argument as headline, at the smaller size 14.
        this.textButton = ThemeTitle(
            14F,
            ThemeColor(
                gameThemeBase.display.textButtonTitleColor,
                gameThemeBase.display.textButtonTitleColor
            ),
            true
        )

        // After the size and flag come, in order, the title color from highlightLittleTitleColor,
        // the normal background and the highlighted background.
        this.button = ThemeButton(
            16F,
            true,
            ThemeColor(
                gameThemeBase.display.highlightLittleTitleColor,
                gameThemeBase.display.highlightLittleTitleColor
            ),
            ThemeColor(
                gameThemeBase.display.buttonBackgroundColor,
                gameThemeBase.display.buttonBackgroundColor
            ),
            ThemeColor(
                gameThemeBase.display.buttonHighlightBackgroundColor,
                gameThemeBase.display.buttonHighlightBackgroundColor
            )
        )
        // Four colors in order: littleTitleColor, descriptionTitleColor (the color the description
        // titles also use), the border color and the focused border color.
        this.borderTextField = ThemeBorderTextField(
            16F,
            ThemeColor(
                gameThemeBase.display.littleTitleColor,
                gameThemeBase.display.littleTitleColor
            ),
            ThemeColor(
                gameThemeBase.display.descriptionTitleColor,
                gameThemeBase.display.descriptionTitleColor
            ),
            ThemeColor(
                gameThemeBase.display.textFieldBorderColor,
                gameThemeBase.display.textFieldBorderColor
            ),
            ThemeColor(
                gameThemeBase.display.focusTextFieldBorderColor,
                gameThemeBase.display.focusTextFieldBorderColor
            )
        )
        // A width of 1 drawn in splitLineBackgroundColor.
        this.splitLine = ThemeLine(
            ThemeColor(
                gameThemeBase.display.splitLineBackgroundColor,
                gameThemeBase.display.splitLineBackgroundColor
            ),
            1F
        )
        this.mainViewBackgroundColor = ThemeColor(
            gameThemeBase.display.backgroundColor,
            gameThemeBase.display.backgroundColor
        )
        this.contentViewBackgroundColor = ThemeColor(
            gameThemeBase.display.contentBackgroundColor,
            gameThemeBase.display.contentBackgroundColor
        )
        // Fixed at 0.95 rather than read from the palette, so it is the same for light and dark.
        this.contentViewAlpha = 0.95F
        // The cell background reuses contentBackgroundColor, the same source as
        // contentViewBackgroundColor; the named flags make the title non-bold normally and bold
        // when selected, with selected text taking highlightLittleTitleColor.
        this.cell = ThemeCell(
            ThemeColor(
                gameThemeBase.display.contentBackgroundColor,
                gameThemeBase.display.contentBackgroundColor
            ),
            ThemeColor(
                gameThemeBase.display.highlightBackgroundColor,
                gameThemeBase.display.highlightBackgroundColor
            ),
            ThemeColor(
                gameThemeBase.display.textButtonTitleColor,
                gameThemeBase.display.textButtonTitleColor
            ),
            16F,
            ThemeColor(
                gameThemeBase.display.littleTitleColor,
                gameThemeBase.display.littleTitleColor
            ),
            ThemeColor(
                gameThemeBase.display.highlightLittleTitleColor,
                gameThemeBase.display.highlightLittleTitleColor
            ),
            titleTextBold = false,
            titleTextSelectedBold = true
        )
    }
}
