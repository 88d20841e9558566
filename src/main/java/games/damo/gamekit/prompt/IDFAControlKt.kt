/*
 * Declares a top-level string key; JvmName fixes the Java-facing class name to IDFAControlKt.
 */
@file:JvmName("IDFAControlKt")

package games.damo.gamekit.prompt

/**
 * Declared as val rather than const, so Java reaches it through a generated getter.
 */
val GAMEKIT_IDFA_INFO = "idfa"
