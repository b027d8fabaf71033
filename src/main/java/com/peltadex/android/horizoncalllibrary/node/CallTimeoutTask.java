/*
 * Decides, each time it runs, whether the ringing phase of a call owned by a RouteRequest should
 * end. For a Call, it ends once noneBusy() holds and either ringDeadline has passed or
 * allFinished() holds. Ending stops or pauses the target's workers, shows owner.statusMessage,
 * stops the tone, logs the timing and shuts the executor down so no later run happens. If
 * anyBusy() holds instead, the executor is shut down without a message; otherwise it is left
 * running so a later run can check again.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.ActionType;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.CallTask;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.util.concurrent.ScheduledExecutorService;

class CallTimeoutTask implements Runnable {

    final RouteRequest owner;
    final RouteRequest target;
    final ScheduledExecutorService executor;
    /**
     * Time the timer was set, used only in the log line to report how long it ran (now -
     * scheduledAt).
     */
    final long scheduledAt;

    private final RouteRequest targetRef;
    private final ScheduledExecutorService executorService;

    CallTimeoutTask(RouteRequest owner, RouteRequest target, ScheduledExecutorService executor, long scheduledAt) {
        this.owner = owner;
        this.target = target;
        this.executor = executor;
        this.scheduledAt = scheduledAt;
        this.targetRef = target;
        this.executorService = executor;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        if (owner.callType == ActionType.Call && ((now > owner.ringDeadline && owner.noneBusy()) || (owner.noneBusy() && owner.allFinished()))) {
            // ReserveBusy takes precedence: workers stop and statusMessage is replaced before
            // showMessage displays it below.
            if (owner.allReserveBusy()) {
                targetRef.stopWorkers();
                this.owner.statusMessage = ResponseStatus.ReserveBusy.getMessage(MainActivity.getInstance());
            } else if (this.owner.activeCount.get() > 0) {
                targetRef.stopWorkers();
            } else {
                targetRef.pauseWorkers();
            }

            CallActivity.showMessage(this.owner.statusMessage, true);
            CallTask.stopTone();
            Session.logError(owner.getLogTag(), "After final response: current time: " + now + ", timeOutTime: " + owner.ringDeadline + ", originally set at: " + scheduledAt + ", timer ran for: " + (now - scheduledAt));

            executorService.shutdownNow();
        } else {
            if (owner.anyBusy()) {
                executorService.shutdownNow();
            }
        }
    }
}
