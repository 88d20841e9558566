// Stand-in for lzyzsd JsBridge's BridgeWebView (not served here): a WebView that keeps the native handlers registered
// by name (and a default one for other names). A page reaches them through the script object WebViewJavascriptBridge:
// callHandler(name, data, callbackFunctionName), the answer given to window[callbackFunctionName]; a run or a test
// plays the page's part with the static pageCall on the latest BridgeWebView.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static WeakReference<BridgeWebView> latest = new WeakReference<>(null);
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        latest = new WeakReference<>(this);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callHandler(String name, String data, String callback) {
                post(() -> fromPage(name, data, answer -> {
                    if (callback != null && !callback.isEmpty())
                        evaluateJavascript(callback + "(" + JSONObject.quote(answer) + ")", null);
                }));
            }
        }, "WebViewJavascriptBridge");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** A page's call of the native handler `name` (the default handler when none has that name). */
    public void fromPage(String name, String data, CallBackFunction function) {
        BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
        if (handler != null) handler.handler(data, function);
    }

    /** For the run and the tests: the page in the latest BridgeWebView calls handler `name`; returns its answer. */
    public static String pageCall(String name, String data) {
        BridgeWebView view = latest.get();
        if (view == null) throw new IllegalStateException("no BridgeWebView");
        String[] answer = {null};
        view.fromPage(name, data, a -> answer[0] = a);
        return answer[0];
    }
}
