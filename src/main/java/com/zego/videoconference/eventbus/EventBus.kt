/*
 * Sends each posted event code and its arguments to every registered observer whose listEvent()
 * contains that code; registering an observer twice adds nothing.
 */
package com.zego.videoconference.eventbus

/**
 * 事件总线：观察者按订阅的事件收到 post 的事件
 */
object EventBus {

    private val observers = mutableListOf<Observer>()

    fun register(observer: Observer) {
        synchronized(observers) {
            if (!observers.contains(observer)) {
                observers.add(observer)
            }
        }
    }

    fun unregister(observer: Observer) {
        synchronized(observers) {
            observers.remove(observer)
        }
    }

    fun post(event: Int, vararg args: Any) {
        // The matching observers are copied under the lock and called outside it, so onEvent may
        // itself register or unregister observers.
        val targets = synchronized(observers) { observers.filter { event in it.listEvent() } }
        targets.forEach { it.onEvent(event, *args) }
    }
}
