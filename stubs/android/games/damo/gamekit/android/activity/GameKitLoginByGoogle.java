// Stand-in for the external sign-in module's GameKitLoginByGoogle (sign-in by Google is not here): see GameKitLoginByStandIn.
package games.damo.gamekit.android.activity;

import games.damo.gamekit.entities.RevealedPlatform;

public class GameKitLoginByGoogle extends GameKitLoginByStandIn {
    public GameKitLoginByGoogle() {
        super(RevealedPlatform.GOOGLE);
    }
}
