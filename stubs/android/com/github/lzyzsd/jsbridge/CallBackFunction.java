// Stand-in for lzyzsd JsBridge's CallBackFunction (not served here): how a handler answers the page's call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
