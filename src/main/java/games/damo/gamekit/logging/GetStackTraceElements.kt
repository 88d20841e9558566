/*
 * Adapts JVM stack and thread data for logging: converts a throwable's stack frames into
 * TraceElement records and reads the current thread's id and name.
 */
package games.damo.gamekit.logging

internal val Throwable.callerPrefix: String
    get() = ""

internal val Throwable.extraStackDepth: Int
    get() = 0

internal fun Throwable.getStackTraceElements(): Array<TraceElement> {
    val traces = stackTrace
    return traces.map {
        TraceElement().apply {
            // Caller is class and method joined by '#', such as Foo#bar.
            caller = "${it.className}#${it.methodName}"
            fileName = it.fileName ?: ""
            // Stored as text; the JVM reports a negative number when the line is unknown.
            lineNumber = it.lineNumber.toString()
        }
    }.toTypedArray()
}

internal val currentThreadId: String
    get() = Thread.currentThread().id.toString()

internal val currentThreadName: String
    get() = Thread.currentThread().name.toString()
