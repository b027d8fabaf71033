/*
 * Runs on its own thread and sends the init packet for one call state, waiting 300 ms between
 * sends. It stops early once the pipeline has no transport or the thread is interrupted.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * After a rejoin the relay knows this party only from its new UDP source address, so the init
 * packet is sent again on the new transport (three times, as PacketSender does for the bye ack).
 */
class RejoinTask implements Runnable {

    final VoipCallSession pipeline;
    final CallSession callState;

    RejoinTask(VoipCallSession VoipCallSession, CallSession CallSession) {
        this.pipeline = VoipCallSession;
        this.callState = CallSession;
    }

    @Override
    public void run() {
        // the call's end clears the transport (CallTask), and no init is sent after it
        for (int count = 0; count < 3 && pipeline.getTransport() != null; count++) {
            pipeline.sendInitForState(callState);
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                // Setting the interrupt flag again lets the thread's owner still see it after the
                // task returns early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
