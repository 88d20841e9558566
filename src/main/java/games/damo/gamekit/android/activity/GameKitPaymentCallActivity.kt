/*
 * Runs a single product purchase inside its own activity and hands the outcome back through a
 * promise. startSelf stores a fresh promise in the companion, launches the activity with the
 * product id and extension as extras, and returns that promise. onCreate reads the extras, starts
 * the purchase, resolves or rejects the stored promise, then finishes.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.velvanor.sdk.R
import games.damo.gamekit.android.utils.CallbackManager
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.payment.entities.PurchaseEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class GameKitPaymentCallActivity : GameKitBaseActivity() {

    private var gameProductId: String = ""
    private var gameExtension: String = ""

    companion object {
        lateinit var activityPromise: Promise<PurchaseResult>

        fun startSelf(activity: Activity,
                      productId: String,
                      extensionParam: String?): PromiseInterface<PurchaseResult> {
            // Shared across calls: each call replaces the stored promise, and onCreate settles
            // whichever promise is stored at that time.
            activityPromise = Promise()
            // Start
            val intent = Intent()
                .setClass(activity, GameKitPaymentCallActivity::class.java)
                .putExtra("gameProductId", productId)
                .putExtra("gameExtension", extensionParam)
            activity.startActivity(intent)
            return activityPromise
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString returns the empty-string default when the key is absent or holds null, so a
        // null extensionParam becomes an empty string; only a missing extras Bundle throws.
        gameProductId = intent.extras?.getString("gameProductId", "") ?: throw NullPointerException()
        gameExtension = intent.extras?.getString("gameExtension", "") ?: throw NullPointerException()
        setContentView(R.layout.gamekit_empty)

        // Purchase
        isShowLoadingOverlay(true)
        val task = GameKitBridge.baseGameKit.purchase(PaymentPackage(gameProductId).apply {
            this.extensionParam = gameExtension
        }, PurchaseEvent.DELIVERED)
        task.then { result ->
            activityPromise.resolve(result!!)
        }
        task.otherwise { throwable ->
            activityPromise.reject(throwable)
        }
        // Clears the overlay and closes the activity whether the purchase succeeded or failed.
        task.eventually {
            isShowLoadingOverlay(false)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results of activities started during the purchase to CallbackManager.
        CallbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
