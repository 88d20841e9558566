// Stand-in for the external sign-in module's GameKitLoginByFacebook (sign-in by Facebook is not here): see GameKitLoginByStandIn.
package games.damo.gamekit.android.activity;

import games.damo.gamekit.entities.RevealedPlatform;

public class GameKitLoginByFacebook extends GameKitLoginByStandIn {
    public GameKitLoginByFacebook() {
        super(RevealedPlatform.FACEBOOK);
    }
}
