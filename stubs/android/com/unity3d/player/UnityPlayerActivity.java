// Stand-in for the Unity engine's UnityPlayerActivity (the engine is not part of this project): a plain Activity
// with an empty view where Unity would render; the game's own activities extend it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
