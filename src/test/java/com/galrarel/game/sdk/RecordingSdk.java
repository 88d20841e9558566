package com.galrarel.game.sdk;

import abc.game.sdk.SdkBase;

import java.util.ArrayList;
import java.util.List;

/** A test SDK plug-in, created by GameActivity from the meta-data key that names it; records the calls it gets. */
public class RecordingSdk extends SdkBase {
    public final List<String> calls = new ArrayList<>();

    @Override protected void onCreate() { calls.add("create"); }
    @Override protected void onInit() { calls.add("init"); }
    @Override protected void onStart() { calls.add("start"); }
    @Override protected void onResume() { calls.add("resume"); }
    @Override protected void onPause() { calls.add("pause"); }
    @Override protected void onStop() { calls.add("stop"); }
    @Override protected void onOpen() { calls.add("open"); }
    @Override protected void onClose() { calls.add("close"); }

    public String Echo(String value) { return "echo " + value; }
}
