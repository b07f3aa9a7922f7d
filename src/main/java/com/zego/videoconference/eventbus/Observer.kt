package com.zego.videoconference.eventbus

/**
 * 自定义观察者类接口
 *
 */
interface Observer {

    /**
     * 获取订阅事件
     *
     */
    fun listEvent(): IntArray

    /**
     * 事件回调
     *
     * @param event 事件类型
     * @param args 事件参数列表
     */
    fun onEvent(event: Int, vararg args: Any)
}
