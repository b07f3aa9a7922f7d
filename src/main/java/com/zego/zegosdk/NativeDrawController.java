/*
 * Drives every registered TimerCallBack from one java.util.Timer thread at drawPerSecond ticks per
 * second. Adding the first callback schedules a task, and removing the last one or calling clear
 * cancels it. Each tick refreshes a snapshot of the list under the controller's monitor, then
 * calls the callbacks outside it on the timer thread.
 */
package com.zego.zegosdk;

import com.zego.zegosdk.Logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统一渲染控制器。使用一个定时任务按固定帧率通知所有已注册的回调进行渲染
 */

public class NativeDrawController {

    private static final String TAG = "NativeDrawController";
    private static final int DEFAULT_COUNT = 15;

    private NativeDrawController() {
    }

    private static final class Holder {
        private static final NativeDrawController INSTANCE = new NativeDrawController();
    }

    public static NativeDrawController getInstance() {
        return Holder.INSTANCE;
    }

    public interface TimerCallBack {
        void onShouldDrawNewFps();
    }

    private Timer timer;
    private TimerTask timerTask;

    private List<TimerCallBack> controlList;
    private List<TimerCallBack> copyList;
    private AtomicInteger atomicInteger;
    private int drawPerSecond = DEFAULT_COUNT;
    /**
     * Set by addCallBack and removeCallback so that the next tick recopies controlList into
     * copyList.
     */
    private boolean listChange;

    {
        atomicInteger = new AtomicInteger(1);
        controlList = new ArrayList<>();
        copyList = new ArrayList<>(controlList);
        timer = new Timer();
    }


    private void startTimerTask() {
        if (timerTask == null) {
            timerTask = new MyTimerTask();
            // Integer division, so the default 15 gives a 66 ms period. drawPerSecond must be 1 to
            // 1000: 0 divides by zero, and larger values give period 0, which Timer.schedule
            // rejects.
            int time = 1000 / drawPerSecond;
            Logger.printLog(TAG, "startTimerTask() called");
            timer.schedule(timerTask, 0, time);
        }
    }

    private void stopTimerTask() {
        if (timerTask != null) {
            Logger.printLog(TAG, "stopTimerTask() called");
            timerTask.cancel();
        }
        // A cancelled TimerTask cannot be rescheduled, so startTimerTask builds a new one each
        // time.
        timerTask = null;
    }

    /**
     * Restarts the task so the new rate applies; this schedules ticks even when no callback is
     * registered.
     */
    public void setDrawPerSecond(int second) {
        drawPerSecond = second;
        stopTimerTask();
        startTimerTask();
    }

    /**
     * Does not set listChange. The next addCallBack sets it before the restarted task can take the
     * monitor, so the stale copy is replaced before any callback runs.
     */
    public synchronized void clear() {
        stopTimerTask();
        controlList.clear();
    }

    public synchronized void addCallBack(TimerCallBack callBack) {
        controlList.add(callBack);
        startTimerTask();
        listChange = true;
    }

    public synchronized void removeCallback(TimerCallBack callback) {
        if (controlList.remove(callback)) {
            listChange = true;
        }
        if (controlList.size() == 0) {
            stopTimerTask();
        }
    }

    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // 列表变化时才重新拷贝，定时线程只遍历副本
            synchronized (NativeDrawController.this) {
                if (listChange) {
                    copyList = new ArrayList<>(controlList);
                    listChange = false;
                }
            }
            for (TimerCallBack timerCall : copyList) {
                timerCall.onShouldDrawNewFps();
            }
        }
    }
}
