/*
 * Sends a bye acknowledgement for one call three times, 300 ms apart, on whatever thread runs it.
 */
package com.peltadex.android.horizoncalllibrary;

class PacketSender implements Runnable {

    final VoipCallSession pipeline;
    final CallSession callState;

    PacketSender(VoipCallSession VoipCallSession, CallSession CallSession) {
        this.pipeline = VoipCallSession;
        this.callState = CallSession;
    }

    @Override
    public void run() {
        for (int count = 0; count < 3; count++) {
            pipeline.sendByeAck(callState);
            try {
                Thread.currentThread().sleep(300);
            } catch (InterruptedException ex) {
                // The loop goes on after an interrupt. Later sleeps then throw at once, so the
                // remaining sends go out without delay.
                Thread.currentThread().interrupt();
            }
        }
    }
}
