/*
 * Reports whether a fixed timeout has passed since start(), using wall-clock milliseconds. reset()
 * stops the timer, so the next start() records a new start time.
 */
package com.peltadex.android.horizoncalllibrary.support;

public class ElapsedTimer {
    private boolean started;
    private long startTime;
    private long lastCheckTime;
    private long timeoutMillis;

    public ElapsedTimer(int timeoutMillis){
        this.lastCheckTime = 0;
        this.started = false;
        this.timeoutMillis = timeoutMillis;
    }

    public boolean isStarted(){
        return this.started;
    }

    public void start(){
        // A second start() while the timer runs keeps the first start time, so repeated calls
        // never push the deadline back.
        if(!started){
            this.started = true;
            this.startTime = System.currentTimeMillis();
        }
    }

    public void reset(){
        this.started = false;
    }

    public boolean isElapsed(){
        boolean expired = false;

        // A timer that is not started always reports false.
        if(this.started) {
            this.lastCheckTime = System.currentTimeMillis();
            // Example: with timeout 500, a start at 1000 and a check at 1500, 500 >= 500, so the
            // timer counts as elapsed.
            if(this.lastCheckTime - startTime >= this.timeoutMillis) {
                expired = true;
            }
        }
        return expired;
    }
}
