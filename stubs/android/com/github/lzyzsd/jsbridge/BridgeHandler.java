// Stand-in for lzyzsd JsBridge's BridgeHandler (not served here): a native handler a page's call reaches by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
