/*
 * Implements a draggable floating entry button that snaps to the left or right screen edge,
 * remembers its side and height in MMKV, and tucks itself half off-screen after idling. Touch
 * events move it and decide between a drag and a click; clicks open or close a row of registered
 * ConstraintLayout buttons and an optional stretching background view. Idle hiding runs as one
 * restartable coroutine timer: most interactions call hide() to restart it, and after 3 seconds
 * createJob() either collapses an open menu or tucks the entry away. The flags isTouch, isHidden
 * and isOpen() tie these paths together, and all animation is delegated to FloatingEntryAnimation.
 */
package games.damo.gamekit.android.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvanor.sdk.R
import com.tencent.mmkv.MMKV
import games.damo.gamekit.android.utils.DisplayUtil
import games.damo.gamekit.logging.mdebug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

/** 雷达按钮 */
@SuppressLint("ClickableViewAccessibility", "Recycle")
class FloatingEntryView : AppCompatImageButton, View.OnTouchListener, View.OnClickListener {

    /**
     * MMKV key for the edge side: 0 means left, 1 means right.
     */
    private val defaultX = "Floating_Default_X"
    /**
     * MMKV key for the vertical position, stored as a fraction of screen height rather than in
     * pixels.
     */
    private val defaultY = "Floating_Default_Y"
    /**
     * List order sets how far each button slides: index i ends (i + 1) steps from the entry.
     */
    private val floatingActionButtons = mutableListOf<ConstraintLayout>()
    private val buttons get() = floatingActionButtons
    private val buttonSize get() = floatingActionButtons.size

    private lateinit var backgroundView: AppCompatImageView
    private var openCallback: (() -> Unit)? = null
    /**
     * Raw screen coordinates at ACTION_DOWN, used to measure how far the finger moved in total.
     */
    private var originX = 0f
    private var originY = 0f
    /**
     * Press point inside the view at ACTION_DOWN, used to offset the view as the finger drags.
     */
    private var moveX = 0f
    private var moveY = 0f
    /**
     * Width of the first display cutout in landscape; it becomes the left bound for translationX.
     * It stays 0 until the view is attached.
     */
    private var notchWidth = 0
    /**
     * True while a finger is down; it stops the idle timer from tucking the view mid-drag.
     */
    private var isTouch = false
    private val clickDelayTime: Int = 600
    private var lastClickTime: Long = 0L
    private var screenWidth = 0
    private var screenHeight = 0
    private var isHidden = false
    /**
     * The single pending idle timer; hide() cancels it before starting a new one.
     */
    private lateinit var job: Job

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        screenWidth = DisplayUtil.getScreenWidth(context)
        screenHeight = DisplayUtil.getScreenHeight(context)
        mdebug("screenWidth $screenWidth screenHeight $screenHeight")
        setOnTouchListener(this)
        setOnClickListener(this)

