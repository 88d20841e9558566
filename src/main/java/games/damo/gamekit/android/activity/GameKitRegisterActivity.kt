/*
 * Shows the registration screen and reports its outcome to the launching activity through
 * setResult. onCreate picks a portrait or landscape header, then gives the embedded LoginView a
 * SubmitListener. That listener's callbacks drive the loading overlay and, on success, return
 * Constant.SUCCESS and close the screen. buttonOnClick switches the LoginView between
 * email-password and phone-code registration, and a back press returns Constant.CANCEL.
 */
package games.damo.gamekit.android.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.velvanor.sdk.R

import games.damo.gamekit.android.utils.Constant
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.LoginView
import games.damo.gamekit.entities.Player

class GameKitRegisterActivity : GameKitBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gamekit_register)

        //init toolbar
        initializeToolBar("", null, R.drawable.gamekit_common_head_back_black)

        // Portrait uses a transparent title bar with the large logo block. Landscape instead puts
        // the company name and the small logo in the title bar.
        val configuration = resources.configuration
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTiTleBgColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.gamekit_title_logo).visibility = View.GONE
            findViewById<LinearLayout>(R.id.gamekit_logo_parent).visibility = View.VISIBLE
        } else {
            setCenterTitleForToolbar(R.string.gamekit_company_name)
            setTiTleBgColor(getColor(R.color.gamekit_color_title_bg_e5ebf6))
            setCenterTitleColor(getColor(R.color.gamekit_color_logo))
            findViewById<ImageView>(R.id.gamekit_title_logo).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.gamekit_logo_parent).visibility = View.GONE
            // Both method selectors are hidden in landscape, so the registration method cannot be
            // switched in that orientation.
            findViewById<AppCompatTextView>(R.id.gamekit_register_select_email).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.gamekit_register_select_phone).visibility = View.GONE
        }

        val registerView = findViewById<LoginView>(R.id.gamekit_register_loginview)
        registerView.setRegisterType(object : LoginView.SubmitListener<Player> {
            // prepare and eventually bracket each submit: the overlay is shown when a submit
            // starts and hidden after it ends, whatever the outcome.
            override fun prepare() {
                isShowLoadingOverlay(true)
            }

            override fun then(t: Player) {
                ToastUtil.showL(R.string.gamekit_regist_success)
                val data = Intent().putExtra("", "")
                // SUCCESS is set before finish so the launching activity receives it.
                setResult(Constant.SUCCESS, data)
                finish()
            }

            override fun eventually() {
                // Wrapped in runOnUiThread so the overlay is hidden on the main thread, whichever
                // thread calls eventually.
                runOnUiThread { isShowLoadingOverlay(false) }
            }

            override fun otherwise(throwable: Throwable) {

            }
        })
    }

    /**
     * The two selectors act as a toggle: tapping one hides it, shows the other and switches the
     * LoginView to the method just chosen. The visible selector therefore always offers the method
     * not in use.
     */
    fun buttonOnClick(v: View) {
        when (v.id) {
            R.id.gamekit_register_select_email -> {
                findViewById<AppCompatTextView>(R.id.gamekit_register_select_email).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.gamekit_register_select_phone).visibility = View.VISIBLE
                findViewById<LoginView>(R.id.gamekit_register_loginview).setUIType(LoginView.BehaviorType.REGISTER, LoginView.PlatformType.EMAIL_PASSWORD)
            }

            R.id.gamekit_register_select_phone -> {
                findViewById<AppCompatTextView>(R.id.gamekit_register_select_email).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.gamekit_register_select_phone).visibility = View.GONE
                findViewById<LoginView>(R.id.gamekit_register_loginview).setUIType(LoginView.BehaviorType.REGISTER, LoginView.PlatformType.PHONE_CODE)
            }
        }
    }

    override fun onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity. A result
        // set after that point is not delivered.
        setResult(Constant.CANCEL, Intent().putExtra("", ""))
        super.onBackPressed()
    }
}
