// Stand-in for the VK SDK's VKApiCallback (not served here): the answer of VK.execute, as GameKitShareActivity takes it.
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
