// Stand-in for lzyzsd JsBridge's BridgeWebViewClient (not served here): the WebViewClient GameKitWebActivity extends
// for a BridgeWebView; pages reach the handlers through BridgeWebView's script interface, so it adds nothing.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
