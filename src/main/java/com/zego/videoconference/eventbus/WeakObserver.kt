/*
 * Holds an Observer through a weak reference, so keeping the wrapper does not keep the target
 * alive. The events are read once at construction, and delivery happens only while the target is
 * still reachable.
 */
package com.zego.videoconference.eventbus

import java.lang.ref.WeakReference

/**
 * 弱引用观察者类，以弱引用持有目标观察者
 *
 */
class WeakObserver(target: Observer) : Observer {

    /**
     * 弱引用对象
     */
    private val reference = WeakReference(target)

    /**
     * 订阅事件
     */
    private val events: IntArray = target.listEvent()

    /**
     * 事件回调
     *
     * @param event 事件类型
     * @param args 事件参数列表
     */
    override fun onEvent(event: Int, vararg args: Any) {
        val observer = reference.get()
        observer?.onEvent(event, *args)
    }

    /**
     * 获取订阅事件
     */
    override fun listEvent(): IntArray {
        return events
    }

    /**
     * 同一目标的弱引用观察者视为同一个，以便注销
     */
    override fun equals(other: Any?): Boolean {
        // Two wrappers whose targets have both been collected compare equal, since both references
        // return null.
        return other is WeakObserver && other.reference.get() === reference.get()
    }

    override fun hashCode(): Int {
        return System.identityHashCode(reference.get())
    }
}
