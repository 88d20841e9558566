package games.damo.gamekit

import games.damo.gamekit.globals.Globals
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class BaseGameKitLoginConfirmAgreement(
    private val gameKit: BaseGameKit,
) : () -> PromiseInterface<Unit> {

    override fun invoke(): PromiseInterface<Unit> {
        val promise = Promise<Unit>(null)
        if (Globals.remoteGameConfig!!.shouldConfirmAgreement) {
            gameKit.engine.showConfirmAgreementView()
                .then { _, _ ->
                    Globals.persistent.set("priority-accept-policy", "true")
                    promise.resolve(Unit)
                }
                .otherwise { _, _ ->
                    promise.reject(Throwable("Please confirm agreement at first"))
                }
        } else {
            promise.resolve(Unit)
        }
        return promise
    }
}
