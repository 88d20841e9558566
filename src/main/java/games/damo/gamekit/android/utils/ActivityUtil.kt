/*
 * Stateless Activity and Window helpers kept in a companion object. They cover fullscreen and
 * translucent system bars, pinning the orientation to the current rotation, navigation bar
 * detection and height, a blocking progress dialog, keyboard hiding and package presence checks.
 * The navigation bar checks combine framework resources with reflective reads of a system property
 * and of DecorView fields. When those reads fail, the checks fall back to defaults.
 */
package games.damo.gamekit.android.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar

import com.velvanor.sdk.R

class ActivityUtil {
    companion object {
        /**
         * 设置全屏（隐藏状态栏）
         */
        fun setFullScreen(activity: Activity) {
            // 隐藏状态栏
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val decorView = activity.window.decorView
            // LAYOUT_FULLSCREEN lets content draw under the status bar and FULLSCREEN hides it;
            // the assignment replaces any systemUiVisibility flags set before.
            val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            decorView.systemUiVisibility = uiOptions
        }

        /**
         * 设置沉浸式（状态栏透明）
         */
        fun setTranslucent(activity: Activity) {
            // The status bar color is only drawn while system bar backgrounds are enabled and
            // translucent status is cleared, so these flags must be set before the color; the
            // navigation bar stays translucent.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            activity.window.statusBarColor = Color.TRANSPARENT
        }

        // 根据系统设置界面屏幕方向，保持原屏幕方向
        fun setScreenOrientation(activity: Activity) {
            try {
                // Requesting the orientation the screen already has pins it there, so later sensor
                // rotation no longer turns the activity; a missing display throws inside and is
                // only printed.
                activity.requestedOrientation = getCurrentOrientation(activity)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // 当前屏幕方向
        private fun getCurrentOrientation(activity: Activity): Int {
            // Throws NullPointerException when the activity has no display, which
            // setScreenOrientation absorbs.
            val rotation = activity.display!!.rotation // 系统旋转方向
            val requestedOrientation =
                activity.requestedOrientation // 当前屏幕模式：竖屏（ActivityInfo.SCREEN_ORIENTATION_PORTRAIT）、横屏（ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE）、用户手机竖屏横屏自动切换（ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR）
            var orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // Example: a requested PORTRAIT stays portrait at any rotation; with FULL_SENSOR and
            // ROTATION_90 the result is LANDSCAPE, and ROTATION_0 always gives portrait.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || rotation == Surface.ROTATION_0) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                when (rotation) {
                    Surface.ROTATION_90 -> orientation =
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_180 -> orientation =
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    Surface.ROTATION_270 -> orientation =
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                }
            }
            return orientation
        }

        //是否有虚拟按键
        private fun checkDeviceHasNavigationBar(context: Context): Boolean {
            val res = context.resources
            // A missing framework resource leaves the default of false.
            val resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android")
            var hasNavigationBar = false
            if (resourceId > 0) {
                hasNavigationBar = res.getBoolean(resourceId)
            }
            try {
                val sv = Class.forName("android.os.SystemProperties")
                val m = sv.getMethod("get", String::class.java)
                // The system property overrides the resource: "1" forces false, "0" forces true,
                // and any other value or reflection failure keeps the resource result.
                val navBarOverride = m.invoke(sv, "qemu.hw.mainkeys") as String
                if ("1" == navBarOverride) {
                    hasNavigationBar = false
                } else if ("0" == navBarOverride) {
                    hasNavigationBar = true
                }
            } catch (e: Exception) {
            }
            return hasNavigationBar
        }

        // 判断是否弹出底部导航栏
        fun isNavigationBarVisible(window: Window): Boolean {
            val show = booleanArrayOf(false, false)

            // 全面屏手势底部导航栏判断方式
            val lp = window.attributes
            show[0] = (lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN
            val vis = lp.systemUiVisibility or window.decorView.windowSystemUiVisibility
            val gestureHide = (vis and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
            val gesturePersist =
                (lp.flags and WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0
            // The gesture check counts the bar as shown only when HIDE_NAVIGATION is absent from
            // both the window attributes and the decor view, and the window draws system bar
            // backgrounds.
            show[1] = gestureHide && gesturePersist

            // 非全面屏底部导航栏判断
            val decorView = window.decorView
            val decorViewClazz: Class<*> = decorView.javaClass
            var bottom = 0
            try {
                // The DecorView fields are hidden, so they are read by reflection; on any failure
                // the inset stays 0, which makes the result false.
                val field = decorViewClazz.getDeclaredField("mLastBottomInset")
                field.isAccessible = true
                bottom = field.getInt(decorView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var right = 0
            try {
                val field = decorViewClazz.getDeclaredField("mLastRightInset")
                field.isAccessible = true
                right = field.getInt(decorView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var left = 0
            try {
                val field = decorViewClazz.getDeclaredField("mLastLeftInset")
                field.isAccessible = true
                left = field.getInt(decorView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // In landscape the bar can sit at a side, so a side inset stands in for the bottom
            // one; for example, bottom 0 and right 126 give bottom 126, and the check passes.
            if (bottom == 0 && right > 0) {
                bottom = right
            }
            if (bottom == 0 && left > 0) {
                bottom = left
            }
            show[1] = show[1] && bottom > 0
            return show[1]
        }

        // 获取导航栏高度
        fun getNavigationBarHeight(context: Context): Int {
            var navigationBarHeight = 0
            // Returns 0 when no bar is detected or the framework dimen is missing; the value is
            // the configured height in pixels, not what is visible now.
            if (checkDeviceHasNavigationBar(context)) {
                val resources: Resources = context.resources
                val resourceId = resources.getIdentifier(
                    "navigation_bar_height",
                    "dimen", "android"
                )
                if (resourceId > 0) {
                    navigationBarHeight = resources.getDimensionPixelSize(resourceId)
                }
            }
            return navigationBarHeight
        }

        fun getCurrentActivity(): Activity {
            // Returns whatever activity GameKitBridge holds at the moment of the call.
            return GameKitBridge.currentActivity
        }

        // 显示不可取消的等待对话框，拦截返回键
        fun createAndShowWaitDialog(activity: Activity): Dialog? {
            // Returns null for a restricted or finishing activity, so callers must null-check and
            // dismiss the dialog themselves.
            if (!activity.isRestricted && !activity.isFinishing) {
                val dialog = Dialog(activity, R.style.progress_dialog)
                val progressBar = ProgressBar(activity)
                dialog.setContentView(progressBar)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                // Consuming the back key means only dismiss() closes the dialog; other keys go to
                // default handling.
                dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return@OnKeyListener true
                    }
                    false
                })
                dialog.show()
                return dialog
            }
            return null
        }

        fun hideSoftKeyboard(context: Activity) {
            // Without a focused view there is no window token to hide input from, so nothing
            // happens.
            val focusedView = context.currentFocus
            if (focusedView != null) {
                val inputManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    focusedView.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }

        // 检测第三方应用程序是否被安装
        fun checkAppInstalled(context: Context, pkgName: String): Boolean {
            var packageInfo: PackageInfo? = null
            try {
                // An unknown package is logged and reported as false; other exceptions propagate
                // to the caller.
                packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            if (packageInfo == null) {
                return false
            }
            return true
        }
    }
}
