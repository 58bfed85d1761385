package com.valtavia.library.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Description:定时器，每隔threadDelayMillis毫秒在主线程回调一次onLoading，直到stopThread；
 * stopThread后可再次startThread
 */
public class TimingThread {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int threadDelayMillis = 1000;
    private ITimingThreadListener loadListener;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted first, so a stopThread inside onLoading removes it.
            handler.postDelayed(this, threadDelayMillis);
            loadListener.onLoading();
        }
    };

    public void startThread() {
        // Already running: keep the one ticker.
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, threadDelayMillis);
    }

    public void stopThread() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public int getThreadDelayMillis() {
        return threadDelayMillis;
    }

    public void setThreadDelayMillis(int threadDelayMillis) {
        this.threadDelayMillis = threadDelayMillis;
    }

    public ITimingThreadListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(ITimingThreadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface ITimingThreadListener {
        void onLoading();
    }
}
