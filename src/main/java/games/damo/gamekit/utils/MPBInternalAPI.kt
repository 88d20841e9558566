package games.damo.gamekit.utils

/** Marks an API meant for the SDK's own use. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
annotation class MPBInternalAPI
