package games.damo.gamekit

internal object BaseGameKitBackgroundEventsInitializer : Function0<BackgroundEvents> {

    override fun invoke(): BackgroundEvents = BackgroundEvents()
}
