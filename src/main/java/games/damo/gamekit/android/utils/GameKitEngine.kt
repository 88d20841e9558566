package games.damo.gamekit.android.utils

/** The engine the SDK core runs on: storages, tools and screens of this Android part. */
class GameKitEngine : BaseGameKitEngine()
