package games.damo.gamekit.android.activity

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.velvanor.sdk.R
import games.damo.gamekit.android.utils.LanguageUtil
import games.damo.gamekit.android.utils.ThemeUtil

/**
 * Base of the SDK's screens: the SDK language, the theme colours, the common toolbar and a loading overlay.
 */
open class GameKitBaseActivity : AppCompatActivity() {

    var toolbar: Toolbar? = null

    // Loading overlay, created on first use
    var dialog: Dialog? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ThemeUtil.refreshAllView(findViewById<View>(android.R.id.content))
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    /** Shows or hides the loading overlay; may be called from any thread. */
    fun isShowLoadingOverlay(show: Boolean) {
        runOnUiThread {
            if (!show) {
                dialog?.dismiss()
            } else if (!isFinishing && !isDestroyed) {
                val overlay = dialog ?: Dialog(this, R.style.progress_dialog).apply {
                    setContentView(ProgressBar(this@GameKitBaseActivity))
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    setOnKeyListener(GameKitBaseActivityShowLoadingOverlayBackKeyBlocker)
                }
                dialog = overlay
                if (!overlay.isShowing) overlay.show()
            }
        }
    }

    /** Sets up the layout's toolbar: title, back icon (0 = none); the icon runs [onBack], or the back action. */
    fun initializeToolBar(
        title: String,
        onBack: (() -> Unit)?,
        backIconRes: Int = R.drawable.gamekit_common_head_back_new_black
    ) {
        val bar = findViewById<Toolbar>(R.id.gamekit_common_action_toolbar)
        toolbar = bar
        bar.title = title
        if (backIconRes == 0) bar.navigationIcon = null else bar.setNavigationIcon(backIconRes)
        bar.setNavigationOnClickListener { if (onBack != null) onBack() else onBackPressed() }
    }

    fun initializeToolBar(title: String, onBack: () -> Unit) =
        initializeToolBar(title, onBack, R.drawable.gamekit_common_head_back_new_black)

    fun initializeRightTextForToolbar(text: String, onClick: () -> Unit) =
        addToToolbarEnd(TextView(this).apply { this.text = text }, onClick)

    fun initializeRightButtonForToolbar(iconRes: Int, onClick: () -> Unit) =
        addToToolbarEnd(ImageView(this).apply { setImageResource(iconRes) }, onClick)

    private fun addToToolbarEnd(view: View, onClick: () -> Unit) {
        val padding = (12 * resources.displayMetrics.density).toInt()
        view.setPadding(padding, 0, padding, 0)
        view.setOnClickListener { onClick() }
        findViewById<Toolbar>(R.id.gamekit_common_action_toolbar).addView(
            view,
            Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END or Gravity.CENTER_VERTICAL
            )
        )
    }

    fun setTiTleBgColor(color: Int) {
        findViewById<Toolbar>(R.id.gamekit_common_action_toolbar).setBackgroundColor(color)
    }

    fun setCenterTitleForToolbar(@StringRes res: Int) {
        findViewById<TextView>(R.id.gamekit_common_head_title_center).apply {
            setText(res)
            visibility = View.VISIBLE
        }
    }

    fun setCenterTitleColor(color: Int) {
        findViewById<TextView>(R.id.gamekit_common_head_title_center).setTextColor(color)
    }
}
