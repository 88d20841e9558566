// Stand-in for the external sign-in module's GameKitLoginByLine (sign-in by Line is not here): see GameKitLoginByStandIn.
package games.damo.gamekit.android.activity;

import games.damo.gamekit.entities.RevealedPlatform;

public class GameKitLoginByLine extends GameKitLoginByStandIn {
    public GameKitLoginByLine() {
        super(RevealedPlatform.LINE);
    }
}
