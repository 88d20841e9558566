/*
 * Base fragment for the login and bind screens: it styles each view and decides how back and close
 * leave the flow. onViewCreated applies the theme, loads a remote logo when the layout has one,
 * and consumes touches on the root view. It also wires the back and close icons. The back icon,
 * system back and close all funnel into one rule. When this is the only back-stack entry, the host
 * activity's pending static promise is rejected and the activity finishes. Otherwise only the top
 * fragment is popped.
 */
package games.damo.gamekit.android.fragment

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.velvanor.sdk.R
import games.damo.gamekit.android.activity.GameKitFragmentBindActivity
import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.ThemeUtil
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.PromiseInterface

open class GameKitBaseFragment : Fragment(), View.OnTouchListener {
    // The activity hosting this fragment, null while detached
    val lifecycleActivity: FragmentActivity?
        get() = activity

    /**
     * Subclasses call this first. Every layout must contain gamekit_back and gamekit_close,
     * because both are looked up and used without a null check.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ThemeUtil.refreshAllView(view)
        // logoImage is optional. The logo URL from remote config is loaded only when the view
        // exists and the fragment still has an activity.
        if (requireView().findViewById<ImageView>(R.id.logoImage) != null) {
            lifecycleActivity?.let {
                Glide.with(it)
                    .load(GameKitBridge.remoteConfig.loginPageLogo)
                    .into(requireView().findViewById<ImageView>(R.id.logoImage))
            }
        }
        // Because onTouch always returns true, taps on empty areas of this root are consumed and
        // do not reach views stacked beneath it in the container.
        view.setOnTouchListener(this)

        // A count of exactly 1 means this is the first fragment with nothing to return to, so the
        // back icon is hidden. System back still reaches back().
        if (parentFragmentManager.backStackEntryCount == 1) {
            requireView().findViewById<IconFontTextView>(R.id.gamekit_back).visibility = View.GONE
        } else {
            requireView().findViewById<IconFontTextView>(R.id.gamekit_back).visibility = View.VISIBLE
        }

        requireView().findViewById<IconFontTextView>(R.id.gamekit_back).setOnClickListener {
            back()
        }
        // The promise is rejected only while PENDING, so a promise that is already settled is left
        // alone. The activity finishes in every case, including hosts of neither type.
        requireView().findViewById<IconFontTextView>(R.id.gamekit_close).setOnClickListener {
            if (lifecycleActivity is GameKitFragmentLoginActivity) {
                if (GameKitFragmentLoginActivity.activityPromise.state == PromiseInterface.PromiseState.PENDING) {
                    GameKitFragmentLoginActivity.activityPromise.reject(Throwable("User close"))
                }
            } else if (lifecycleActivity is GameKitFragmentBindActivity) {
                if (GameKitFragmentBindActivity.activityPromise.state == PromiseInterface.PromiseState.PENDING) {
                    GameKitFragmentBindActivity.activityPromise.reject(Throwable("User close"))
                }
            }
            lifecycleActivity?.finish()
        }
    }

    /**
     * Only a count of exactly 1 is treated as the root and closes the activity. Any other count
     * pops one entry, returning to the previous fragment.
     */
    private fun back() {
        if (parentFragmentManager.backStackEntryCount == 1) {
            mdebug("GameKitBaseFragment -> activityPromise.reject -> User cancel")
            if (lifecycleActivity is GameKitFragmentLoginActivity) {
                if (GameKitFragmentLoginActivity.activityPromise.state == PromiseInterface.PromiseState.PENDING) {
                    GameKitFragmentLoginActivity.activityPromise.reject(Throwable("User close"))
                }
            } else if (lifecycleActivity is GameKitFragmentBindActivity) {
                if (GameKitFragmentBindActivity.activityPromise.state == PromiseInterface.PromiseState.PENDING) {
                    GameKitFragmentBindActivity.activityPromise.reject(Throwable("User close"))
                }
            }
            lifecycleActivity?.finish()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Registering with this fragment as the LifecycleOwner keeps the callback active only while
     * the fragment is started and removes it on destroy. The most recently added enabled callback
     * receives back presses first, so the fragment added last handles them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(
            true  // default to enabled
        ) {
            override fun handleOnBackPressed() {
                back()
            }
        }
        requireActivity().onBackPressedDispatcher
            .addCallback(this, callback)
    }
    /**
     * Returning true consumes every touch on the root view this listener is set on.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
