// Stand-in for the VK SDK's VK entry point (not served here; there is no VK service). Sign-in state is kept where
// GameKitGetFriendsActivity reads the token (SharedPreferences "com.vkontakte.android_pref_name", "access_token"),
// set by the GameKitLoginByVK stand-in through signIn. execute answers every API command through the callback's
// fail, as no VK API can be reached here.
package com.vk.api.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;

public final class VK {
    private static SharedPreferences prefs;

    private VK() {
    }

    public static void signIn(Context context, String token) {
        prefs = context.getApplicationContext().getSharedPreferences("com.vkontakte.android_pref_name", Context.MODE_PRIVATE);
        prefs.edit().putString("access_token", token).apply();
    }

    public static boolean isLoggedIn() {
        return prefs != null && !prefs.getString("access_token", "").isEmpty();
    }

    public static <T> void execute(ApiCommand<? extends T> request, VKApiCallback<? super T> callback) {
        System.out.println("[VK] execute " + request.getClass().getSimpleName() + ": no VK API here");
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.fail(new IOException("VK API is not reachable")));
        }
    }
}
