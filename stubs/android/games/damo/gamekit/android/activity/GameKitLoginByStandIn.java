// Base of the stand-ins for the external sign-in modules' activities GameKitLoginBy{Facebook,Google,Line,VK}
// (those platforms' sign-in SDKs are not here). It returns at once what the SDK's screens read: result code 200 and
// the extra "data", a ThirdInfo with the platform, an account id, a token and a name, all made from this device (its
// ANDROID_ID and model), so one device always signs in as the same account. No layout.
package games.damo.gamekit.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.vk.api.sdk.VK;

import games.damo.gamekit.android.entity.ThirdInfo;
import games.damo.gamekit.entities.RevealedPlatform;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

abstract class GameKitLoginByStandIn extends Activity {
    private final RevealedPlatform platform;

    GameKitLoginByStandIn(RevealedPlatform platform) {
        this.platform = platform;
    }

    private String hash(String what) {
        String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = what + ":" + platform.getPlatform() + ":" + (device != null ? device : Build.FINGERPRINT);
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdInfo info = new ThirdInfo(platform, 200, "signed in");
        info.setId(hash("id"));
        info.setToken(hash("token"));
        info.setName(platform.getPlatform() + " " + Build.MODEL);
        if (platform == RevealedPlatform.VK) VK.signIn(this, info.getToken());
        setResult(200, new Intent().putExtra("data", info));
        finish();
    }
}
