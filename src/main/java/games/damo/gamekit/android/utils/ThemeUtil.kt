/*
 * Recolors a view hierarchy from the light variants of the remote config's gameTheme, driven by
 * each view's tag. refreshAllView walks the tree and passes each view to handleViewColor.
 * handleViewColor tests the tag string against a series of keywords in independent if blocks, so a
 * tag naming several keywords gets every matching treatment. Colors are read from
 * GameKitBridge.remoteConfig on each call, so repeating the walk picks up the current values.
 */
package games.damo.gamekit.android.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

class ThemeUtil {
    companion object {

        /**
         * Depth-first walk: the root is handled, then each child, and child ViewGroups recurse, so
         * each nested ViewGroup reaches handleViewColor twice, once as a child and once as the
         * root of its own call. A plain View passed in is handled once.
         */
        fun refreshAllView(view: View) {
            if (view is ViewGroup) {
                handleViewColor(view)
                (0 until view.childCount).map { view.getChildAt(it) }.forEach {
                    handleViewColor(it)
                    if (it is ViewGroup) {
                        refreshAllView(it)
                    }
                }

            } else {
                handleViewColor(view)
            }
        }

        /**
         * Views without a tag are skipped; otherwise the tag's toString is matched
         * case-sensitively with contains, so "littleDescriptionTitle" triggers neither the
         * descriptionTitle nor the littleTitle block. Color.parseColor throws
         * IllegalArgumentException on a theme string it cannot parse, and nothing here catches it.
         */
        private fun handleViewColor(view: View) {

            if (view.tag == null) {
                return
            }

            if (view.tag.toString().contains("headline")) {
                if (view is TextView) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.headline.textColor.light))
                }
            }

            // A Toolbar is not a TextView, so it needs its own title-color call.
            if (view.tag.toString().contains("head_title")) {
                if (view is TextView) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.title.textColor.light))
                } else if (view is Toolbar) {
                    view.setTitleTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.title.textColor.light))
                }
            }

            if (view.tag.toString().contains("littleTitle")) {
                if (view is TextView) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.littleTitle.textColor.light))
                } else if (view is AppCompatTextView) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.littleTitle.textColor.light))
                } else if (view.background is GradientDrawable) {
                    (view.background as GradientDrawable).setColor(
                        Color.parseColor(
                            GameKitBridge.remoteConfig.gameTheme.littleTitle.textColor.light
                        )
                    )
                }
            }


            if (view.tag.toString().contains("splitLine")) {
                view.setBackgroundColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.splitLine.backgroundColor.light))
            }

            // A ColorDrawable background is replaced outright, a GradientDrawable is recolored in
            // place so its shape and corners survive, and any other background, null included, is
            // untouched.
            if (view.tag.toString().contains("mainViewBackgroundColor")) {
                if (view.background is ColorDrawable) {
                    view.setBackgroundColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.mainViewBackgroundColor.light))
                } else if (view.background is GradientDrawable) {
                    (view.background as GradientDrawable).setColor(
                        Color.parseColor(
                            GameKitBridge.remoteConfig.gameTheme.mainViewBackgroundColor.light
                        )
                    )
                }
            }

            // Same rule as mainViewBackgroundColor, with the content color.
            if (view.tag.toString().contains("contentViewBackgroundColor")) {
                if (view.background is ColorDrawable) {
                    view.setBackgroundColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.contentViewBackgroundColor.light))
                } else if (view.background is GradientDrawable) {
                    (view.background as GradientDrawable).setColor(
                        Color.parseColor(
                            GameKitBridge.remoteConfig.gameTheme.contentViewBackgroundColor.light
                        )
                    )
                }
            }

            if (view.tag.toString().contains("descriptionTitle")) {
                if (view is TextView) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.descriptionTitle.textColor.light))
                }
            }

            // Only a GradientDrawable background is filled, with the littleDescriptionTitle text
            // color; the view's own text color is not set.
            if (view.tag.toString().contains("littleDescriptionTitle")) {
                if (view.background is GradientDrawable) {
                    (view.background as GradientDrawable).setColor(
                        Color.parseColor(
                            GameKitBridge.remoteConfig.gameTheme.littleDescriptionTitle.textColor.light
                        )
                    )
                }
            }

            if (view.tag.toString().contains("buttonBackground")) {
                // Radius in pixels from the screen density: at density 2.0 it is 4 * 2.5 = 10 px,
                // at 3.0 it is 14 px.
                val cornerRadius = 4 * (view.context.resources.displayMetrics.density + 0.5f)
                // RoundRectShape expects eight values, an x and a y radius for each of the four
                // corners, so every corner gets the same rounding.
                val outerRadii = FloatArray(8) { cornerRadius }

                val roundRectShape = RoundRectShape(outerRadii, null, null)

                val normalState = ShapeDrawable().apply {
                    shape = roundRectShape
                    paint.color = Color.parseColor(GameKitBridge.remoteConfig.gameTheme.button.backgroundColor.light)
                    paint.style = Paint.Style.FILL
                }

                val pressedState = ShapeDrawable().apply {
                    shape = roundRectShape
                    paint.color = Color.parseColor(GameKitBridge.remoteConfig.gameTheme.cell.highlightBackgroundColor.light)
                    paint.style = Paint.Style.FILL
                }

                // Replaces any earlier background. StateListDrawable uses the first entry whose
                // states match, and the empty array matches everything, so the normal entry must
                // stay last or it would hide the pressed, checked and selected highlight.
                view.background = StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_pressed), pressedState)
                    addState(intArrayOf(android.R.attr.state_checked), pressedState)
                    addState(intArrayOf(android.R.attr.state_selected), pressedState)
                    addState(intArrayOf(), normalState)
                }
            }

            // Buttons and other TextViews get the same button text color.
            if (view.tag.toString().contains("buttonTextColor")) {

                if (view is Button) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.button.textColor.light))
                } else if (view is TextView) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.button.textColor.light))
                }

            }

            if (view.tag.toString().contains("textButton")) {

                if (view is TextView) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.textButton.textColor.light))
                } else if (view is AppCompatTextView) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.textButton.textColor.light))
                }

            }

            if (view.tag.toString().contains("borderTextField")) {
                if (view.background is GradientDrawable) {
                    (view.background as GradientDrawable).setStroke(
                        3,
                        Color.parseColor(GameKitBridge.remoteConfig.gameTheme.borderTextField.borderColor.light)
                    )
                }
            }

            if (view.tag.toString().contains("cell_bg")) {

                // Unlike the background blocks above, a non-gradient background, null included, is
                // replaced here with a plain color.
                if (view.background is GradientDrawable) {
                    (view.background as GradientDrawable).setColor(
                        Color.parseColor(
                            GameKitBridge.remoteConfig.gameTheme.cell.backgroundColor.light
                        )
                    )
                } else {
                    view.setBackgroundColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.cell.backgroundColor.light))
                }

            }

            if (view.tag.toString().contains("cell_titleTextColor")) {

                if (view is TextView) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.cell.titleTextColor.light))
                }

            }

            // Hint color comes from descriptionTitle and text color from title; a view that is not
            // an EditText gets only the text color, and only when it is an AppCompatTextView.
            if (view.tag.toString().contains("editText")) {
                if (view is EditText){
                    view.setHintTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.descriptionTitle.textColor.light))
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.title.textColor.light))
                } else if (view is AppCompatEditText) {
                    view.setHintTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.descriptionTitle.textColor.light))
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.title.textColor.light))
                } else if (view is AppCompatTextView) {
                    view.setTextColor(Color.parseColor(GameKitBridge.remoteConfig.gameTheme.title.textColor.light))
                }
            }

            if (view.tag.toString().contains("listItemSelectedBackground")) {
                val pressedColor = Color.parseColor(GameKitBridge.remoteConfig.gameTheme.cell.highlightBackgroundColor.light)

                // The empty state set matches any state, so pressedColor is the fallback color the
                // ripple uses.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.selectableItemBackground),
                        intArrayOf()
                    ),
                    intArrayOf(
                        Color.TRANSPARENT,
                        pressedColor
                    )
                )

                // A fixed 40 px radius on every corner, not scaled by density the way
                // buttonBackground's radius is.
                val rectangleShape = RoundRectShape(floatArrayOf(40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f), null, null)

                val pressedDrawable = ShapeDrawable().apply {
                    shape = rectangleShape
                    paint.color = pressedColor
                    paint.style = Paint.Style.FILL
                }

                // With null content the view has no resting fill; the mask only bounds the ripple,
                // and the ripple replaces any earlier background.
                val rippleDrawable = RippleDrawable(
                    colorStateList,
                    null,  // no content
                    pressedDrawable  // mask bounding the ripple
                )

                view.background = rippleDrawable
            }
        }

    }
}
