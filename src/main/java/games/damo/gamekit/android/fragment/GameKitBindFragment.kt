/*
 * Shows which sign-in platforms the current account has linked and lets the user link the rest.
 * Each time the fragment starts, getAccountInfo asks GameKitBridge.baseGameKit for the platform
 * connection list and collects it through the promise callbacks. Once the promise settles, it
 * hands the list to refreshUI on the UI thread. refreshUI rebuilds the screen: email and phone
 * update fixed rows, while every other platform gets an inflated icon button placed in the
 * connected or unconnected strip. Navigation from unlinked entries is delegated to the host
 * GameKitFragmentBindActivity.
 */
package games.damo.gamekit.android.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.velvanor.sdk.R

import games.damo.gamekit.android.activity.GameKitFragmentBindActivity
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.PlatformFilter
import games.damo.gamekit.entities.PlatformConnectionInfo
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.logging.mdebug

class GameKitBindFragment : GameKitBaseFragment() {
    /**
     * Assigned in onCreate by casting the host activity, so the fragment must be hosted by a
     * GameKitFragmentBindActivity or that cast throws; it is used both for runOnUiThread and for
     * the bind/connect navigation calls.
     */
    private lateinit var gameKitFragmentBindActivity: GameKitFragmentBindActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameKitFragmentBindActivity = lifecycleActivity as GameKitFragmentBindActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.gamekit_bind_fragment, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // Fetching in onStart rather than onViewCreated makes the list reload whenever the
        // fragment becomes visible again, for example after coming back from a bind page.
        getAccountInfo()

    }


    fun getAccountInfo() {
        // Declared as var because += on a read-only List produces a new list that is reassigned;
        // the callbacks below capture this variable.
        var unityGamekitInfo: List<PlatformConnectionInfo> = ArrayList()
        val promise = GameKitBridge.baseGameKit.fetchTotalConnectPlatforms()
        // Only the success path appends results, so on failure the list stays empty and the
        // otherwise callback merely logs.
        promise.then {
            unityGamekitInfo += it

            mdebug(
                "getUserPlatformConnects -> then -> " + unityGamekitInfo.size + " -> " + Thread.currentThread().name
            )
        }
        promise.otherwise {
            mdebug("getUserPlatformConnects -> otherwise -> " + it.message + " -> " + Thread.currentThread().name)
        }
        // eventually runs after either outcome, so refreshUI is always called, with an empty list
        // if the fetch failed. The view null check guards against the callback arriving after the
        // view is destroyed, since refreshUI relies on requireView, which would throw.
        promise.eventually {
            gameKitFragmentBindActivity.runOnUiThread {
                if (view != null) refreshUI(unityGamekitInfo)
            }
        }
    }

    private fun refreshUI(info: List<PlatformConnectionInfo>) {
        // Clearing both strips first keeps repeated refreshes from stacking duplicate buttons.
        requireView().findViewById<LinearLayout>(R.id.gamekit_connected_content).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.gamekit_unconnected_content).removeAllViews()

        info.forEach {
            if (it.platform == RevealedPlatform.EMAIL) {
                // A null or empty uuid is treated as "not linked"; any non-empty uuid means linked
                // and the nickname is shown instead of the prompt.
                if (TextUtils.isEmpty(it.uuid)) {
                    requireView().findViewById<AppCompatTextView>(R.id.gamekit_bind_email).text =
                        lifecycleActivity!!.getString(R.string.gamekit_connect_email)
                    requireView().findViewById<LinearLayout>(R.id.gamekit_login_with_email)
                        .setOnClickListener {
                            gameKitFragmentBindActivity.toBindEmail()
                        }
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.gamekit_bind_email).text =
                        it.nickname
                    // The empty listener replaces one set by an earlier refresh while unlinked, so
                    // a row that became linked stops navigating to the bind page.
                    requireView().findViewById<LinearLayout>(R.id.gamekit_login_with_email)
                        .setOnClickListener {
                            // no action for a bound account
                        }
                }
            } else if (it.platform == RevealedPlatform.PHONE) {
                if (TextUtils.isEmpty(it.uuid)) {
                    requireView().findViewById<AppCompatTextView>(R.id.gamekit_bind_phone).text =
                        lifecycleActivity!!.getString(R.string.gamekit_connect_phone)
                    requireView().findViewById<LinearLayout>(R.id.gamekit_login_with_phone)
                        .setOnClickListener {
                            gameKitFragmentBindActivity.toBindPhone()
                        }
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.gamekit_bind_phone).text =
                        it.nickname
                    requireView().findViewById<LinearLayout>(R.id.gamekit_login_with_phone)
                        .setOnClickListener {
                            // no action for a bound account
                        }
                }
            } else {
                // Every platform other than email and phone gets a freshly inflated button view of
                // its own.
                val buttonView =
                    LayoutInflater.from(lifecycleActivity).inflate(R.layout.gamekit_platform_button, null)
                // The drawable name is the prefix plus the platform's platform string; DEVICE uses
                // a fixed icon name instead.
                val iconName = if (RevealedPlatform.DEVICE != it.platform) StringBuffer()
                    .append("gamekit_common_logo_").append(it.platform.platform).toString()
                else
                    "gamekit_float_icon"
                // getIdentifier returns 0 when no drawable by that name exists, in which case the
                // button keeps the background from its layout.
                val imageId =
                    resources.getIdentifier(iconName, "drawable", lifecycleActivity!!.packageName)
                buttonView.findViewById<Button>(R.id.gamekit_platfrom_button).apply {
                    if (imageId != 0) {
                        background =
                            ContextCompat.getDrawable(lifecycleActivity!!, imageId)
                    }
                }
                if (TextUtils.isEmpty(it.uuid)) {
                    // The 12dp left margin is added only when the strip already holds a child, so
                    // the first button sits flush and later ones are spaced. For example, the
                    // third added button sees childCount 2 and gets the margin. Filtered-out
                    // buttons are never added, so they do not count.
                    if (requireView().findViewById<LinearLayout>(R.id.gamekit_unconnected_content).childCount >= 1) {
                        val layoutParams = buttonView.findViewById<Button>(
                            R.id.gamekit_platfrom_button
                        ).layoutParams as LinearLayout.LayoutParams
                        layoutParams.leftMargin =
                            lifecycleActivity!!.resources.getDimension(R.dimen.gamekit_dimen_12dp)
                                .toInt()
                        buttonView.findViewById<Button>(
                            R.id.gamekit_platfrom_button
                        ).layoutParams = layoutParams
                    }
                    // The click lambda names its own parameter _, so it refers to the forEach item
                    // and opens that platform's connect page.
                    buttonView.findViewById<Button>(R.id.gamekit_platfrom_button)
                        .setOnClickListener { _ ->
                            gameKitFragmentBindActivity.toConnectPage(it.platform)
                        }
                    // The button is built for every platform but added only when
                    // PlatformFilter.filter returns true for it.
                    if (PlatformFilter.filter(it.platform)) {
                        requireView().findViewById<LinearLayout>(R.id.gamekit_unconnected_content)
                            .addView(
                                buttonView
                            )
                    }
                } else {
                    if (requireView().findViewById<LinearLayout>(R.id.gamekit_connected_content).childCount >= 1) {
                        val layoutParams = buttonView.findViewById<Button>(
                            R.id.gamekit_platfrom_button
                        ).layoutParams as LinearLayout.LayoutParams
                        layoutParams.leftMargin =
                            lifecycleActivity!!.resources.getDimension(R.dimen.gamekit_dimen_12dp)
                                .toInt()
                        buttonView.findViewById<Button>(
                            R.id.gamekit_platfrom_button
                        ).layoutParams = layoutParams
                    }
                    if (PlatformFilter.filter(it.platform)) {
                        requireView().findViewById<LinearLayout>(R.id.gamekit_connected_content)
                            .addView(
                                buttonView
                            )
                    }
                }
            }
        }

        // The phone row is hidden when the filter rejects PHONE; the email row has no equivalent
        // check.
        if(!PlatformFilter.filter(RevealedPlatform.PHONE)){
            requireView().findViewById<LinearLayout>(R.id.gamekit_login_with_phone)
                .visibility = View.GONE
        }

        // Each section's container is hidden when its strip ended up with no buttons after the
        // loop.
        if (requireView().findViewById<LinearLayout>(R.id.gamekit_connected_content).childCount <= 0) {
            requireView().findViewById<RelativeLayout>(R.id.gamekit_connected_parent)
                .visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.gamekit_connected_parent)
                .visibility = View.VISIBLE
        }

        if (requireView().findViewById<LinearLayout>(R.id.gamekit_unconnected_content).childCount <= 0) {
            requireView().findViewById<RelativeLayout>(R.id.gamekit_unconnected_parent)
                .visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.gamekit_unconnected_parent)
                .visibility = View.VISIBLE
        }


        // The divider between the sections appears only when both strips have at least one button.
        if(!(requireView().findViewById<LinearLayout>(R.id.gamekit_connected_content).childCount > 0
                    && requireView().findViewById<LinearLayout>(R.id.gamekit_unconnected_content).childCount > 0)){
            requireView().findViewById<View>(R.id.gamekit_bind_divider).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.gamekit_bind_divider).visibility = View.VISIBLE
        }
    }


}
