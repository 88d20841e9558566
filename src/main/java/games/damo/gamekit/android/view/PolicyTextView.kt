/*
 * Turns a sentence into text whose terms-of-service and privacy-policy phrases are tappable links
 * that open GameKitWebActivity at the matching URL. setContent looks up both localized phrases and
 * finds each one in the given string. Over each phrase it finds, it adds a click span and a span
 * in the theme color. ClickSpan carries the URL and, when tapped, starts the web activity from the
 * current activity.
 */
package games.damo.gamekit.android.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.velvanor.sdk.R

import games.damo.gamekit.WebURLKit
import games.damo.gamekit.android.activity.GameKitWebActivity
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.logging.mdebug

class PolicyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Only the first occurrence of each phrase is linked, and a phrase missing from allString
     * stays plain. Any exception is caught and printed before text is assigned, so the view keeps
     * its previous text. One example is Color.parseColor rejecting the theme color.
     */
    fun setContent(allString: String) {
        try {
            val termsString = resources.getString(R.string.gamekit_terms_service)
            val privacyString = resources.getString(R.string.gamekit_privacy_policy)
            mdebug("$allString $termsString $privacyString")
            val spannableString = SpannableString(allString)

            val serviceIdx = spannableString.toString().indexOf(termsString)
            mdebug("service ${allString.length} $serviceIdx ${termsString.length}")
            if (serviceIdx > -1) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps characters inserted at either edge outside the
                // span.
                spannableString.setSpan(
                    ClickSpan(WebURLKit.termsServiceUrl),
                    serviceIdx,
                    serviceIdx + termsString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                spannableString.setSpan(
                    ForegroundColorSpan(
                        Color.parseColor(
                            GameKitBridge.remoteConfig.gameTheme.textButton.textColor.light
                        )
                    ),
                    serviceIdx,
                    serviceIdx + termsString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Searched in the same string, so the policy link is found whether or not the terms
            // phrase matched.
            val policyIdx = spannableString.toString().indexOf(privacyString)
            mdebug("policy ${allString.length} $policyIdx ${privacyString.length}")
            if (policyIdx > -1) {
                spannableString.setSpan(
                    ClickSpan(WebURLKit.privacyPolicyUrl),
                    policyIdx,
                    policyIdx + privacyString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(
                        Color.parseColor(
                            GameKitBridge.remoteConfig.gameTheme.textButton.textColor.light
                        )
                    ),
                    policyIdx,
                    policyIdx + privacyString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            text = spannableString
            // Without LinkMovementMethod, the ClickableSpans would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    inner class ClickSpan(var url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Starts the activity from ActivityUtil's current activity rather than from the view's
            // own context.
            GameKitWebActivity.startSelf(ActivityUtil.getCurrentActivity(), url)
        }
    }
}