        when {
            !MMKV.defaultMMKV().containsKey(defaultY) -> {
                // First run with no saved height: right edge, two-thirds down. With screenHeight
                // 1080 and 44dp resolving to 132px, translationY = 720 - 132 = 588.
                translationX = screenWidth - resources.getDimension(R.dimen.gamekit_dimen_44dp)
                translationY =
                    (screenHeight * 2 / 3 - resources.getDimension(R.dimen.gamekit_dimen_44dp))
            }
            else -> {
                translationX = when {
                    // notchWidth is still 0 here, so a left-side entry starts at 0 and is pushed
                    // past the cutout later in onAttachedToWindow.
                    MMKV.defaultMMKV().getInt(defaultX, 0) == 0 -> notchWidth.toFloat()
                    else -> screenWidth - resources.getDimension(R.dimen.gamekit_dimen_44dp)
                }
                // Converts the saved fraction back to pixels, e.g. 0.5 * 1080 = 540.
                translationY = MMKV.defaultMMKV().getFloat(defaultY, 0f) * screenHeight
            }
        }
        // Starts the 3-second idle timer as soon as the view is built.
        hide()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        when {
            // The cutout is read only in landscape on API 28+, and rootWindowInsets is only
            // available once the view is attached. If the entry sits inside the notch, it is moved
            // just past it.
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                val displayCutout = rootWindowInsets.displayCutout
                val rects = displayCutout?.boundingRects
                if (rects == null || rects.size == 0) return
                notchWidth = rects[0].width()
                if (translationX <= notchWidth) translationX = notchWidth.toFloat()
                mdebug("notchWidth $notchWidth")
            }
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // Touching a tucked entry first snaps it back fully visible at its edge.
        if (isHidden) resetViewLocal()
        event ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isTouch = true
                moveX = event.x
                moveY = event.y
                originX = event.rawX
                originY = event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                when {
                    // Once the summed raw x and y displacement reaches 5px, any open menu
                    // collapses at once so the buttons do not trail behind the drag.
                    abs(event.rawX - originX + event.rawY - originY) >= 5 -> {
                        when {
                            isOpen() -> resetButtonsLocal()
                        }
                    }
                }
                // x already includes translationX, so this adds the finger's shift since the
                // press. For example, a press at event.x 20 that is now at 35 moves the view 15px.
                translationX = x + (event.x - moveX)
                translationY = y + (event.y - moveY)

                when {
                    // The next four checks clamp the view inside the screen, using notchWidth on
                    // the left and the 44dp size on the right and bottom.
                    translationX < 0 + notchWidth -> translationX = 0f + notchWidth
                }

