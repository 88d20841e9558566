/*
 * Shows a share chooser or shares straight to one social platform, then reports the outcome both
 * through a promise and through the shareFinished background event. Callers go through startSelf,
 * which stores the contents and a fresh promise in companion state before launching the activity.
 * onCreate then either shares the only item at once or shows one button per platform present, and
 * share routes the selected content to a per-platform method. Facebook, Twitter and the VK login
 * path settle later in onActivityResult or SDK callbacks, while Instagram and the failure paths
 * settle the promise immediately, and most settling paths then call finish.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.FileProvider

import com.velvanor.sdk.R
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback

import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.Constant
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.utils.VKWallPostCommand
import games.damo.gamekit.entities.ShareContent
import games.damo.gamekit.entities.SocialPlatform
import games.damo.gamekit.events.ShareFinishedEvent
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

import java.io.File
import java.net.MalformedURLException
import java.net.URL

/**
 * Only one share flow is tracked at a time, because the contents and the promise live in the
 * companion and every startSelf call overwrites both.
 */
class GameKitShareActivity : GameKitBaseActivity() {
    companion object {
        /**
         * These request codes let onActivityResult tell results apart; the VK code is used for the
         * login activity started before posting, not for the post itself.
         */
        const val REQUEST_CODE_SHARE_VK = 20002
        const val REQUEST_CODE_SHARE_TWITTER = 20003
        /**
         * Being lateinit, reading this before any startSelf call throws
         * UninitializedPropertyAccessException, so onCreate relies on startSelf having run earlier
         * in the same process.
         */
        private lateinit var shareContents : Array<ShareContent>
        /**
         * Every outcome path in the activity resolves or rejects whichever instance is stored here
         * at that moment.
         */
        private var activityPromise : Promise<SocialPlatform> = Promise()

        fun startSelf(activity: Activity, contents : Array<ShareContent>) : PromiseInterface<SocialPlatform> {


            // A new promise is stored before launching, so the activity settles the promise
            // returned by this call; a promise handed out by an earlier call is left as it was.
            activityPromise = Promise<SocialPlatform>()

            Companion.shareContents = contents
            // 跳转到自己的activity
            val intent = Intent(activity, GameKitShareActivity::class.java)
            // The activity is started without a result request, so the caller learns the outcome
            // only through the returned promise.
            activity.startActivity(intent)


            // 返回promise
            return activityPromise
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With one item the layout is never set and sharing begins at once; with, say, a FACEBOOK
        // and a VK item, the chooser shows exactly those two buttons.
        if (shareContents.size == 1) {

            selectedShareContent =  shareContents[0]

            this.share()


        } else {
            setContentView(R.layout.gamekit_share)

            // Several items for the same platform just make the same button visible again;
            // platforms outside the four cases leave every button as the layout defines it.
            shareContents.forEach {
                when (it.platform) {
                    SocialPlatform.FACEBOOK -> {
                        findViewById<Button>(R.id.share_facebook).visibility = View.VISIBLE
                    }
                    SocialPlatform.INSTAGRAM -> {
                        findViewById<Button>(R.id.share_instagram).visibility = View.VISIBLE
                    }
                    SocialPlatform.TWITTER -> {
                        findViewById<Button>(R.id.share_twitter).visibility = View.VISIBLE
                    }
                    SocialPlatform.VK -> {
                        findViewById<Button>(R.id.share_vk).visibility = View.VISIBLE
                    }
                    else -> {

                    }
                }
            }

        }

    }

    /**
     * Dispatches on the platform of selectedShareContent; a null selection rejects the promise and
     * finishes instead of sharing.
     */
    private fun share() {
        selectedShareContent?.let {
            when (it.platform) {
                SocialPlatform.FACEBOOK -> {
                    shareFaceBook()
                }
                SocialPlatform.INSTAGRAM -> {
                    shareInstagram()
                }
                SocialPlatform.TWITTER -> {
                    shareTwitter()
                }
                SocialPlatform.VK -> {
                    shareVK()
                }
                else -> {
                    // For a platform with no share method, a failed event is emitted, the promise
                    // is rejected and the activity closes.
                    mdebug("GameKitShareActivity unrealized ${selectedShareContent!!.platform} platform")


                    // 抛出事件
                    GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(selectedShareContent!!.platform, false))
                    activityPromise.reject(Throwable("unrealized ${selectedShareContent!!.platform} platform"))

                    finish()
                }
            }
        } ?: run {
            // This null-selection path rejects and finishes without emitting a shareFinished
            // event.
            mdebug("GameKitShareActivity unrealized platform")


            activityPromise.reject(Throwable("unrealized platform"))

            finish()
        }


    }

