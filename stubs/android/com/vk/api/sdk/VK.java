// Stand-in for the VK SDK's VK entry point (not served here). Sign-in state is kept where GameKitGetFriendsActivity
// reads the token (SharedPreferences "com.vkontakte.android_pref_name", "access_token"), set by the GameKitLoginByVK
// stand-in through signIn. execute runs the command on a background thread with that token (the command calls VK's
// API, which the game's server stand-in plays) and answers its result (success) or its exception (fail) through the
// callback on the main thread.
package com.vk.api.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.internal.ApiCommand;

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
        String token = isLoggedIn() ? prefs.getString("access_token", "") : "";
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T result = request.onExecute(token);
                main.post(() -> callback.success(result));
            } catch (Exception e) {
                main.post(() -> callback.fail(e));
            }
        }, "VK.execute").start();
    }
}
