// Stand-in for the external sign-in module's GameKitLoginByVK (sign-in by VK is not here): see GameKitLoginByStandIn.
package games.damo.gamekit.android.activity;

import games.damo.gamekit.entities.RevealedPlatform;

public class GameKitLoginByVK extends GameKitLoginByStandIn {
    public GameKitLoginByVK() {
        super(RevealedPlatform.VK);
    }
}
