/*
 * Declares an empty abstract base type with no members of its own.
 */
package games.damo.gamekit.entities

public abstract class GameConfigBase
