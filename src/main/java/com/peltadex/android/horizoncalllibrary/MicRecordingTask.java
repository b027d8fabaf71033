/*
 * Drains ByteBuffers from the owner's videoQueue into record_mic.pcm in the given directory,
 * writing 320 bytes from each buffer. It loops while the queue holds items or activePipeline still
 * reports recording enabled, and sleeps one second whenever the queue is empty. It therefore stops
 * only once recording is off and the queue is drained, then closes the file.
 */
package com.peltadex.android.horizoncalllibrary;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class MicRecordingTask implements Runnable {

    final VoipCallSession owner;
    final String directory;
    final VoipCallSession activePipeline;

    MicRecordingTask(VoipCallSession owner, String directory, VoipCallSession activePipeline) {
        this.owner = owner;
        this.directory = directory;
        this.activePipeline = activePipeline;
    }

    @Override
    public void run() {
        FileOutputStream recordStream = null;
        try {
            // If the file cannot be opened, recordStream stays null. Each later write then throws,
            // and the catch only prints, so buffers are consumed without being stored.
            recordStream = new FileOutputStream(directory + "/record_mic.pcm");
        } catch (FileNotFoundException ex) {
            System.out.println("File Not Found. " + directory + "/record_mic.pcm, " + ex.getMessage());
        }
        System.out.println("Recording Call to " + directory);
        while (!owner.videoQueue.isEmpty() || this.activePipeline.isRecordingEnabled()) {
            ByteBuffer buffer = owner.videoQueue.poll();
            if (buffer == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    // Restoring the interrupt flag does not end the loop; only the queue and
                    // recording checks do.
                    Thread.currentThread().interrupt();
                }
                continue;
            }
            buffer.array();
            try {
                // Writes the first 320 bytes of the backing array whatever the buffer's position
                // or limit. A shorter array throws, and the catch below only prints it.
                recordStream.write(buffer.array(), 0, 320);
            } catch (Exception ex) {
                System.out.println("Error writing to. " + directory + "/record_mic.pcm, " + ex.getMessage());
            }
        }
        if (recordStream != null) {
            try {
                recordStream.close();
            } catch (IOException ex) {
                System.out.println("Error closing. " + directory + "/record_mic.pcm, " + ex.getMessage());
            }
        }
    }
}
