/*
 * Runs one shared java.util.Timer that calls each registered TimerCallBack at a fixed period, by
 * default 15 times a second. Adding a callback starts the repeating task if none is running,
 * removing the last one cancels it, and setDrawPerSecond reschedules it with a new period. The
 * timer thread iterates a snapshot of the callback list, rebuilt only after an add or remove has
 * flagged a change, so callbacks run outside the lock.
 */
package com.zego.videoconference.business.video;

import com.zego.zegosdk.Logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeDrawController {
    private static final String TAG = "NativeDrawController";

    /**
     * Holder is loaded, and the instance built, on the first call; the JVM does this once and
     * thread-safely.
     */
    public static NativeDrawController getInstance(){
        return Holder.INSTANCE;
    }
    
    private static final class Holder {
        private static final NativeDrawController INSTANCE = new NativeDrawController();
    }

    
    private static final int DEFAULT_COUNT = 15;
    private int drawPerSecond = DEFAULT_COUNT;
    private AtomicInteger atomicInteger = new AtomicInteger(1);
    private List<TimerCallBack> controlList = new ArrayList<>();
    /**
     * Starts as an empty copy; afterwards only the timer thread replaces it.
     */
    private List<TimerCallBack> copyList = new ArrayList<>(controlList);
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Set by add and remove and cleared by the timer thread, all under this object's lock.
     */
    private boolean listChange;

    
    private NativeDrawController() {
        timer = new Timer();
    }


    private void startTimerTask() {
        if (timerTask == null){
            timerTask = new MyTimerTask();
            // Integer division: 15 per second gives 66 ms, about 15.2 ticks per second. The rate
            // must be 1 to 1000, since 0 throws ArithmeticException and above 1000 the period
            // becomes 0, which Timer.schedule rejects.
            int sec = 1000 / drawPerSecond;
            Logger.printLog(TAG, "startTimerTask() called");
            timer.schedule(timerTask,0,sec);
        }
    }

    private void stopTimerTask(){
        if (timerTask != null){
            Logger.printLog(TAG, "stopTimerTask() called");
            // Cancelling the task, not the Timer, keeps the timer thread alive so a new task can
            // be scheduled later.
            timerTask.cancel();
            
        }
        timerTask = null;
    }

    public void setDrawPerSecond(int drawPerSecond){
        this.drawPerSecond = drawPerSecond;
        // Reschedules so the new period takes effect; this also starts ticking when no callback is
        // registered.
        stopTimerTask();
        startTimerTask();
    }
    
    public synchronized void clear(){
        stopTimerTask();
        controlList.clear();
    }
    
    public synchronized void addCallBack(TimerCallBack timerCallBack){
        controlList.add(timerCallBack);
        startTimerTask();
        // Adding the same callback twice registers it twice, so it is called twice per tick.
        listChange = true;
    }

    public synchronized void removeCallback(TimerCallBack timerCallBack){
        // List.remove drops only the first equal entry, so a callback added twice stays registered
        // once.
        if (controlList.remove(timerCallBack)){
            listChange = true;
        }
        if (controlList.size() == 0){
            stopTimerTask();
        }
    }
    
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // 列表有变化时，在定时线程中重新拷贝一份再遍历
            synchronized (NativeDrawController.this) {
                if (listChange){
                    // A callback that adds or removes from the timer thread changes controlList,
                    // not the list being iterated, so no ConcurrentModificationException occurs;
                    // the change shows on the next tick.
                    copyList = new ArrayList<>(controlList);
                    listChange = false;
                }
            }
            
            for (TimerCallBack timerCallBack : copyList) {
                // Callbacks run one after another on the Timer thread, so a slow one delays the
                // rest and the next tick.
                timerCallBack.onShouldDrawNewFps();
            }
        }
    }


    public interface TimerCallBack{
        void onShouldDrawNewFps();
    }
}
