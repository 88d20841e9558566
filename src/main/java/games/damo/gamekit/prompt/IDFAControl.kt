/*
 * Contract with two argument-free, result-free request methods that implementers must supply.
 */
package games.damo.gamekit.prompt

interface IDFAControl {
    fun requestIDFA()
    fun requestTracking()
}
