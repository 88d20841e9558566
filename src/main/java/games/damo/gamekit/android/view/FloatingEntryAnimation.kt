/*
 * Runs 500 ms eased animations on a view: a sideways slide, a rotation, a fade and a layout-width
 * change. Each helper turns off clickability (and, except the slide, enabled state) when it starts
 * and sets them back to true when it ends. The slide and width helpers then call an optional
 * callback. The helpers share no state, and each call starts its animation immediately.
 */
package games.damo.gamekit.android.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.ViewCompat

internal class FloatingEntryAnimation {
    companion object {
        fun moveByX(view: View, x: Float, onAnimationEnd: (() -> Unit)?) {
            val animate = ViewCompat.animate(view)

            // translationXBy adds to the current offset, so calls accumulate: two calls with 100
            // leave the view 200 from where it began.
            animate.translationXBy(x)
                .setDuration(500L)
                .withEndAction {
                    // Clicks are turned back on before the caller's callback, so the callback sees
                    // an interactive view.
                    view.isClickable = true
                    onAnimationEnd?.invoke()
                }
                .withStartAction {
                    view.isClickable = false
                }
                .setInterpolator(AccelerateDecelerateInterpolator()).start()
        }

        fun rotation(view: View, x: Float) {
            val animate = ViewCompat.animate(view)

            // rotation sets absolute degrees, so repeating the same x produces no further turn.
            animate.rotation(x)
                .setDuration(500L)
                .withStartAction {
                    view.isEnabled = false
                    view.isClickable = false
                }
                .withEndAction {
                    view.isEnabled = true
                    view.isClickable = true
                }
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }

        fun alpha(view: View, x: Float) {
            val animate = ViewCompat.animate(view)

            // alpha sets an absolute target opacity, not a change from the current one.
            animate.alpha(x)
                .setDuration(500L)
                .withStartAction {
                    view.isEnabled = false
                    view.isClickable = false
                }
                .withEndAction {
                    view.isEnabled = true
                    view.isClickable = true
                }
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }

        fun scaleX(view: View, fromX: Int, toX: Int, isMove: Boolean, onAnimationEnd: (() -> Unit)?) {
            // Tracks the last applied width, so each update shifts translation only by that step's
            // change.
            var oldX = fromX
            val valueAnimator = ValueAnimator.ofInt(fromX, toX)

            valueAnimator.interpolator = AccelerateDecelerateInterpolator()
            valueAnimator.addUpdateListener {
                val layoutParams: ViewGroup.LayoutParams = view.layoutParams
                // Setting layoutParams back on the view makes the new width take effect.
                layoutParams.width = it.animatedValue as Int
                view.layoutParams = layoutParams

                if (isMove) {
                    // Shift by the width change so the right edge stays in place
                    view.translationX = view.translationX - ((it.animatedValue as Int) - oldX).toFloat()
                    oldX = it.animatedValue as Int
                }
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    view.isEnabled = true
                    view.isClickable = true
                    onAnimationEnd?.invoke()
                }

                override fun onAnimationStart(animation: Animator?) {
                    view.isEnabled = false
                    view.isClickable = false
                }

                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationRepeat(animation: Animator?) {}
            })
            valueAnimator.duration = 500L
            valueAnimator.start()
        }
    }
}
