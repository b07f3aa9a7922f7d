/*
 * Delivers integer message codes with optional extras to registered ZegoMsgReceiver objects on the
 * Android main thread. send posts one runnable per receiver to a Handler on the main Looper,
 * created on the first send that finds a receiver. post reuses that Handler, or runs inline when
 * there is none. A static lock guards the receiver list.
 */
package com.zego.zegosdk;

import android.os.Handler;
import android.os.Looper;

import com.zego.zegosdk.Logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class ZegoMsgSender {
    private static final String TAG = "ZegoMsgSender";
    public static final int WHITE_BOARD = 10000;

    //android native的消息
    public static final int MSG_SHOW_IME = WHITE_BOARD + 1002;
    public static final int MSG_HIDE_IME = WHITE_BOARD + 1003;
    public static final int MSG_INVALIDATE = WHITE_BOARD + 1004;
    public static final int MSG_ON_Y_OFFSET = WHITE_BOARD + 1005;

    public static final int DOCUMENT = 20000;
    //文档切换页最大页数改变消息
    public static final int DOCUMENT_PAGE_COUNT_CHANGE = 21004;
    //文档当前页码改变消息
    public static final int DOCUMENT_CURRENT_PAGE_INDEX_CHANGE = 21005;

    //PDF 翻页数据
    public static final int PDF_PAGE_CHANGE = 29999;

    public static final int MSG_COMMIT_TEXT = 12001;
    public static final int MSG_KEY_EVENT_DEL = 12002;
    public static final int MSG_KEY_EVENT_ENTER = 12003;
    public static final int MSG_TEXT_GRAPH_INPUT_DONE = 12004;

    /**
     * Static, so every instance, including any made through the public constructor, shares this
     * monitor.
     */
    private static final Object lock = new Object();
    private Handler handler;
    private List<ZegoMsgReceiver> receivers;

    public ZegoMsgSender() {
        receivers = new ArrayList<>();
    }

    private static final class Holder {
        private static final ZegoMsgSender INSTANCE = new ZegoMsgSender();
    }

    public static ZegoMsgSender getInstance() {
        return ZegoMsgSender.Holder.INSTANCE;
    }

    public final void post(Runnable runnable) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }

    }

    /**
     * Each receiver is captured when its runnable is posted, so a receiver unregistered afterwards
     * still gets messages already queued. With no receivers, nothing is posted and no Handler is
     * created.
     */
    public final void send(int msg, final Object... extra) {
        Logger.printLog(TAG, "send() called with: msg = [" + msg + "], extra = [" + extra + "]");
        synchronized (lock) {
            for (int i = 0; i < receivers.size(); i++) {
                final ZegoMsgReceiver receiver = receivers.get(i);
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.post(() -> receiver.handZegoMsg(msg, extra));
            }
        }
    }

    public final void registerReceiver(ZegoMsgReceiver zegoMsgReceiver) {
        synchronized (lock) {
            // Entries equal to one already registered are ignored, so each receiver gets a given
            // message once.
            if (!receivers.contains(zegoMsgReceiver)) {
                receivers.add(zegoMsgReceiver);
            }
        }
    }

    public final void unRegister(ZegoMsgReceiver zegoMsgReceiver) {
        synchronized (lock) {
            receivers.remove(zegoMsgReceiver);
        }
    }

    public final void clearReceiver() {
        synchronized (lock) {
            receivers.clear();
        }
        // Cleared outside the lock; until the next send that finds a receiver, post runs runnables
        // on the calling thread.
        handler = null;
    }
}
