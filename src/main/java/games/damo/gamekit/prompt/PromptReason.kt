/*
 * A Throwable subclass whose only addition is an optional message argument.
 */
package games.damo.gamekit.prompt

class PromptReason(message: String = "") : Throwable(message)
