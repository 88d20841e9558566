/*
 * Kinds of timer task, each carrying a string value: repeating or one-shot.
 */
package games.damo.gamekit.tasking

enum class TimerTaskType(val value: String) {
    //循环
    CYCLE("cycle"),

    //执行一次
    ONCE("once")
}
