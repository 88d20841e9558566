package games.damo.gamekit

internal object BaseGameKitBackgroundEventsClosure2 : Function0<BackgroundEvents> {

    override fun invoke(): BackgroundEvents = BackgroundEvents()
}