    /**
     * Set in shareFaceBook and read in onActivityResult only when the selected platform is
     * FACEBOOK, so it is initialized by the time it is used.
     */
    private lateinit var callbackManager: CallbackManager


    /**
     * Stays null until onCreate or a chooser button picks an item; share, onBackPressed and
     * onActivityResult all read it.
     */
    private var selectedShareContent : ShareContent? = null

    /**
     * Back is reported as a failed share; when nothing was chosen yet, the event carries FACEBOOK
     * as its platform.
     */
    override fun onBackPressed() {

        // 抛出事件
        GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(selectedShareContent?.platform ?: SocialPlatform.FACEBOOK, false))
        activityPromise.reject(Throwable("User cancel"))

        super.onBackPressed()
    }

    /**
     * Clicks on the chooser background view or the cancel button count as a cancel, reported with
     * FACEBOOK as the platform; each platform button selects content and starts sharing.
     */
    fun onClick(v: View) {

        when (v.id) {
            R.id.view_parent,
            R.id.cancel_button -> {
                GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.FACEBOOK, false))

                activityPromise.reject(Throwable("User cancel"))
                finish()
            }
            R.id.share_facebook -> {
                // When several items share a platform, the first one in the original array order
                // is the one shared.
                val sharedContent = ArrayList<ShareContent>()
                shareContents.forEach {
                    if (it.platform == SocialPlatform.FACEBOOK) {
                        sharedContent.add(it)
                    }
                }

                selectedShareContent = sharedContent[0]

                this.share()

                // Hides the chooser once sharing has been dispatched, so only the platform UI or
                // the loading overlay stays visible.
                val parentView = findViewById<LinearLayout>(R.id.view_parent)
                parentView.visibility = View.GONE
            }
            R.id.share_vk -> {

                val sharedContent = ArrayList<ShareContent>()
                shareContents.forEach {
                    if (it.platform == SocialPlatform.VK) {
                        sharedContent.add(it)
                    }
                }

                selectedShareContent = sharedContent[0]

                this.share()
                val parentView = findViewById<LinearLayout>(R.id.view_parent)
                parentView.visibility = View.GONE
            }
            R.id.share_twitter -> {
                val sharedContent = ArrayList<ShareContent>()
                shareContents.forEach {
                    if (it.platform == SocialPlatform.TWITTER) {
                        sharedContent.add(it)
                    }
                }

                selectedShareContent = sharedContent[0]

                this.share()
                val parentView = findViewById<LinearLayout>(R.id.view_parent)
                parentView.visibility = View.GONE
            }
            R.id.share_instagram -> {
                val sharedContent = ArrayList<ShareContent>()
                shareContents.forEach {
                    if (it.platform == SocialPlatform.INSTAGRAM) {
                        sharedContent.add(it)
                    }
                }

                selectedShareContent = sharedContent[0]

                this.share()
                val parentView = findViewById<LinearLayout>(R.id.view_parent)
                parentView.visibility = View.GONE
            }
            else -> {

            }
        }
    }

    /**
     * Results are routed by the selected platform; Twitter and VK also check their own request
     * code, while Facebook receives every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mdebug("onActivityResult $requestCode $resultCode")

        when (selectedShareContent!!.platform) {
            SocialPlatform.FACEBOOK -> {
                // The Facebook SDK needs the result forwarded here for the callback registered in
                // shareFaceBook to fire.
                this.callbackManager.onActivityResult(requestCode, resultCode, data)
            }

            // Instagram already settled the promise when its intent was launched, so its result is
            // ignored.
            SocialPlatform.INSTAGRAM -> {

            }

            SocialPlatform.TWITTER -> {
                if (requestCode == REQUEST_CODE_SHARE_TWITTER) {
                    this.onActivityResultTwitter(resultCode)
                }
            }

            SocialPlatform.VK -> {
                if (requestCode == REQUEST_CODE_SHARE_VK) {
                    // the VK login activity reports success with 200
                    if (resultCode != Constant.SUCCESS) {
                        mdebug("VK error")
                        activityPromise.reject(Throwable("VK auth failed"))
                        finish()
                    } else {
                        // A successful login goes straight on to posting with the same selected
                        // content.
                        this@GameKitShareActivity.executeVK()
                    }
                }
            }

            else -> {

            }
        }

        // The superclass handler runs after the platform handling, whatever branch was taken.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun shareFaceBook() {

        // A new manager is created for each share and must exist before the dialog is shown,
        // because onActivityResult forwards to this field.
        this.callbackManager = CallbackManager.Factory.create()
        val shareDialog = ShareDialog(this)

        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {

                // 抛出事件
                GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.FACEBOOK, true))

                activityPromise.resolve(SocialPlatform.FACEBOOK)
                finish()
            }

            override fun onCancel() {

                // 抛出事件
                GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.FACEBOOK, false))

                activityPromise.reject(Throwable("User cancel"))
                finish()

            }

            override fun onError(error: FacebookException) {

                // 抛出事件
                GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.FACEBOOK, false))
                activityPromise.reject(Throwable("facebook share error"))
                finish()

            }
        })


        var content: com.facebook.share.model.ShareContent<*, *>? = null

        selectedShareContent!!.let{
            // Content is chosen in order: a non-empty image path gives photo content, else a
            // non-empty url gives link content, else an empty link content.
            if (!it.imagePath.isNullOrEmpty()) {


                val path = it.imagePath!!
                // Everything before the first slash is dropped, so "prefix/data/img.png" becomes
                // "/data/img.png"; a path without a slash is used whole.
                val slashIndex = path.indexOf("/")

                val realpath = path.substring(if (slashIndex >= 0) {
                    slashIndex
                } else {
                    0
                })



                val photo = SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(realpath)).build()


                content = SharePhotoContent.Builder()
                    .setPhotos(mutableListOf(photo))
                    .build()
            } else
            content = if (!TextUtils.isEmpty(it.url)) {
                ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(it.url))
                    .build()
            } else {
                ShareLinkContent.Builder()
                    .build()
            }
        }


        // If the dialog cannot show the content, the promise is rejected and the activity
        // finishes, with no shareFinished event on this path.
        if (shareDialog.canShow(content!!)) {
            mdebug("facebook can show true")
            shareDialog.show(content!!)
        }
        else
        {
            mdebug("facebook can show false")
            activityPromise.reject(Throwable("facebook can't show"))
            finish()
        }

    }

    private fun shareVK() {
        // When no VK session exists, the login activity runs first and its result comes back to
        // onActivityResult under REQUEST_CODE_SHARE_VK.
        if (!VK.isLoggedIn()) {
            startActivityForResult(Intent(this, GameKitLoginByVK::class.java), REQUEST_CODE_SHARE_VK)
        } else {
            this.executeVK()
        }
    }

    private fun executeVK() {

        // The overlay stays up until one of the VK callbacks hides it.
        this.isShowLoadingOverlay(true)


        val photos = ArrayList<Uri>()
        selectedShareContent!!.let { content ->
            if (!content.imagePath.isNullOrEmpty()) {
                // Unlike the other platforms, the image path is parsed as-is, without trimming the
                // part before the first slash.
                photos.add(Uri.parse(content.imagePath))
            }

            val command = VKWallPostCommand(
                text = content.text,
                photos = photos,
                url = content.url
            )

            VK.execute(command, object :
                VKApiCallback<Any> {
                override fun success(result: Any) {
                    // The API result is cast to Number and passed as an Int to the overload below,
                    // which does the success handling.
                    success((result as Number).toInt())
                }

                fun success(result: Int) {

                    this@GameKitShareActivity.isShowLoadingOverlay(false)

                    mdebug("VK success $result")


                    // 抛出事件
                    GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.VK, true))


                    activityPromise.resolve(SocialPlatform.VK)
                    finish()
                }

                // On failure the overlay is hidden, a failed event is emitted and the promise is
                // rejected with the error's message.
                override fun fail(error: Exception) {

                    this@GameKitShareActivity.isShowLoadingOverlay(false)

                    mdebug("VK error ${error.message}")

                    // 抛出事件
                    GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.VK, false))

                    activityPromise.reject(Throwable(error.message))
                    finish()
                }
            })
        }
    }

    private fun shareTwitter() {

        try {


            // The builder gathers an optional image, link and text; each is added only when its
            // field is non-empty.
            val builder = TweetComposer.Builder(this)

            selectedShareContent!!.let {
                if (!it.imagePath.isNullOrEmpty()) {


                    val path = it.imagePath!!
                    val slashIndex = path.indexOf("/")

                    val realpath = path.substring(if (slashIndex >= 0) {
                        slashIndex
                    } else {
                        0
                    })



                    // The authority is the app package name plus ".provider", and FileProvider
                    // only yields a URI for files under paths that provider exposes.
                    val imageUri = FileProvider.getUriForFile(
                        this,
                        this.packageName + ".provider",
                        File(realpath))

                    imageUri?.let {uri ->

                        builder.image(uri)
                    }

                }
                if (!it.url.isNullOrEmpty()) {
                    // The URL constructor throws MalformedURLException for an unparseable url,
                    // which the catch below turns into a rejected promise.
                    builder.url(URL(it.url))

                }
                if (!it.text.isNullOrEmpty()) {
                    builder.text(it.text)
                }
            }

            // The request code routes the composer's result to onActivityResultTwitter through
            // onActivityResult.
            startActivityForResult(builder.createIntent(), REQUEST_CODE_SHARE_TWITTER)

        } catch (e: MalformedURLException) {
            e.printStackTrace()
            GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.TWITTER, false))
            activityPromise.reject(Throwable(e.message))
            finish()
        }


    }

    private fun shareInstagram() {



        val activity = this


        // Sharing goes ahead only if the Instagram app is installed, since the intent is aimed at
        // that package.
        if (ActivityUtil.checkAppInstalled(activity, "com.instagram.android")) {


            val path = selectedShareContent!!.imagePath

            if (path.isNullOrEmpty()) {


                // 抛出事件
                GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.INSTAGRAM, false))
                activityPromise.reject(Throwable("Image path cannot be empty"))
                finish()

                return
            }

            // Uses the same trimming as the other platforms: the text before the first slash is
            // removed.
            val slashIndex = path.indexOf("/")

            val realpath = path.substring(if (slashIndex >= 0) {
                slashIndex
            } else {
                0
            })

            val imageUri = FileProvider.getUriForFile(
                activity,
                activity.packageName + ".provider",
                File(realpath))

            /*
             * Create the Intent from our Instagram photo share action.
             */
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, imageUri)
            intent.putExtra(Intent.EXTRA_TITLE, "share oneHope")
            // Setting the package sends the intent straight to that app instead of showing a
            // system chooser.
            intent.setPackage("com.instagram.android")

            activity.startActivity(intent)

            // 抛出事件
            GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.INSTAGRAM, true))
            // Success here means the intent was launched; the promise resolves before the target
            // app reports anything.
            activityPromise.resolve(SocialPlatform.INSTAGRAM)
            finish()

        } else {
            // When the app is missing, the user sees a toast and the promise is rejected with the
            // same text, without a shareFinished event.
            ToastUtil.showL(getString(R.string.gamekit_share_not_installed_ins))
            activityPromise.reject(Throwable(getString(R.string.gamekit_share_not_installed_ins)))
            finish()
        }

    }

    /**
     * RESULT_OK counts as success, RESULT_CANCELED as a cancel, and any other code as an error;
     * every case emits an event, settles the promise and finishes.
     */
    private fun onActivityResultTwitter(resultCode : Int) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.TWITTER, true))
                activityPromise.resolve(SocialPlatform.TWITTER)
                finish()
            }
            Activity.RESULT_CANCELED -> {
                GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.TWITTER, false))
                activityPromise.reject(Throwable("twitter cancel"))
                finish()
            }
            else -> {
                GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.TWITTER, false))
                activityPromise.reject(Throwable("twitter share error"))
                finish()
            }
        }
    }
}
