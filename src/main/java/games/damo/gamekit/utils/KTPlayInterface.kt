package games.damo.gamekit.utils

/**
 * Each on* method registers a callback for a community view event, and show opens the view. The
 * status callback gets true when the entry should be enabled and false when it should be disabled.
 */
interface KTPlayInterface {
    /**
     * 启用或禁用社区
     * @description    当社区可用时启用社区入口，当社区不可用时禁用社区入口
     * @param callback 回调函数，true为启用，false为禁用
     */
    fun onStatusChanged(callback: (status: Boolean) -> Unit)

    /**
     * 显示KTPlay
     * @description    当开启显示KTPlay时回调
     * @param callback 回调函数
     */
    fun onShow(callback: () -> Unit)
    /**
     * 隐藏KTPlay
     * @description    当隐藏KTPlay时回调
     * @param callback 回调函数
     */
    fun onDismiss(callback: () -> Unit)
    /**
     * 开始播放KTPlay声音回调
     * @description    当开始播放KTPlay声音时回调
     * @param callback 回调函数
     */
    fun onSoundStart(callback: () -> Unit)
    /**
     * 结束播放KTPlay声音回调
     * @description    当结束播放KTPlay声音时回调
     * @param callback 回调函数
     */
    fun onSoundStop(callback: () -> Unit)

    /**
     * 显示KTPlay视图界面
     * @description    显示KTPlay视图界面
     */
    fun show()
}
