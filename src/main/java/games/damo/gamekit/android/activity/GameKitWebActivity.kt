/*
 * Shows a page in a bridge-enabled WebView opened by startSelf, which stores a fresh promise in
 * the companion and passes the URL and flags as intent extras. onCreate sets the toolbar's title
 * or visibility from the URL and the show-head flag, then initWeb configures the view, loads the
 * URL and registers two handlers the page can call. Leaving by back press, or through the page's
 * closeWebView handler, resolves that shared promise, unless the exit flag ends the process. File
 * pickers requested by the page go through two activity-result launchers. Each launcher's callback
 * is held in a field until the result arrives and is cleared afterwards.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import com.velvanor.sdk.R
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import games.damo.gamekit.WebURLKit
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.KeyBoardListener
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.Promise
import java.io.File
import kotlin.system.exitProcess

class GameKitWebActivity : GameKitBaseActivity() {

    // 内部类用于各种监听对象
    inner class DefaultHandler : BridgeHandler {
        override fun handler(data: String?, function: CallBackFunction?) {
            // Answers any bridge message that has no registered handler with a fixed reply string.
            function?.onCallBack("response data")
        }
    }

    inner class WebViewClient(webView: BridgeWebView) : BridgeWebViewClient(webView) {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            mdebug("WebViewClient -> onPageStarted")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            mdebug("WebViewClient -> onPageFinished")
        }
    }

    inner class ChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            mdebug("ChromeClient -> onProgressChanged")
        }

        /**
         * These overloads match the file-chooser entry points of older WebView versions; all three
         * ignore the accept type and capture hints and open an image picker.
         */
        fun openFileChooser(uploadFile: ValueCallback<Uri?>) {
            openFileChooserImpl(uploadFile)
        }

        fun openFileChooser(uploadFile: ValueCallback<Uri?>, acceptType: String) {
            openFileChooserImpl(uploadFile)
        }

        override fun openFileChooser(uploadFile: ValueCallback<Uri?>, acceptType: String, capture: String) {
            openFileChooserImpl(uploadFile)
        }

        /**
         * Returning true tells the WebView that this activity will deliver the result, so the
         * callback must later receive a value (null on cancel) through fileLauncherForAndroid5.
         */
        override fun onShowFileChooser(
            webView: WebView, uploadFile: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            openFileChooserImplForAndroid5(uploadFile)
            return true
        }


    }

    /**
     * Holds the page's pending single-file callback between openFileChooserImpl and fileLauncher's
     * result; null means no request is waiting.
     */
    private var mUploadMessage: ValueCallback<Uri?>? = null
    /**
     * Plays the same role for the array-based callback used by onShowFileChooser.
     */
    private var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null

    // Resolves the picked content URI to its file path before handing it to the page (the URI itself where it has none)
    private val fileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (null == mUploadMessage) return@registerForActivityResult
        // A cancelled picker, or one that returns no URI, still passes null to the callback so the
        // page is not left waiting.
        var picked = if (result.resultCode == Activity.RESULT_OK) result.data?.data else null
        if (picked == null) {
            mUploadMessage!!.onReceiveValue(null)
        } else {
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver.query(
                picked,
                filePathColumn, null, null, null
            )
            if (cursor != null) {
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                // When the provider has no such column or no row, the path stays null and the
                // original content URI is passed back instead.
                val imgDecodableString = if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex) else null
                cursor.close()
                mUploadMessage!!.onReceiveValue(if (imgDecodableString == null) picked else Uri.fromFile(File(imgDecodableString)))
            } else mUploadMessage!!.onReceiveValue(picked)
        }
        // Clearing the field makes a later stray result return early rather than call an already
        // answered callback.
        mUploadMessage = null
    }

    private val fileLauncherForAndroid5 = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (null == mUploadMessageForAndroid5) return@registerForActivityResult
        var results: Array<Uri>? = null
        // Only the single URI in the intent's data string is returned; a cancelled pick leaves
        // results null, which the page receives as no file.
        var dataString = if (result.resultCode == Activity.RESULT_OK) result.data?.dataString else null
        if (dataString != null) {
            val uri = Uri.parse(dataString)
            results = arrayOf(uri)
        }
        mUploadMessageForAndroid5!!.onReceiveValue(results)
        mUploadMessageForAndroid5 = null
    }

    companion object {
        const val TAG = "GameKitWebActivity"
        const val URL = "url"
        const val IS_SHOW_HEAD = "isShowHead"
        const val IS_EXIT = "isExit"
        const val IS_PAY_WEB = "isPayWeb"

        /**
         * Shared by every instance; each startSelf call replaces it, so only the most recent
         * caller's promise is resolved.
         */
        private var activityPromise: Promise<Unit> = Promise()

        fun startSelf(
            activity: Context,
            url: String,
            isExit: Boolean = false,
            isShowHead: Boolean = false,
            isPayWeb: Boolean = false
        ): Promise<Unit> {
            // A new promise per launch means a promise resolved by an earlier screen is not handed
            // out again.
            activityPromise = Promise()
            activity.startActivity(
                Intent(activity, GameKitWebActivity::class.java)
                    .putExtra(URL, url)
                    .putExtra(IS_EXIT, isExit)
                    .putExtra(IS_SHOW_HEAD, isShowHead)
                    .putExtra(IS_PAY_WEB, isPayWeb)
            )
            return activityPromise
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamekit_webview_layout)

        KeyBoardListener().init(this)

        val url = intent.getStringExtra(URL)
        // The terms and privacy URLs always get a titled toolbar, whatever the show-head flag
        // says.
        if (url == WebURLKit.termsServiceUrl) {
            initializeToolBar(getString(R.string.gamekit_terms_service)) {
                onBackPressed()
            }
        } else if (url == WebURLKit.privacyPolicyUrl) {
            initializeToolBar(getString(R.string.gamekit_privacy_policy)) {
                onBackPressed()
            }
        } else {
            // 打开h5
            if (intent.getBooleanExtra(IS_SHOW_HEAD, false)) {
                findViewById<Toolbar>(R.id.gamekit_common_action_toolbar).visibility = View.VISIBLE
                // With an empty title, the toolbar here serves only as a back control.
                initializeToolBar("") {
                    onBackPressed()
                }
            } else {
                findViewById<Toolbar>(R.id.gamekit_common_action_toolbar).visibility = View.GONE
            }
        }
        initWeb()
    }

    override fun onBackPressed() {
        // The promise is resolved after the default back handling runs, and finish is then called
        // directly as well.
        super.onBackPressed()
        activityPromise.resolve(Unit)
        finish()
    }

    /**
     * News is fetched each time this screen stops, not only when it closes.
     */
    override fun onStop() {
        super.onStop()
        // 刷新数据
        GameKitBridge.baseGameKit.fetchNews()
    }

    private fun initWeb() {
        // 设置web主要代码
        findViewById<BridgeWebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<BridgeWebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true

        findViewById<BridgeWebView>(R.id.webView).setDefaultHandler(DefaultHandler())
        findViewById<BridgeWebView>(R.id.webView).webViewClient = WebViewClient(findViewById(R.id.webView))
        findViewById<BridgeWebView>(R.id.webView).webChromeClient = ChromeClient()
        mdebug(GameKitWebActivity.TAG + " " + intent.getStringExtra(URL))
        findViewById<BridgeWebView>(R.id.webView).loadUrl(intent.getStringExtra(URL).toString())
        findViewById<BridgeWebView>(R.id.webView).registerHandler("getPlayerToken", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                mdebug(GameKitWebActivity.TAG + " getPlayerToken " + data)
                // only the site this screen opened (scheme, host and port) is given the token
                val page = Uri.parse(findViewById<BridgeWebView>(R.id.webView).url ?: "")
                val opened = Uri.parse(intent.getStringExtra(URL) ?: "")
                // When there is no current player, the reply is the same as for a mismatched site.
                if (GameKitBridge.baseGameKit.currentPlayer != null && page.scheme == opened.scheme && page.host == opened.host && page.port == opened.port) function!!.onCallBack(GameKitBridge.baseGameKit.currentPlayer?.playerToken)
                else function!!.onCallBack("")
            }
        })
        findViewById<BridgeWebView>(R.id.webView).registerHandler("closeWebView", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                mdebug(GameKitWebActivity.TAG + " closeWebView " + data)
                // With the exit flag set, closing ends the whole app process without resolving the
                // promise; otherwise the caller's promise is resolved and only this screen
                // finishes.
                if (intent.getBooleanExtra(IS_EXIT, false)) {
                    exitProcess(0)
                } else {
                    activityPromise.resolve(Unit)
                    finish()
                }
            }
        })
    }

    private fun openFileChooserImpl(uploadFile: ValueCallback<Uri?>) {
        // we
        // updated mUploadMessage with
        // the newly provided file.
        this.mUploadMessage = uploadFile
        // The callback is stored before launch so fileLauncher's result handler can find it; a
        // second request made before a result arrives overwrites the first callback.
        fileLauncher.launch(Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).apply { type = "image/*" })
    }

    private fun openFileChooserImplForAndroid5(uploadMsg: ValueCallback<Array<Uri>>?) {
        mUploadMessageForAndroid5 = uploadMsg
        // Wrapping the GET_CONTENT intent in ACTION_CHOOSER makes the system show its app picker
        // for image sources.
        val intent = Intent(Intent.ACTION_CHOOSER)
        val contentIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentIntent.type = "image/*"
        intent.putExtra(Intent.EXTRA_INTENT, contentIntent)
        fileLauncherForAndroid5.launch(intent)
    }
}
