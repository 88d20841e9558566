/*
 * Reads the device's physical display size and converts between dp, sp and pixel units. Every
 * member is a static helper in the companion object, with no shared state. Width and height both
 * go through getOutPoint, which picks the display API by platform level.
 */
package games.damo.gamekit.android.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

@Suppress("unused")
class DisplayUtil {
	companion object {
		/**
		 * 获取屏幕的真实显示参数
		 */
		fun getDisplayMetrics(activity : Activity) : DisplayMetrics{
			val metrics = DisplayMetrics()
			// From Android R the activity's own display is used, and the double-bang throws if the
			// activity has none. Older levels use the window manager's default display.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				activity.display!!.getRealMetrics(metrics)
			} else {
				activity.windowManager.defaultDisplay.getRealMetrics(metrics)
			}
			return metrics
		}
		
		/**
		 * 获取屏幕宽度
		 */
		fun getScreenWidth(context: Context) : Int{
			return  getOutPoint(context).x
		}
		
		/**
		 * 获取屏幕高度
		 */
		fun getScreenHeight(context: Context) : Int{
			return  getOutPoint(context).y
		}
		
		private fun getOutPoint(context: Context) : Point{
			val point = Point()
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context is Activity) {
				context.display!!.getRealSize(point)
			} else {
				context.getSystemService(Context.WINDOW_SERVICE).let { it as WindowManager }.also {
					it.defaultDisplay.getRealSize(point)
				}
			}
			return point
		}
		
		/**
		 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
		 */
		fun dip2px(dipValue: Float, scale: Float): Int {
			// Adding 0.5 before truncation rounds positive input to the nearest integer. For
			// example, 10 dp at scale 2.75 gives 27.5 + 0.5 = 28 px.
			return (dipValue * scale + 0.5f).toInt()
		}

		/**
		 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
		 */
		fun px2dip(pxValue: Float, scale: Float): Int {
			return (pxValue / scale + 0.5f).toInt()
		}

		/**
		 * 将px值转换为sp值
		 */
		fun px2sp(pxValue: Float, fontScale: Float): Int {
			return (pxValue / fontScale + 0.5f).toInt()
		}

		/**
		 * 将sp值转换为px值
		 */
		fun sp2px(spValue: Float, fontScale: Float): Int {
			return (spValue * fontScale + 0.5f).toInt()
		}
	}
}
