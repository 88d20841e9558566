// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage prints each message and keeps it, in order,
// for the run and the tests to read (the engine, which would hand it to the scene's GameObject, is not here).
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("[Unity] " + line);
    }
}
