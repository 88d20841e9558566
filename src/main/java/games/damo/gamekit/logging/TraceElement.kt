/*
 * Holds one call-site location and renders it as "caller (file:line)".
 */
package games.damo.gamekit.logging

class TraceElement {
    var caller: String = ""
    var fileName: String = ""
    var lineNumber: String = "0"

    override fun toString(): String = "$caller ($fileName:$lineNumber)"
}