                when {
                    translationY < 0 -> translationY = 0f
                }
                when {
                    translationX > screenWidth - resources.getDimension(R.dimen.gamekit_dimen_44dp) -> translationX =
                        screenWidth - resources.getDimension(R.dimen.gamekit_dimen_44dp)
                }
                when {
                    translationY > screenHeight - resources.getDimension(R.dimen.gamekit_dimen_44dp) -> translationY =
                        screenHeight - resources.getDimension(R.dimen.gamekit_dimen_44dp)
                }
            }

            MotionEvent.ACTION_UP -> {
                isTouch = false
                isHidden = false
                var isClick = false
                when {
                    // On release the entry snaps to the nearer edge. With screenWidth 1920 and x
                    // 700, it moves by -700 + notchWidth to rest at notchWidth. Once the slide
                    // finishes, the idle timer restarts.
                    x >= 0 && x <= screenWidth / 2F -> {
                        FloatingEntryAnimation.moveByX(
                            this,
                            -x + notchWidth
                        ) {
                            hide()
                        }
                        MMKV.defaultMMKV().encode(defaultX, 0)
                    }

                    // Right-half release: the view moves so its right side meets the screen edge
                    // at screenWidth - width.
                    x >= screenWidth / 2F && x <= screenWidth -> {
                        FloatingEntryAnimation.moveByX(
                            this,
                            screenWidth - x - width
                        ) {
                            hide()
                        }
                        MMKV.defaultMMKV().encode(defaultX, 1)
                    }
                }
                // The height is saved as a fraction so it maps onto any screen height on the next
                // launch.
                MMKV.defaultMMKV().encode(defaultY, translationY / screenHeight)
                when {
                    abs(event.rawX - originX) + abs(event.rawY - originY) < 5 -> isClick = true
                }

                // Returning true for a drag consumes ACTION_UP, so the View never fires onClick. A
                // tap returns false, and normal click handling then calls onClick.
                return !isClick
            }
        }
        return false
    }

    fun registerOpenCallback(callback: () -> Unit) {
        openCallback = callback
    }

    fun addButton(floatingActionButton: ConstraintLayout) {
        floatingActionButtons.add(floatingActionButton)
    }

    fun setBackgroundView(bg: AppCompatImageView) {
        backgroundView = bg
    }

    /**
     * The menu counts as open while any one button is visible.
     */
    private fun isOpen(): Boolean = buttons.any { it.visibility == VISIBLE }

    /**
     * Stacks every button and the background on the entry, the starting point from which
     * slideButtons animates them outward.
     */
    private fun layoutButtons(x: Float, y: Float) {
        buttons.forEach { it.apply { translationX = x;translationY = y } }
        if (::backgroundView.isInitialized) {
            backgroundView.apply { translationX = x;translationY = y }
        }
    }

    /**
     * Taps within 600ms of the previous one are ignored. A visible entry toggles the menu; a
     * tucked one slides back by half its width toward the screen, undoes rotation and fade, and
     * restarts the timer.
     */
    override fun onClick(v: View?) {
        when {
            isFastClick() -> return
        }
        if (!isHidden) {
            openCallback?.invoke()
            slideButtons()
        } else {
            FloatingEntryAnimation.rotation(this, 0f)
            FloatingEntryAnimation.alpha(this, 1f)
            when {
                x < screenWidth / 2 -> {
                    FloatingEntryAnimation.moveByX(this, width / 2F) {
                        isHidden = false;hide()
                    }
                }
                else -> {
                    FloatingEntryAnimation.moveByX(this, -width / 2F) {
                        isHidden = false;hide()
                    }
                }
            }
        }
    }

    /**
     * Each call restarts the 3-second countdown, so only the most recent timer ever acts. It runs
     * on the main dispatcher because it touches views.
     */
    private fun hide() {
        if (::job.isInitialized) job.cancel()
        job = GlobalScope.launch(Dispatchers.Main) {
            this@FloatingEntryView.let { it.createJob() }
        }
    }

    /**
     * After 3 seconds, nothing happens if the entry is hidden or held. An open menu is collapsed
     * and the timer restarted. Otherwise the entry slides half its width off the nearer edge,
     * rotates ±90 degrees and fades to 0.5. isHidden is set only when the slide ends.
     */
    private suspend fun createJob() {
        delay(3000)
        when {
            (!isHidden && !isTouch) -> when {
                isOpen() -> {
                    resetButtonsLocal()
                    hide()
                }
                else -> {
                    when {
                        x < screenWidth / 2 -> {
                            FloatingEntryAnimation.moveByX(
                                this,
                                -width / 2F
                            ) {
                                isHidden = true
                            }
                            FloatingEntryAnimation.rotation(this, 90F)
                        }
                        else -> {
                            FloatingEntryAnimation.moveByX(
                                this,
                                width / 2F
                            ) {
                                isHidden = true
                            }
                            FloatingEntryAnimation.rotation(this, -90F)
                        }
                    }
                    FloatingEntryAnimation.alpha(this, .5F)
                }
            }
        }
    }

    /**
     * Collapses the menu instantly with no animation, putting the buttons back on the entry and
     * hiding them with the background.
     */
    private fun resetButtonsLocal() {
        layoutButtons(x, y)
        buttons.indices.forEach {
            buttons[it].visibility = GONE
        }
        backgroundView.visibility = GONE
    }

    /**
     * Restores a tucked entry at once without animation: rotation 0, full alpha, and flush with
     * its edge, or with the notch on the left.
     */
    private fun resetViewLocal() {
        rotation = 0F
        alpha = 1F
        isHidden = false
        translationX = when {
            x < screenWidth / 2 -> notchWidth.toFloat()
            else -> screenWidth.toFloat() - width
        }
    }

    /**
     * Toggles the menu; with no registered buttons it does nothing.
     */
    private fun slideButtons() {
        when {
            buttonSize == 0 -> return
        }
        // each button is placed one 0.9 * width step further from the entry
        val translateRadiusFactor = 0.9

        when {
            isOpen() -> {
                when {
                    x < screenWidth / 2 -> {
                        if (::backgroundView.isInitialized) {
                            // The background width is 260dp * (buttons + 1) / 6 in integer pixels.
                            // With 260dp at 780px and 3 buttons, that is 780 * 4 / 6 = 520, and
                            // closing shrinks it back to the 50dp width.
                            FloatingEntryAnimation.scaleX(
                                backgroundView,
                                resources.getDimension(R.dimen.gamekit_dimen_260dp)
                                    .toInt() * (buttonSize + 1) / 6,
                                resources.getDimension(R.dimen.gamekit_dimen_50dp).toInt(),
                                false
                            ) {
                                backgroundView.visibility = GONE
                            }
                        }
                        // Closing reverses each button's opening slide and sets it GONE when its
                        // animation ends. This branch then restarts the idle timer.
                        buttons.forEachIndexed { index, _ ->
                            FloatingEntryAnimation.moveByX(
                                buttons[index],
                                -(translateRadiusFactor * width * (index + 1)).toFloat()
                            ) {
                                buttons[index].visibility = GONE
                            }
                        }
                    }
                    else -> {
                        if (::backgroundView.isInitialized) {
                            FloatingEntryAnimation.scaleX(
                                backgroundView,
                                resources.getDimension(R.dimen.gamekit_dimen_260dp)
                                    .toInt() * (buttonSize + 1) / 6,
                                resources.getDimension(R.dimen.gamekit_dimen_50dp).toInt(),
                                true
                            ) {
                                backgroundView.visibility = GONE
                            }
                        }
                        buttons.forEachIndexed { index, _ ->
                            FloatingEntryAnimation.moveByX(
                                buttons[index],
                                (translateRadiusFactor * width * (index + 1)).toFloat()
                            ) {
                                buttons[index].visibility = GONE
                            }
                        }
                    }
                }
                hide()
            }
            else -> {
                when {
                    x < screenWidth / 2 -> {
                        // Opening from the left edge: buttons start stacked on the entry, become
                        // visible and slide right. With width 132, index 1 moves 0.9 * 132 * 2 =
                        // 237.6px.
                        layoutButtons(x, y)
                        if (::backgroundView.isInitialized) {
                            backgroundView.visibility = VISIBLE
                            FloatingEntryAnimation.scaleX(
                                backgroundView,
                                resources.getDimension(R.dimen.gamekit_dimen_50dp).toInt(),
                                resources.getDimension(R.dimen.gamekit_dimen_260dp)
                                    .toInt() * (buttonSize + 1) / 6,
                                false,
                                null
                            )
                        }
                        buttons.forEachIndexed { index, button ->
                            button.visibility = VISIBLE
                            FloatingEntryAnimation.moveByX(
                                button,
                                (translateRadiusFactor * width * (index + 1)).toFloat(),
                                null
                            )
                        }
                    }
                    else -> {
                        // Opening from the right edge mirrors the left case, with negative offsets
                        // so the buttons fan out toward the screen centre.
                        layoutButtons(x, y)
                        if (::backgroundView.isInitialized) {
                            backgroundView.visibility = VISIBLE
                            FloatingEntryAnimation.scaleX(
                                backgroundView,
                                resources.getDimension(R.dimen.gamekit_dimen_50dp).toInt(),
                                resources.getDimension(R.dimen.gamekit_dimen_260dp)
                                    .toInt() * (buttonSize + 1) / 6,
                                true,
                                null
                            )
                        }
                        buttons.forEachIndexed { index, button ->
                            button.visibility = VISIBLE
                            FloatingEntryAnimation.moveByX(
                                button,
                                -(translateRadiusFactor * width * (index + 1)).toFloat(),
                                null
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The time is recorded even when a tap is rejected, so steady rapid tapping stays blocked.
     * Taps at 0, 500 and 1000ms all fall under 600ms of the one before, so the second and third
     * are ignored.
     */
    private fun isFastClick(): Boolean {
        val currentTime: Long = System.currentTimeMillis()
        val isClick: Boolean
        isClick = currentTime - lastClickTime < clickDelayTime
        lastClickTime = currentTime
        return isClick
    }
}
